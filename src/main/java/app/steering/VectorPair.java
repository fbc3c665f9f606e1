/*
 * Holds two Vector3 points set at construction; steering uses each pair as far and near look-ahead
 * probes.
 */
package app.steering;

import values.Vector3;

public class VectorPair
{
    private Vector3 first;
    private Vector3 second;

    public VectorPair(Vector3 first, Vector3 second)
    {
      this.first = first;
      this.second = second;
    }

    public Vector3 getFirst()
    {
      return first;
    }

    public Vector3 getSecond()
    {
      return second;
    }
}
