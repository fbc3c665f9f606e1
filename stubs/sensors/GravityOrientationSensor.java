// Stand-in for the 3D engine library the wallpaper was built on: tilt from the gravity sensor.
package sensors;

import android.hardware.Sensor;
import android.hardware.SensorManager;

public class GravityOrientationSensor extends OrientationSensor {
    public GravityOrientationSensor(SensorManager manager) {
        super(manager, Sensor.TYPE_GRAVITY);
    }
}
