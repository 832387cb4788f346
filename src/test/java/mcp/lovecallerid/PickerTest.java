/*
 * Runs both pickers the way MainActivity opens them. A tap on its button must start the picker for
 * a result, the picker is built from that exact intent, and a tap on a tile sends a result that is
 * handed back to MainActivity. Each pick is checked in the result extras and in both stores,
 * database row 1 and the AvatarBG preferences, which must agree. Request code 10 is the background
 * picker and 20 is the theme picker.
 */
package mcp.lovecallerid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private Intent asked;

    @Before
    public void launchMain() {
        // AsyncTasks then run at once on the calling thread, so a picker's tiles are ready as soon
        // as the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the picker that a tap on the given button asks for and waits for its tiles. */
    private Activity openPicker(int button, int requestCode) {
        main.findViewById(button).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, forResult.requestCode);
        asked = forResult.intent;
        Class<? extends Activity> picker = requestCode == 10 ? Cms_BackgroundImg.class : Cms_ThemeImg.class;
        assertEquals(picker.getName(), asked.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(picker, asked).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private View tile(Activity picker, int position) {
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        // A null convertView makes the adapter inflate a fresh tile on each call.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Taps tile i, hands the picker's result back to MainActivity and returns that result. */
    private Intent pick(Activity picker, int position) {
        View tile = tile(picker, position);
        tile.findViewById(R.id.imageView).performClick();
        assertEquals(View.VISIBLE, tile.findViewById(R.id.select).getVisibility());
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // receiveResult plays the result into MainActivity's onActivityResult, paired with the
        // intent that asked for it.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, result);
        return result;
    }

    private void assertStored(String background, String theme) {
        DatabaseHandler db = new DatabaseHandler(app);
        assertArrayEquals(new String[]{background, theme}, db.getBGTheme("1", db.getReadableDatabase()));
        assertEquals(background, app.getSharedPreferences("AvatarBG", 0).getString("background", null));
        assertEquals(theme, app.getSharedPreferences("AvatarBG", 0).getString("avatar", null));
    }

    @Test
    public void backgroundPickerShowsTenTilesAndStoresThePickedOne() {
        Activity picker = openPicker(R.id.background, 10);
        ListAdapter tiles = ((GridView) picker.findViewById(R.id.gridview)).getAdapter();
        assertEquals(10, tiles.getCount());
        assertEquals(View.GONE, tile(picker, 3).findViewById(R.id.select).getVisibility());

        // Position 3 comes back as "3" but is stored as "4", because the stores keep the position
        // plus one; the theme keeps its default "0".
        Intent result = pick(picker, 3);

        assertEquals("3", result.getStringExtra("Background"));
        assertStored("4", "0");
    }

    @Test
    public void themePickerShowsOverlaysOnTheStoredBackgroundAndStoresThePickedOne() {
        // Picking tile 0 first stores "1", which is why the previews must start from drawable s1.
        pick(openPicker(R.id.background, 10), 0);
        Activity picker = openPicker(R.id.themes, 20);
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        assertEquals(10, grid.getAdapter().getCount());
        // Each preview is the stored background, s1, with its overlay drawn on top.
        for (int i = 0; i < 10; i++) {
            String drawn = shadowOf((Bitmap) grid.getAdapter().getItem(i)).getDescription();
            // The shadow bitmap's description lists what was drawn, in order. The trailing space
            // keeps s1 from matching s10 and t1 from matching t10, and the overlay must appear
            // after the background.
            int background = drawn.indexOf("drawable/s1 ");
            assertTrue(drawn, background >= 0 && drawn.indexOf("drawable/t" + (i + 1) + " ") > background);
        }

        Intent result = pick(picker, 6);

        assertEquals("6", result.getStringExtra("Theme"));
        // Tile 6 is stored as "7" while the background stays "1".
        assertStored("1", "7");
    }

    @Test
    public void aRecycledTileOfEitherPickerShowsNoMarkUnlessItIsTheSavedOne() {
        for (Activity picker : new Activity[]{openPicker(R.id.background, 10), openPicker(R.id.themes, 20)}) {
            GridView grid = (GridView) picker.findViewById(R.id.gridview);
            View saved = tile(picker, 0);
            // With nothing picked yet, tile 0 carries the mark in both pickers.
            assertEquals(View.VISIBLE, saved.findViewById(R.id.select).getVisibility());

            // Passing tile 0's view back as convertView for position 5 shows that the adapter must
            // hide a mark left on a reused view.
            View recycled = grid.getAdapter().getView(5, saved, grid);
            assertEquals(View.GONE, recycled.findViewById(R.id.select).getVisibility());
        }
    }

    @Test
    public void backFromEitherPickerGoesToMainActivityInAFreshTask() {
        Activity background = openPicker(R.id.background, 10);
        Activity themes = openPicker(R.id.themes, 20);

        background.onBackPressed();
        // One picker is left by the back key and the other by its back image, and both must
        // restart MainActivity with exactly these two flags.
        themes.findViewById(R.id.ivBack).performClick();

        for (Activity picker : new Activity[]{background, themes}) {
            Intent started = shadowOf(picker).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        }
    }
}
