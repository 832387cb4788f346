/*
 * Turns raw accelerometer events into two callbacks on one registered listener: every reading goes
 * to onAccelerationChanged, and a reading that moves far enough from the one before also goes to
 * onShake first. isSupported must run before startListening or stopListening, because it fetches
 * the sensor manager they use. All state is static, so there is one listener per process and
 * startListening replaces whatever was there.
 */
package mcp.lovecallerid;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Sends accelerometer readings to one AccelerometerListener at a time. A shake is a change of
 * acceleration between two readings past SHAKE_THRESHOLD, reported at most once per
 * SHAKE_INTERVAL_NS.
 */
public class AccelerometerManager {
    static final float SHAKE_THRESHOLD = 15.0f;
    static final long SHAKE_INTERVAL_NS = 500000000L;

    private static SensorManager sensorManager;
    private static AccelerometerListener listener;
    private static boolean running = false;
    private static float lastX, lastY, lastZ;
    private static boolean hasLast;
    private static long lastShake;

    private static final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            if (hasLast) {
                float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
                // Force is the straight-line distance between this reading and the previous one.
                // With y and z unchanged and x going from 14 to -2, it is 16, which is above 15.
                float force = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
                // Because lastShake starts at 0, the interval check also needs the event timestamp
                // to exceed 0.5 s before the first shake is reported.
                if (force > SHAKE_THRESHOLD && event.timestamp - lastShake > SHAKE_INTERVAL_NS) {
                    lastShake = event.timestamp;
                    listener.onShake(force);
                }
            }
            // The previous reading is replaced whether or not a shake fired, so each comparison is
            // with the event just before.
            lastX = x;
            lastY = y;
            lastZ = z;
            hasLast = true;
            listener.onAccelerationChanged(x, y, z);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * True when the device has an accelerometer. Its sensor manager is kept for startListening.
     */
    public static boolean isSupported(Context c) {
        sensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    public static boolean isListening() {
        return running;
    }

    public static void startListening(AccelerometerListener accelerometerListener) {
        listener = accelerometerListener;
        // A new listener starts from its own first reading, never from an earlier listener's.
        hasLast = false;
        lastShake = 0;
        // running takes the result of registerListener, so it stays false when registration fails.
        running = sensorManager.registerListener(sensorEventListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    public static void stopListening() {
        sensorManager.unregisterListener(sensorEventListener);
        running = false;
    }
}
