/*
 * A Robolectric test checks two things: the app's launcher intent names StartingActivity, and
 * tapping that activity's start button opens MainActivity.
 */
package mcp.lovecallerid.extra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mcp.lovecallerid.MainActivity;
import mcp.lovecallerid.R;

@RunWith(RobolectricTestRunner.class)
public class StartingActivityTest {

    @Test
    public void launcherOpensAndItsStartButtonOpensMainActivity() {
        // Robolectric resolves this intent from the app's manifest, so the test fails if the
        // launcher entry points elsewhere.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("mcp.lovecallerid");
        assertEquals(StartingActivity.class.getName(), launch.getComponent().getClassName());
        // The activity is built from the launcher intent itself, as a real launch would do.
        StartingActivity activity = Robolectric.buildActivity(StartingActivity.class, launch).setup().get();

        activity.findViewById(R.id.start).performClick();

        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
