package com.xiaomi.bbs.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Hears the device being shaken: within a half-second window, when at least three quarters of the
 * accelerometer's readings (and at least four) are above the threshold, the listener hears one
 * shake and the window starts anew.
 */
public class ShakeDetector implements SensorEventListener {
    public interface Listener {
        void hearShake();
    }

    /** m/s^2 above which a reading counts as shaking (gravity alone is about 9.8). */
    public static final float THRESHOLD = 13f;
    /**
     * Half a second in nanoseconds, the unit of SensorEvent.timestamp.
     */
    private static final long WINDOW_NS = 500_000_000L;
    private static final int MIN_SAMPLES = 4;

    private final Listener listener;
    private SensorManager sensorManager;
    /**
     * -1 means no window is open; the next reading opens one.
     */
    private long windowStart = -1;
    private int samples;
    private int accelerating;

    public ShakeDetector(Listener listener) {
        this.listener = listener;
    }

    /** Starts listening; false when the device has no accelerometer. */
    public boolean start(SensorManager manager) {
        // A second start while already listening keeps the single registration.
        if (sensorManager != null) {
            return true;
        }
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            return false;
        }
        sensorManager = manager;
        manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        return true;
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
        // Drops any half-counted window so that a restart begins fresh.
        windowStart = -1;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Squared magnitudes are compared, which avoids a square root: 13 squared is 169.
        boolean strong = x * x + y * y + z * z > THRESHOLD * THRESHOLD;
        // A reading more than 0.5 s after the window opened starts a new window and is counted as
        // its first reading.
        if (windowStart < 0 || event.timestamp - windowStart > WINDOW_NS) {
            windowStart = event.timestamp;
            samples = 0;
            accelerating = 0;
        }
        samples++;
        if (strong) {
            accelerating++;
        }
        // This is the integer form of accelerating/samples >= 3/4. For example, 3 strong of 4
        // passes (12 >= 12), but 3 of 5 fails (12 < 15).
        if (samples >= MIN_SAMPLES && accelerating * 4 >= samples * 3) {
            // The window is reset so that one burst of shaking is reported once and the next
            // reading opens a new window.
            windowStart = -1;
            listener.hearShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
