/*
 * Samples accelerometer, gyroscope and magnetic-field readings for five seconds, then encrypts the
 * collected JSON and posts it to a fixed endpoint. collectAndUpload registers the listeners and
 * queues a delayed task on a shared background HandlerThread. That task stops listening,
 * serialises the buffer and hands it to the upload callback, so the network post also runs on that
 * thread. Each sensor callback copies its event and queues the append onto the same thread, so
 * every write to mJsonData and the final toString happen on one thread. All instances share the
 * single thread started in the static block.
 */
package com.xiaomi.passport.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.SimpleRequestForAccount;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.accountsdk.utils.EasyMap;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;

public class SensorHelper implements SensorEventListener {
    private String TAG = "SensorHelper";
    private static final String UPLAOD_URL = "https://passport-api.example/pass/auth/security/pensieve/biosignature";

    /**
     * One thread for the whole process, started once when the class loads; starting it here
     * guarantees its Looper exists before any constructor calls getLooper.
     */
    private static HandlerThread sensorThread = new HandlerThread("sensor");

    static {
        sensorThread.start();
    }

    private SensorManager mSensorManager;
    private Handler mHandler;
    /**
     * 50,000 microseconds requests about 20 readings per second per sensor; SensorManager treats
     * the rate as a hint.
     */
    private int samplingPeriodUs = 50 * 1000;

    private boolean startFlag = false;
    /**
     * Grows for the lifetime of the instance; each entry is one reading row built by
     * SensorData.getJson.
     */
    private JSONArray mJsonData = new JSONArray();

    public interface OnFinishedListener {
        void onFinished(String jsonData);
    }

    public SensorHelper(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The Handler is bound to the shared thread, so recording and the delayed stop both run
        // there.
        mHandler = new Handler(sensorThread.getLooper());
    }

    public void collectAndUpload() {
        // The collection window passed below is 5 * 1000 ms, five seconds.
        collectSensorData(new OnFinishedListener() {
            @Override
            public void onFinished(String jsonData) {
                // Runs on the sensor thread once the delay ends; each failure is only logged, so
                // nothing is thrown back into the Handler.
                try {
                    PassportEnvEncryptUtils.EncryptResult result = PassportEnvEncryptUtils.encrypt(jsonData);
                    EasyMap<String, String> requestData = new EasyMap<>();
                    // The encrypted payload and its encrypted key are sent as two separate form
                    // fields.
                    requestData.easyPut("encreptedData", result.content);
                    requestData.easyPut("encreptedKey", result.encryptedKey);
                    SimpleRequestForAccount.postAsString(UPLAOD_URL, requestData, null, false);
                } catch (PassportEnvEncryptUtils.EncryptException e) {
                    AccountLog.e(TAG, "", e);
                } catch (IOException e) {
                    AccountLog.e(TAG, "", e);
                } catch (AccessDeniedException e) {
                    AccountLog.e(TAG, "", e);
                } catch (AuthenticationFailureException e) {
                    AccountLog.e(TAG, "", e);
                }
            }
        }, 5 * 1000);
    }

    private void collectSensorData(final OnFinishedListener listener, int time) {
        // Listeners are registered before the stop task is queued, so readings arrive for the
        // whole delay.
        this.start();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Listeners are removed before the buffer is serialised; stop would throw
                // IllegalStateException without a prior start, but collectSensorData always calls
                // start first.
                stop();
                String data = mJsonData.toString();
                listener.onFinished(data);
            }
        }, time);
    }

    private void start() {
        startFlag = true;
        registerListener(Sensor.TYPE_ACCELEROMETER);
        registerListener(Sensor.TYPE_GYROSCOPE);
        registerListener(Sensor.TYPE_MAGNETIC_FIELD);
    }

    private void stop() {
        if (!startFlag) {
            throw new IllegalStateException("SensorHelper have not started");
        }
        unregisterListener();
    }

    private void registerListener(int type) {
        Sensor sensor = mSensorManager.getDefaultSensor(type);
        // One listener object, this, is registered for all three types; each event's type is read
        // back in SensorData.
        mSensorManager.registerListener(this, sensor, samplingPeriodUs);
    }

    private void unregisterListener() {
        // The single-argument form removes this listener from every sensor it was registered for.
        mSensorManager.unregisterListener(this);
    }

    private void recoredData(SensorData data) {
        try {
            // put(Object) nests the reading's array, so the buffer becomes a list of rows.
            mJsonData.put(data.getJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        // Only the append is deferred to the sensor thread, which keeps all access to mJsonData on
        // that one thread.
        final SensorData data = new SensorData(event);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                recoredData(data);
            }
        });
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private class SensorData {
        private final float[] values;
        private final int sensorType;

        SensorData(SensorEvent event) {
            // This keeps a copy of the event's values array, since the event object may be reused.
            values = event.values.clone();
            sensorType = event.sensor.getType();
        }

        byte[] getBtye() {
            // Layout: each value as a 4-byte float, then the 4-byte mapped type, then an 8-byte
            // millisecond time; three axis values need 3*4+4+8 = 24 bytes, written big-endian by
            // default.
            ByteBuffer buffer = ByteBuffer.allocate(values.length * 4 + 4 + 8); // float占4byte  int占4byte  long占8byte
            for (float value : values) {
                buffer.putFloat(value);
            }
            buffer.putInt(getSenserType());
            // In all three formats the timestamp comes from the wall clock when the row is
            // formatted, not from the event's own timestamp.
            buffer.putLong(System.currentTimeMillis());

            return buffer.array();
        }

        /**
         * Comma-separated form, also used by toString; accelerometer values 0.1, 9.8, 0.2 give
         * "0.1,9.8,0.2,2," followed by the current milliseconds.
         */
        String getCSV() {
            StringBuilder builder = new StringBuilder();
            for (float value : values) {
                builder.append(value).append(",");
            }
            builder.append(getSenserType()).append(",");
            builder.append(System.currentTimeMillis());

            return builder.toString();
        }

        JSONArray getJson() throws JSONException {
            JSONArray json = new JSONArray();
            for (float value : values) {
                json.put(value);
            }
            json.put(getSenserType());
            json.put(System.currentTimeMillis());
            return json;
        }

        /**
         * Maps platform sensor constants to compact codes: gyroscope 1, accelerometer 2, magnetic
         * field 3; any other type yields 0.
         */
        private int getSenserType() {
            int type = 0;
            switch (sensorType) {
                case Sensor.TYPE_GYROSCOPE:
                    type = 1;
                    break;
                case Sensor.TYPE_ACCELEROMETER:
                    type = 2;
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    type = 3;
                    break;
            }
            return type;
        }

        @Override
        public String toString() {
            return getCSV();
        }
    }
}
