package app.scene;

import min3d.core.a_2;

/**
 * Holds children addressed by index, together with the container's matrix as a float array.
 */
public interface ChildContainer
{
    boolean addChild(a_2 obj);

    int getChildCount();

    float[] getMatrix();

    a_2 getChildAt(int index);
}
