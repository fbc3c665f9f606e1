// Stand-in for the 3D engine library the wallpaper was built on: base of the tilt sensors. Listens to one
// Sensor type while started and keeps the latest tilt (radians) that the subclass computes.
package sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import motion.OrientationReading;

public abstract class OrientationSensor implements SensorEventListener {
    protected final SensorManager manager;
    private final int type;
    protected float x, y;

    protected OrientationSensor(SensorManager manager, int type) {
        this.manager = manager;
        this.type = type;
    }

    public void start() {
        Sensor sensor = manager.getDefaultSensor(type);
        if (sensor != null) {
            manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        manager.unregisterListener(this);
    }

    public OrientationReading getReading() {
        return new OrientationReading(x, y);
    }

    /** Tilt from a gravity vector: x about the device's x axis, y about its y axis. */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] g = event.values;
        x = (float) Math.atan2(g[1], g[2]);
        y = (float) Math.atan2(g[0], g[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
