package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports how far the phone is tilted from where it was held when enabled: the change of the
 * accelerometer's x and z readings, in m/s², on the main thread.
 */
public class AccelerationSensor implements SensorEventListener {
    public interface Listener {
        void onAccelerate(float fx, float fz);
    }

    public Listener listener = null;

    private final SensorManager sensorManager;
    private float[] reference = null;

    public AccelerationSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            reference = null;
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME);
        } else {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The first reading after enabling is the level the tilt is measured from.
        if (reference == null) reference = event.values.clone();
        Listener l = listener;
        if (l != null) l.onAccelerate(event.values[0] - reference[0], event.values[2] - reference[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
