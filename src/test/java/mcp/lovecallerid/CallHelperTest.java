/*
 * Checks CallHelper through real broadcasts on Robolectric. Each test sends an intent, runs the
 * main looper so the receiver fires, then reads the one activity it started, or null. A test
 * contacts provider answers the phone lookup, and MainActivity is launched first so the toggle row
 * the receiver reads exists; its switches are tapped to turn a direction off. The last test
 * follows CallDetectService from a running counter, through destroy, to its restart by the
 * receiver.
 */
package mcp.lovecallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CallHelperTest {
    private static final String NUMBER = "5550142";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    /** The contacts provider of the test: one contact, Alice, with NUMBER. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, so its only column is the display name
            // that getContactName asks for. The lookup URI ends in the number, and any other
            // number gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (NUMBER.equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"Alice"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void launchMainAndAddTheContact() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Registering under ContactsContract.AUTHORITY routes the phone lookup query to this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Clearing here means getNextStartedActivity later returns only what a broadcast opened,
        // not anything from the launch.
        shadowOf(app).clearNextStartedActivities();
    }

    private Intent broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the broadcast opened no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent ringing(String number) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    @Test
    public void ringingCallOpensReceiveWithTheContactAndTheStoredTheme() {
        // Row 1 gets Contact("2", "3") before the call, and Receive is then expected to show the
        // accept and reject images numbered 3.
        new DatabaseHandler(app).updateContact(new Contact("2", "3"), 1);

        Intent opened = broadcast(ringing(NUMBER));

        assertEquals(Receive.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Receive is built from the exact intent CallHelper started, so the name and number it
        // shows prove that the extras carried through.
        Receive receive = Robolectric.buildActivity(Receive.class, opened).setup().get();
        assertEquals("Alice", ((TextView) receive.findViewById(R.id.pname)).getText().toString());
        assertEquals(NUMBER, ((TextView) receive.findViewById(R.id.pno)).getText().toString());
        assertEquals(R.drawable.acceptcall3, MainActivityTest.shownRes((ImageView) receive.findViewById(R.id.accept)));
        assertEquals(R.drawable.endc3, MainActivityTest.shownRes((ImageView) receive.findViewById(R.id.reject)));
    }

    @Test
    public void unknownNumberOpensReceiveWithNoNameAndOtherStatesOpenNothing() {
        Intent opened = broadcast(ringing("5550199"));
        assertEquals(Receive.class.getName(), opened.getComponent().getClassName());
        assertEquals("5550199", opened.getStringExtra("callerNo"));
        assertNull(opened.getStringExtra("callerName"));

        assertNull(broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK)));
    }

    @Test
    public void incomingSwitchTappedOffOpensNothing() {
        // Tapping the switch stores "true" for incoming, which the receiver treats as off.
        main.findViewById(R.id.inToggle).performClick();

        assertNull(broadcast(ringing(NUMBER)));
    }

    @Test
    public void outgoingCallOpensScreenOnlyWhileItsSwitchIsOn() {
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, NUMBER);

        Intent opened = broadcast(call);
        assertEquals(Screen.class.getName(), opened.getComponent().getClassName());
        assertEquals(NUMBER, opened.getStringExtra("callerNo"));
        assertEquals("Alice", opened.getStringExtra("callerName"));

        main.findViewById(R.id.outToggle).performClick();
        assertNull(broadcast(call));
    }

    @Test
    public void serviceCountsSecondsAndIsStartedAgainWhenDestroyed() throws InterruptedException {
        // The MainActivity launch in setup already started CallDetectService. The list is cleared
        // so the final check sees only the restart.
        shadowOf(app).clearStartedServices();
        ServiceController<CallDetectService> controller =
                Robolectric.buildService(CallDetectService.class).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 5000;
        // The test sleeps without idling the looper, so counter has to advance on its own; the
        // loop gives it up to 5 s in 100 ms steps.
        while (controller.get().counter < 1 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(controller.get().counter >= 1);

        controller.destroy();
        // Destroy sends the restart broadcast, and idling delivers it to CallHelper, which starts
        // the service again.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CallDetectService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
