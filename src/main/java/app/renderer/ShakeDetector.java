package app.renderer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Calls onShake when at least four jolts, each under 200 ms after the previous one, land within
 * 400 ms of the first. A jolt is a change of more than 10 from the last counted reading.
 */
public class ShakeDetector implements SensorEventListener
{
    private long sequenceStart = 0;
    private long windowStart;
    private int shakeCount = 0;
    private float lastX = 0.0f;
    private float lastY = 0.0f;
    private float lastZ = 0.0f;
    private OnShakeListener listener;

    private void reset()
    {
      this.sequenceStart = 0;
      this.shakeCount = 0;
      this.windowStart = 0;
      this.lastX = 0.0f;
      this.lastY = 0.0f;
      this.lastZ = 0.0f;
    }

    public void setListener(OnShakeListener listener)
    {
      this.listener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
      float x = event.values[0];
      float y = event.values[1];
      float z = event.values[2];
      // Deltas are taken from the last counted reading, which is zero after reset. So a reading of
      // (0, 0, 9.8) right after reset gives movement 9.8 and does not count.
      float dx = x - this.lastX;
      float dy = y - this.lastY;
      float dz = z - this.lastZ;
      float movement = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);

      if (movement > 10)
      {
        long currentTime = System.currentTimeMillis();

        if (this.sequenceStart == 0)
        {
          // Start a new sequence
          this.sequenceStart = currentTime;
          this.windowStart = currentTime;
        }

        // For the first jolt, windowStart was just set, so the gap is 0 and it counts.
        if (currentTime - windowStart < 200)
        {
          // Within 200 millis of the last event...
          // Good chance we're part of a temporal sequence.
          this.windowStart = currentTime;
          this.shakeCount++;

          this.lastX = x;
          this.lastY = y;
          this.lastZ = z;

          if (shakeCount >= 4)
          {
            // For example, jolts at 0, 150, 300 and 390 ms fire. Jolts at 0, 190, 380 and 570 do
            // not, and later jolts in that run cannot fire until a gap resets it.
            if (currentTime - sequenceStart < 400)
            {
              // 4 or more shakes have occurred within 400ms of the sequence start
              listener.onShake();

              reset(); // This sequence is done.
            }
          }
        }
        else
        {
          // Too much time between gaps... reset the analysis.
          reset();
        }
      }
    }

    public interface OnShakeListener
    {
      void onShake();
    }
}
