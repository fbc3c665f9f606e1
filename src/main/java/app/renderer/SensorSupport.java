/*
 * Probes a SensorManager once at construction to record whether a gyroscope and an accelerometer
 * exist, and exposes those flags through getters. hasSensor instead queries the manager on every
 * call.
 */
package app.renderer;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.List;

public class SensorSupport
{
    private boolean hasAccelerometer;
    private boolean hasGyroscope;
    private SensorManager sensorManager;

    /**
     * A type counts as present when getSensorList returns a non-empty list.
     */
    public SensorSupport(SensorManager pSensorManager)
    {
      this.hasGyroscope = false;
      this.hasAccelerometer = false;
      List<Sensor> entries;

      entries = pSensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);

      if (entries.size() > 0)
      {
        this.hasGyroscope = true;
      }

      entries = pSensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);

      if (entries.size() > 0)
      {
        entries = pSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        entries = pSensorManager.getSensorList(Sensor.TYPE_GRAVITY);
      }

      entries = pSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

      if (entries.size() > 0)
      {
        this.hasAccelerometer = true;
      }

      entries = pSensorManager.getSensorList(Sensor.TYPE_ROTATION_VECTOR);

      this.sensorManager = pSensorManager;
    }

    public boolean isAccelerometerAvailable()
    {
      return this.hasAccelerometer;
    }

    public boolean isGyroscopeAvailable()
    {
      return this.hasGyroscope;
    }

    /**
     * Works for any Sensor type constant and is true when the manager lists at least one sensor of
     * that type.
     */
    public boolean hasSensor(int sensorType)
    {
      boolean result = sensorManager.getSensorList(sensorType).size() > 0;
      return result;
    }
}
