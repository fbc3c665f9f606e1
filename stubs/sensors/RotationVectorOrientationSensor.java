// Stand-in for the 3D engine library the wallpaper was built on: tilt (pitch, roll) from the rotation vector sensor.
package sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class RotationVectorOrientationSensor extends OrientationSensor {
    private final float[] matrix = new float[9], angles = new float[3];

    public RotationVectorOrientationSensor(SensorManager manager) {
        super(manager, Sensor.TYPE_ROTATION_VECTOR);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(matrix, event.values);
        SensorManager.getOrientation(matrix, angles);
        x = angles[1];
        y = angles[2];
    }
}
