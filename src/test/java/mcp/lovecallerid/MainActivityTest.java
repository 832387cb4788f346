/*
 * Launches MainActivity under Robolectric and checks what it leaves behind: database rows, shared
 * preferences, the started service, permission requests, the switch images and the intents its
 * back actions send. Stored toggle values are read back through TblSaveToggle on row 1. Permission
 * results are fed straight into onRequestPermissionsResult, with grants and rationale flags set on
 * the shadows, to choose between the dialog, the toast and nothing at all.
 */
package mcp.lovecallerid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import mcp.lovecallerid.extra.StartingActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity launch() {
        // setup runs the activity through create, start and resume, so everything that onCreate
        // stores is in place when it returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String[] toggles() {
        return new TblSaveToggle().getValuesToggle("1", new DatabaseHandler(app).getReadableDatabase());
    }

    /**
     * Robolectric records which resource a drawable was created from, so the shown image is
     * checked by id rather than by pixels.
     */
    static int shownRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstLaunchStoresDefaultsStartsServiceAndAsksPermissions() {
        MainActivity activity = launch();

        assertArrayEquals(new String[]{"0", "0"},
                new DatabaseHandler(app).getBGTheme("1", new DatabaseHandler(app).getReadableDatabase()));
        // A fresh launch stores "false" for both switches, and that value shows as the on image.
        assertArrayEquals(new String[]{"false", "false"}, toggles());
        SharedPreferences prefs = app.getSharedPreferences("AvatarBG", 0);
        assertEquals("0", prefs.getString("background", null));
        assertEquals("0", prefs.getString("avatar", null));
        assertEquals(CallDetectService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The request uses the id from GrantPermission, the same id the results below are sent
        // with.
        assertEquals(GrantPermission.REQUEST_MULTIPLE_PERMISSIONS_ID, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE)));
        assertEquals(R.drawable.onimg, shownRes((ImageView) activity.findViewById(R.id.inToggle)));
    }

    @Test
    public void togglesFlipTheirImageAndAreReadBackOnTheNextLaunch() {
        MainActivity activity = launch();
        ImageView in = (ImageView) activity.findViewById(R.id.inToggle);

        // One tap stores "true" and shows offimg, so the stored value is true when the switch is
        // off.
        in.performClick();
        assertEquals(R.drawable.offimg, shownRes(in));
        assertArrayEquals(new String[]{"true", "false"}, toggles());

        activity.findViewById(R.id.outToggle).performClick();
        assertArrayEquals(new String[]{"true", "true"}, toggles());

        // A second launch reads the stored row, so both switches come up off rather than being
        // reset.
        MainActivity again = launch();
        assertEquals(R.drawable.offimg, shownRes((ImageView) again.findViewById(R.id.inToggle)));
        assertEquals(R.drawable.offimg, shownRes((ImageView) again.findViewById(R.id.outToggle)));
        again.findViewById(R.id.inToggle).performClick();
        assertEquals(R.drawable.onimg, shownRes((ImageView) again.findViewById(R.id.inToggle)));
        assertArrayEquals(new String[]{"false", "true"}, toggles());
    }

    @Test
    public void backKeyAndBackImageGoToStartingActivityInAFreshTask() {
        MainActivity activity = launch();

        activity.onBackPressed();
        activity.findViewById(R.id.ivBack).performClick();

        // The two intents come back in the order they were started. The flags must match exactly,
        // so no other flag may be added.
        for (int i = 0; i < 2; i++) {
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(StartingActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        }
    }

    @Test
    public void denialThatMayBeAskedAgainShowsTheDialogWhoseButtonAsksAgain() {
        MainActivity activity = launch();
        // With WRITE_CONTACTS and READ_PHONE_STATE granted and a rationale pending for
        // READ_CONTACTS, this denial is the case where asking again makes sense.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);

        activity.onRequestPermissionsResult(GrantPermission.REQUEST_MULTIPLE_PERMISSIONS_ID,
                new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's button asks again only for READ_CONTACTS, the permission still missing
        // here.
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void denialForGoodShowsTheToastAndAGrantShowsNothing() {
        MainActivity activity = launch();
        String[] asked = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE};

        activity.onRequestPermissionsResult(GrantPermission.REQUEST_MULTIPLE_PERMISSIONS_ID, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Nothing sets a rationale for READ_PHONE_STATE, so its denial counts as final and shows
        // the toast instead of the dialog.
        activity.onRequestPermissionsResult(GrantPermission.REQUEST_MULTIPLE_PERMISSIONS_ID, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Service Permissions are required for this app .. Ooh Yeah", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
