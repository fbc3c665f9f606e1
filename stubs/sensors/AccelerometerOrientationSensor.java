// Stand-in for the 3D engine library the wallpaper was built on: tilt from the accelerometer's gravity vector.
package sensors;

import android.hardware.Sensor;
import android.hardware.SensorManager;

public class AccelerometerOrientationSensor extends OrientationSensor {
    public AccelerometerOrientationSensor(SensorManager manager) {
        super(manager, Sensor.TYPE_ACCELEROMETER);
    }
}
