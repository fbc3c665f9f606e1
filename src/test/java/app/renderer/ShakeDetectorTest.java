/*
 * Checks ShakeDetector's counting with accelerometer readings along x. Four quick alternating ±20
 * jolts fire once, ±10 jolts never count, and a 250 ms pause discards the jolts before it. Jolts
 * 140 ms apart never fire. Pauses are real Thread.sleep calls, so the test takes over a second.
 */
package app.renderer;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {
    private final ShakeDetector detector = new ShakeDetector();
    private int shakes;

    /** Sends accelerometer readings with the given x values, sleeping pauseMs (real time) before each. */
    private void jolts(long pauseMs, float... xs) throws InterruptedException {
        for (float x : xs) {
            Thread.sleep(pauseMs);
            detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[]{x, 0, 0}).build());
        }
    }

    @Test
    public void firesOnFourQuickJoltsOnlyAndResetsAfterASlowOne() throws Exception {
        detector.setListener(() -> shakes++);
        jolts(0, 20, -20, 20, -20);
        assertEquals(1, shakes);
        jolts(0, 10, 0, 10, 0, 10, 0);
        // Three jolts, the pause, then three more do not fire. The run before the pause was
        // discarded, so a further jolt is needed.
        jolts(0, 20, -20, 20);
        jolts(250, -20);
        jolts(0, 20, -20, 20);
        assertEquals(1, shakes);
        jolts(0, -20);
        assertEquals(2, shakes);
        jolts(140, 20, -20, 20, -20, 20, -20, 20, -20);
        assertEquals(2, shakes);
    }
}
