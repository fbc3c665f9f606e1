// Stand-in for the 3D engine library the wallpaper was built on: tilt by integrating the gyroscope's angular
// rates (rad/s) over the event timestamps (ns).
package sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class GyroscopeOrientationSensor extends OrientationSensor {
    private long lastTimestamp;

    public GyroscopeOrientationSensor(SensorManager manager) {
        super(manager, Sensor.TYPE_GYROSCOPE);
    }

    @Override
    public void start() {
        lastTimestamp = 0;
        super.start();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (lastTimestamp != 0) {
            float dt = (event.timestamp - lastTimestamp) * 1e-9f;
            x += event.values[0] * dt;
            y += event.values[1] * dt;
        }
        lastTimestamp = event.timestamp;
    }
}
