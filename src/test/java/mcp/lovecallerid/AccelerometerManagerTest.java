/*
 * Drives AccelerometerManager end to end through Robolectric's sensor manager. It checks support
 * before and after adding a sensor, feeds timed readings through ReceiveTest.read, and counts what
 * reaches the test listener. The listener records every reading and every shake force, so both the
 * threshold rule and the interval rule show up in the counts.
 */
package mcp.lovecallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccelerometerManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Float> shakes = new ArrayList<>();
    private int readings;

    private final AccelerometerListener listener = new AccelerometerListener() {
        @Override
        public void onAccelerationChanged(float x, float y, float z) {
            readings++;
        }

        @Override
        public void onShake(float force) {
            shakes.add(force);
        }
    };

    @Test
    public void shakeIsAChangePastTheThresholdAtMostOncePerInterval() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The shadow sensor manager starts with no sensors, so support is false until one is
        // added.
        assertFalse(AccelerometerManager.isSupported(app));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        assertTrue(AccelerometerManager.isSupported(app));
        AccelerometerManager.startListening(listener);
        assertTrue(AccelerometerManager.isListening());

        ReceiveTest.read(sensors, accelerometer, 1_000_000_000L, 0f);
        ReceiveTest.read(sensors, accelerometer, 1_100_000_000L, 14f);   // a change of 14: below
        assertTrue(shakes.isEmpty());
        ReceiveTest.read(sensors, accelerometer, 1_200_000_000L, -2f);   // 16: a shake
        ReceiveTest.read(sensors, accelerometer, 1_300_000_000L, 14f);   // 16, 0.1 s later: too soon
        assertEquals(1, shakes.size());
        assertEquals(16f, shakes.get(0), 0.001f);
        // The interval runs from the last reported shake at 1.2 s, not from the suppressed one at
        // 1.3 s. Measured from 1.3 s, the gap would be exactly 0.5 s, which the strict comparison
        // rejects.
        ReceiveTest.read(sensors, accelerometer, 1_800_000_000L, -2f);   // 16, 0.6 s later
        assertEquals(2, shakes.size());
        assertEquals(5, readings);

        AccelerometerManager.stopListening();
        assertFalse(AccelerometerManager.isListening());
        // After stopListening the listener is unregistered, so a change of 30 reaches neither
        // callback.
        ReceiveTest.read(sensors, accelerometer, 2_800_000_000L, 30f);
        assertEquals(5, readings);
        assertEquals(2, shakes.size());
    }
}
