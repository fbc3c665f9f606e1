// Stand-in for the 3D engine library the wallpaper was built on: the "no sensor" choice; reads zero tilt.
package sensors;

import android.hardware.SensorManager;

public class DefaultOrientationSensor extends OrientationSensor {
    public DefaultOrientationSensor(SensorManager manager) {
        super(manager, 0);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
