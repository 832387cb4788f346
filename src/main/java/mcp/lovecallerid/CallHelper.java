/*
 * Receives phone broadcasts and turns them into a full-screen caller activity. An outgoing call or
 * a ringing state picks the target activity, the number and a toggle index, and the stored toggle
 * row decides whether to go on. The contacts provider supplies the name, which is passed along as
 * an extra. The restart action short-circuits all of this and only starts the service, and
 * acceptCall stands apart from that path, sending only media key events.
 */
package mcp.lovecallerid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

/**
 * Opens Receive on a ringing call and Screen on an outgoing one while their switches in row 1 of
 * the toggle table are on, and starts CallDetectService again when it broadcasts its destroy.
 */
public class CallHelper extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("YouWillNeverKillMe".equals(action)) {
            context.startService(new Intent(context, CallDetectService.class));
            return;
        }
        Class<?> screen;
        String callerNo;
        int toggle;
        // The outgoing action is checked first. Any other broadcast counts as incoming only if its
        // state extra is RINGING, and every other state, such as OFFHOOK, returns without opening
        // anything.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            screen = Screen.class;
            callerNo = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            toggle = 1;
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            screen = Receive.class;
            callerNo = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            toggle = 0;
        } else {
            return;
        }
        // {incoming, outgoing}. A switch is on while MainActivity shows onimg, that is while its
        // stored value is not "true".
        DatabaseHandler db = new DatabaseHandler(context);
        // Boolean.valueOf is true only for "true" in any letter case, so a null or any other text
        // also leaves the switch on.
        String[] toggles = new TblSaveToggle().getValuesToggle("1", db.getReadableDatabase());
        if (!Boolean.valueOf(toggles[toggle])) {
            showCaller(context, screen, callerNo);
        }
    }

    private void showCaller(Context context, Class<?> screen, String callerNo) {
        Intent in = new Intent(context, screen);
        // The receiver's context is not an activity, so the activity has to start in a new task.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("callerNo", callerNo);
        in.putExtra("callerName", getContactName(context, callerNo));
        context.startActivity(in);
    }

    /**
     * The display name of the contact with this number, or null when no contact has it.
     */
    private String getContactName(Context context, String number) {
        if (number == null) {
            return null;
        }
        // The number is percent-encoded into the path of the phone lookup URI. An empty result
        // gives null through moveToFirst, and a null cursor also gives null.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String name = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return name;
    }

    /**
     * Answers the ringing call as a headset's answer key does.
     */
    public void acceptCall(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
    }
}
