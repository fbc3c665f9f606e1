/*
 * Presents something to steer around through its size, position and radius. With an actor set,
 * these come from the actor's drag, position and radius. Otherwise they come from private fallback
 * fields, which keep their default zero or null values. isTarget lets steering skip the actor's
 * own obstacle, and it is false when no actor is set.
 */
package app.steering;

import values.Vector3;
import scene.SteeringActor;

public class Obstacle
{
    private float fallbackSize;
    private Vector3 fallbackPosition;
    private float fallbackRadius;
    private SteeringActor target;

    public Obstacle(SteeringActor target)
    {
      this.target = target;
    }

    public float getSize()
    {
      float result = fallbackSize;

      if (target != null)
      {
        result = target.getDrag();
      }

      return result;
    }

    public Vector3 getPosition()
    {
      Vector3 result = fallbackPosition;

      if (target != null)
      {
        result = target.getPosition();
      }

      return result;
    }

    public float getRadius()
    {
      float result = fallbackRadius;

      if (target != null)
      {
        result = target.getRadius();
      }

      return result;
    }

    public boolean isTarget(SteeringActor target)
    {
      boolean result = false;

      if (this.target != null)
      {
        result = this.target == target;
      }

      return result;
    }
}
