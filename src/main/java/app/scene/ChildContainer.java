/*
 * Contract for a holder of Object3d children with a float-array matrix.
 */
package app.scene;

import min3d.core.Object3d;

public interface ChildContainer
{
    boolean addChild(Object3d obj);

    int getChildCount();

    float[] getMatrix();

    Object3d getChildAt(int index);
}
