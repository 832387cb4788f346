/*
 * Drives Receive directly with a caller intent, after a MainActivity launch has stored the rows it
 * reads. The controller is built but not set up here, so a test can add an accelerometer before
 * Receive starts and then move it through pause, stop, restart and resume. read feeds readings in
 * which only x varies, so the change between two readings is just the difference in x.
 */
package mcp.lovecallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Receive> controller;

    @Before
    public void launchMainThenReceive() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Cleared so that started-activity checks see only what Receive starts.
        shadowOf(app).clearNextStartedActivities();
        Intent call = new Intent(app, Receive.class).putExtra("callerNo", "5550142").putExtra("callerName", "Alice");
        controller = Robolectric.buildActivity(Receive.class, call);
    }

    @Test
    public void acceptOpensScreenWithTheCallerFinishesAndSendsTheAnswerKey() {
        Receive receive = controller.setup().get();

        receive.findViewById(R.id.accept).performClick();

        Intent opened = shadowOf(receive).getNextStartedActivity();
        assertEquals(Screen.class.getName(), opened.getComponent().getClassName());
        assertEquals("5550142", opened.getStringExtra("callerNo"));
        assertEquals("Alice", opened.getStringExtra("callerName"));
        assertTrue(receive.isFinishing());
        // The headset hook key goes down and then up, the same pair that acceptCall dispatches.
        List<KeyEvent> keys = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getDispatchedMediaKeyEvents();
        assertEquals(2, keys.size());
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, keys.get(0).getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, keys.get(0).getAction());
        assertEquals(KeyEvent.ACTION_UP, keys.get(1).getAction());
    }

    @Test
    public void rejectWithoutTheHiddenTelephonyLogsAndTheScreenStays() {
        Receive receive = controller.setup().get();

        // Without the hidden telephony call the tap only logs, so Receive neither finishes nor
        // starts anything.
        receive.findViewById(R.id.reject).performClick();

        assertFalse(receive.isFinishing());
        assertNull(shadowOf(receive).getNextStartedActivity());
    }

    @Test
    public void shakeWhileShownSendsTheTaskToTheBackAndNothingReachesItAfterStop() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added before setup so it is already there when Receive comes up.
        shadowOf(sensors).addSensor(accelerometer);
        Receive receive = controller.setup().get();
        long t = 1_000_000_000L;

        // Equal readings 0.1 s apart change nothing, so no shake is reported.
        for (int i = 0; i < 3; i++) {
            read(sensors, accelerometer, t += 100_000_000L, 0f);
        }
        assertFalse(shadowOf(receive).isTaskMovedToBack());

        // Stopping must unregister the listener, so the change of 30 sent while stopped reaches
        // nothing.
        controller.pause().stop();
        assertFalse(AccelerometerManager.isListening());
        read(sensors, accelerometer, t += 100_000_000L, 30f);
        assertFalse(shadowOf(receive).isTaskMovedToBack());

        controller.restart().resume();
        // After resume, the first reading is a fresh baseline. The next one is a change of 30 at
        // 1.6 s, past both the threshold and the interval, so the task goes to the back.
        read(sensors, accelerometer, t += 100_000_000L, 0f);
        read(sensors, accelerometer, t += 100_000_000L, 30f);
        assertTrue(shadowOf(receive).isTaskMovedToBack());
    }

    static void read(SensorManager sensors, Sensor accelerometer, long timestamp, float x) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{x, 0f, SensorManager.GRAVITY_EARTH}).setTimestamp(timestamp).build());
    }
}
