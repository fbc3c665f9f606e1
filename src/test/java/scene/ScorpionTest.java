/*
 * Checks two scene rules. TimedUpdater.tick is watched through an updater that records each delta
 * it is given, to see which ticks reach update and how a long gap is shortened.
 * TouchableElement.isClosest is expected to accept every touched element at the smallest distance
 * from the point, ties included.
 */
package scene;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import animation.AnimatedModel;
import app.steering.Obstacle;
import values.Vector3;

@RunWith(RobolectricTestRunner.class)
public class ScorpionTest {
    private final ArrayList<Long> deltas = new ArrayList<>();
    /**
     * update only records now minus lastUpdate as it sees it, so deltas lists which ticks got
     * through and with what gap.
     */
    private final TimedUpdater updater = new TimedUpdater() {
        public void update(long now, ArrayList<Obstacle> obstacles) {
            deltas.add(now - lastUpdate);
        }

        public Vector3 getPosition() {
            return null;
        }

        public Vector3 getRotation() {
            return null;
        }
    };

    @Test
    public void tickUpdatesOnlyAfterTheIntervalAndCutsLongGaps() {
        updater.lastUpdate = 10000;
        // Only 10051 gets through, 51 ms after 10000: 10050 is 50 ms, too soon, and 10100 is 49 ms
        // after 10051. The tick at 20000 adds nothing to deltas.
        for (long t : new long[]{10050, 10051, 10100, 20000}) updater.tick(t, null);
        updater.updating = true;
        // With updating set, this tick's update sees a 50 ms gap rather than the real one.
        updater.tick(30000, null);
        assertEquals(Arrays.asList(51L, 50L), deltas);
    }

    private Scorpion at(float x) {
        Scorpion s = new Scorpion(new AnimatedModel(0, 0), new min3d.core.Object3d());
        s.getPosition().set(x, 0, 0);
        return s;
    }

    @Test
    public void onlyTheTouchedElementsClosestToTheTouchPointCount() {
        Scorpion near = at(1), tie = at(-1), far = at(2);
        ArrayList<TouchableElement> touched = new ArrayList<>(Arrays.asList(near, tie, far));
        Vector3 point = new Vector3();
        // near and tie are both 1 from the origin, so both count as closest; far, at 2, does not.
        assertTrue(TouchableElement.isClosest(near, point, touched));
        assertTrue(TouchableElement.isClosest(tie, point, touched));
        assertFalse(TouchableElement.isClosest(far, point, touched));
    }
}
