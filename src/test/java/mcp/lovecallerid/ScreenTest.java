/*
 * Robolectric tests for the in-call Screen activity. Each test starts from the same setup:
 * MainActivity runs first, a contact row is updated, and Screen opens with a caller's number and
 * name. The tests then click the on-screen buttons and read what Screen shows: the caller text,
 * the running call timer, the speaker and record icons, and the intents started for the keypad and
 * contacts.
 */
package mcp.lovecallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Screen screen;

    @Before
    public void launchMainThenScreenWithTheme5() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Every icon checked below is expected to be the variant ending in 5 (lvol5, mvol5, rec5,
        // recm5) once this update has run.
        new DatabaseHandler(app).updateContact(new Contact("0", "5"), 1);
        // The extras set here are the values the first test expects back in pname and pno.
        Intent call = new Intent(app, Screen.class).putExtra("callerNo", "5550142").putExtra("callerName", "Alice");
        screen = Robolectric.buildActivity(Screen.class, call).setup().get();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        // Delegates to MainActivityTest.shownRes, and its result is compared with drawable ids.
        return MainActivityTest.shownRes((ImageView) screen.findViewById(id));
    }

    @Test
    public void showsTheCallerAndCountsTheCallAsMinutesAndSeconds() {
        assertEquals("Alice", text(R.id.pname));
        assertEquals("5550142", text(R.id.pno));

        // Every second shows once, in order, from 00:00 on.
        List<String> shown = new ArrayList<>();
        // The main looper advances in half-second steps, so every per-second change of the counter
        // is seen at least once. A value is added only when it differs from the last one kept, so
        // index i holds the i-th distinct value shown. The loop ends only after 70 distinct values
        // have been collected.
        while (shown.size() < 70) {
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text(R.id.count))) {
                shown.add(text(R.id.count));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals("00:00", shown.get(0));
        // If any second were skipped or repeated, this index would hold a value other than the one
        // expected.
        assertEquals("00:05", shown.get(5));
        assertEquals("00:42", shown.get(42));
        // Checks the minute rollover: 65 seconds gives 1 minute and 5 seconds, shown as 01:05.
        assertEquals("01:05", shown.get(65));
    }

    @Test
    public void speakerButtonSwitchesTheSpeakerphoneAndItsIcon() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Before any tap, the speaker shows its lvol5 icon.
        assertEquals(R.drawable.lvol5, shown(R.id.vol));

        // The first tap must do three things: swap the icon, turn the speakerphone on, and put the
        // audio mode into MODE_IN_CALL.
        screen.findViewById(R.id.vol).performClick();
        assertEquals(R.drawable.mvol5, shown(R.id.vol));
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());

        screen.findViewById(R.id.vol).performClick();
        assertEquals(R.drawable.lvol5, shown(R.id.vol));
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void recordButtonShowsItsOnIconOnTheFirstTapAndItsOffIconOnTheSecond() {
        assertEquals(R.drawable.rec5, shown(R.id.rec));

        screen.findViewById(R.id.rec).performClick();
        assertEquals(R.drawable.recm5, shown(R.id.rec));

        screen.findViewById(R.id.rec).performClick();
        assertEquals(R.drawable.rec5, shown(R.id.rec));
    }

    @Test
    public void keypadOpensTheDialerAndContactsOpensThePicker() {
        screen.findViewById(R.id.keyb).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // intent started by the contacts tap.
        assertEquals(Intent.ACTION_DIAL, shadowOf(screen).getNextStartedActivity().getAction());

        screen.findViewById(R.id.cont).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.getData());
    }
}
