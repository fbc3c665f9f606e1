package app.steering;

import values.Vector3;
import scene.SteeringActor;

import java.util.ArrayList;

/**
 * Steers an actor through the added points in order while pushing it away from obstacles. The
 * point list's monitor guards the list and the index changes.
 */
public class SteeringController
{
    private int index;
    private float threshold;
    private ArrayList<Vector3> points;

    public SteeringController()
    {
      // -1 means there is no path, so current() returns null until a point is added.
      index = -1;
      points = new ArrayList<Vector3>();
    }

    private Vector3 computeAvoidance(SteeringActor actor, ArrayList<Obstacle> obstacles)
    {
      // Look-ahead time is current speed over maximum speed. For example, velocity length 2 at
      // speed 4 gives 0.5, so the far probe sits 0.5 units ahead along the heading.
      float longestTime   = actor.getVelocity().length() / actor.getSpeed();
      Vector3 ahead       = actor.getVelocity().clone();
      ahead.normalize();
      // Each probe's side offset is the actor's radius long.
      ahead.multiply(actor.getRadius());

      VectorPair[] vectors = new VectorPair[8];

      for (int a = 0; a < 8; a++)
      {
        // The rotate argument runs 0, 45, ..., 315 across the eight probes.
        ahead.rotate(a * 45);

        // The first point lies the full look-ahead distance along the
        // velocity, shifted by the rotated offset
        Vector3 v1 = actor.getVelocity().clone();
        v1.normalize();
        v1.multiply(longestTime);
        v1.add(actor.getPosition());
        v1.add(ahead);

        // The second point lies half the look-ahead distance along the
        // velocity, shifted by the same rotated offset
        Vector3 v2 = actor.getVelocity().clone();
        v2.normalize();
        v2.multiply(longestTime * 0.5f);
        v2.add(actor.getPosition());
        v2.add(ahead);

        vectors[a] = new VectorPair(v1, v2);
      }

      Vector3  collisionPoint  = new Vector3();
      Obstacle obstacle  = findNearest(actor, vectors, obstacles, collisionPoint);
      Vector3 collisionDir = new Vector3();

      // The push runs from the obstacle's centre towards the probe point that hit it, scaled by
      // the obstacle's size. It is zero when nothing blocks.
      if (obstacle != null)
      {
        collisionDir.x = collisionPoint.x - obstacle.getPosition().x;
        collisionDir.y = collisionPoint.y - obstacle.getPosition().y;
        collisionDir.z = collisionPoint.z - obstacle.getPosition().z;
        collisionDir.normalize();
        collisionDir.multiply(obstacle.getSize());
      }
      else
      {
        collisionDir.setAll(0.0f, 0.0f, 0.0f);
      }

      return collisionDir;
    }

    private double distance(Vector3 a, Vector3 b)
    {
      return Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y) + (a.z - b.z) * (a.z - b.z));
    }

    /**
     * Skips the actor's own obstacle. Among the obstacles any probe hits, returns the one whose
     * centre is nearest the actor and copies its first hitting probe's far point into
     * collisionPoint. Returns null and leaves collisionPoint unchanged when nothing is hit.
     */
    private Obstacle findNearest(SteeringActor actor, VectorPair[] vpairs, ArrayList<Obstacle> obstacles, Vector3 collisionPoint)
    {
      Obstacle result = null;

      for (Obstacle other : obstacles)
      {
        Vector3 tempHit = null;
        boolean collision = false;

        if (!other.isTarget(actor))
        {
          for (int o = 0; o < vpairs.length; o++)
          {
            if (isBlocked(vpairs[o].getFirst(), vpairs[o].getSecond(), other))
            {
              // we found our first vector pair that points within this obstacle
              // this is the earliest first hit detected.
              tempHit = vpairs[o].getFirst();
              collision = true;

              // Stop checking vector pairs once we find the first collision.
              o = vpairs.length;
            }
          }
        }

        // if the current obstacle we are looking at is closer than
        // any previous obstacles that collide with our vector pairs,
        // set the result as the current obstacle
        if (collision && (result == null || distance(actor.getPosition(), other.getPosition()) < distance(actor.getPosition(), result.getPosition())))
        {
          collisionPoint.copyFrom(tempHit);
          result = other;
        }
      }

      return result;
    }

    /**
     * A probe blocks when either of its points lies inside or on the obstacle's radius.
     */
    private boolean isBlocked(Vector3 left, Vector3 right, Obstacle obstacle)
    {
      return distance(obstacle.getPosition(), left) <= obstacle.getRadius() || distance(obstacle.getPosition(), right) <= obstacle.getRadius();
    }

    /**
     * Desired velocity points at the target at full speed. The steering is the difference from the
     * current velocity plus the avoidance push, capped at the turn rate, and the summed velocity
     * is then capped at the speed.
     */
    private void applySteering(SteeringActor actor, Vector3 position, ArrayList<Obstacle> obstacles)
    {
      Vector3 desired = Vector3.subtract(position, actor.getPosition());
      desired.normalize();
      desired.multiply(actor.getSpeed());

      Vector3 steering = Vector3.subtract(desired, actor.getVelocity());

      steering.add(computeAvoidance(actor, obstacles));

      // Compares squared length with getTurnRateSquared(), so a square root is only taken when
      // clamping.
      if (Vector3.dot(steering, steering) > actor.getTurnRateSquared())
      {
        steering.normalize();
        steering.multiply(actor.getTurnRate());
      }


      actor.getVelocity().add(steering);

      if (Vector3.dot(actor.getVelocity(), actor.getVelocity()) > actor.getSpeedSquared())
      {
        actor.getVelocity().normalize();
        actor.getVelocity().multiply(actor.getSpeed());
      }
    }

    public void addPoint(Vector3 position)
    {
      synchronized (points)
      {
        points.add(position);

        // If there's only one point... reset the index
        if (points.size() == 1)
        {
          // This runs only for the first point added to an empty list, at start or after reset(),
          // and it activates the path. Later adds leave the index alone.
          index = 0;
        }
      }
    }

    public void reset()
    {
      synchronized (points)
      {
        points.clear();
        index = -1;
      }
    }

    /**
     * Returns null with no path. Once the index has passed the end, it keeps returning the last
     * point.
     */
    public Vector3 current()
    {
      Vector3 result = null;

      if (index >= 0)
      {
        synchronized (points)
        {
          if (index >= 0 && index <= points.size() - 1)
          {
            result = points.get(index);
          }
          else if (points.size() > 0)
          {
            result = points.get(points.size() - 1);
          }
        }
      }

      return result;
    }

    /**
     * Requires a valid index. get throws IndexOutOfBoundsException if no point was added, or once
     * the last point was reached and the index moved past it.
     */
    public void step(SteeringActor item, ArrayList<Obstacle> obstacles)
    {
      synchronized (points)
      {
        // Retrieve the current point on the path
        Vector3 position = points.get(index);

        // If we've reached a point, increment the index
        if (distance(item.getPosition(), position) <= threshold)
        {
          // The index advances at most once per call, and this step still steers at the point just
          // reached.
          index++;
        }

        applySteering(item, position, obstacles);
      }
    }

    /**
     * Until this is set the threshold is 0, so a point counts as reached only at zero distance.
     */
    public void setThreshold(float val)
    {
      threshold = val;
    }
}
