/*
 * Wraps the default proximity sensor. start() and stop() register and unregister this object as
 * its listener; each reading updates near, then runs the optional callback, which can call
 * isNear().
 */
package app.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ProximitySensor implements SensorEventListener {

    public final SensorManager sensorManager;
    public final Runnable callback;
    public Sensor sensor;
    public boolean near;

    public static ProximitySensor create(Context context, Runnable callback) {
        return new ProximitySensor(context, callback);
    }

    public ProximitySensor(Context context, Runnable callback) {
        this.callback = callback;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Null on devices with no proximity sensor.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    public boolean isNear() {
        return near;
    }

    public void start() {
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        sensorManager.unregisterListener(this, sensor);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Near means any reading below the sensor's maximum range; with a 5 cm maximum, 0 is near
        // and 5 is far.
        near = event.values[0] < this.sensor.getMaximumRange();
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Do nothing.
    }
}
