/*
 * Checks SteeringController's route and obstacle handling with Scorpion actors. The first test
 * expects a point to count as reached at exactly the threshold distance and points to be used in
 * order. It also expects a step after the last point to throw IndexOutOfBoundsException, and the
 * same after reset. The second test expects a step to turn the velocity sideways only for an
 * obstacle made from another actor. Every actor comes from actor(), which reseeds
 * TimedUpdater.random first.
 */
package app.steering;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Random;

import animation.AnimatedModel;
import min3d.core.Object3d;
import scene.Scorpion;
import scene.TimedUpdater;
import values.Vector3;

@RunWith(RobolectricTestRunner.class)
public class SteeringControllerTest {
    private Scorpion actor(float x, float y) {
        // Reseeding the shared static Random before every actor makes any draws from it repeat
        // from run to run.
        TimedUpdater.random = new Random(1);
        Scorpion s = new Scorpion(new AnimatedModel(0, 0), new Object3d());
        s.getPosition().set(x, y, 0);
        return s;
    }

    @Test
    public void stepAdvancesAtThresholdAndRunsOutAfterLastPoint() {
        SteeringController c = new SteeringController();
        Scorpion s = actor(0, 0);
        ArrayList<Obstacle> none = new ArrayList<>();
        c.setThreshold(0.5f);
        assertNull(c.current());
        Vector3 first = new Vector3(0.5f, 0, 0), last = new Vector3(3, 0, 0);
        c.addPoint(first);
        c.addPoint(last);
        assertSame(first, c.current());
        // The actor at the origin is exactly 0.5 from the first point, equal to the threshold, so
        // this one step moves on to the last point.
        c.step(s, none);
        assertSame(last, c.current());
        c.step(s, none);
        assertSame(last, c.current());
        s.getPosition().set(3, 0, 0);
        // Standing on the last point, this step still leaves it as current, yet any further step
        // throws.
        c.step(s, none);
        assertSame(last, c.current());
        assertThrows(IndexOutOfBoundsException.class, () -> c.step(s, none));
        c.reset();
        assertNull(c.current());
        assertThrows(IndexOutOfBoundsException.class, () -> c.step(s, none));
    }

    @Test
    public void stepSteersAwayFromAnObstacleAheadButNotFromItsOwn() {
        Scorpion free = actor(0, 0), blocked = actor(0, 0);
        ArrayList<Obstacle> own = new ArrayList<>(), both = new ArrayList<>();
        own.add(new Obstacle(free));
        both.add(new Obstacle(blocked));
        // This actor stands 0.5 ahead of the blocked one and 0.1 off the straight line to the
        // target at (3, 0, 0).
        both.add(new Obstacle(actor(0.5f, 0.1f)));
        for (Scorpion s : new Scorpion[]{free, blocked}) {
            s.getVelocity().set(s.getSpeed(), 0, 0);
            SteeringController c = new SteeringController();
            c.addPoint(new Vector3(3, 0, 0));
            // free sees only the obstacle made from itself, while blocked also sees the other
            // actor, so only blocked should gain a y velocity.
            c.step(s, s == free ? own : both);
        }
        assertEquals(0, free.getVelocity().y, 0);
        assertTrue(Math.abs(blocked.getVelocity().y) > 0.001f);
    }
}
