// Stand-in for the 3D engine library the wallpaper was built on: a container of 3D objects (itself an object with
// vertex room).
package min3d.core;

import java.util.ArrayList;

public class Object3dContainer extends Object3d {
    private final ArrayList<Object3d> children = new ArrayList<Object3d>();

    public Object3dContainer() {
    }

    public Object3dContainer(int maxVerts, int maxFaces) {
        super(maxVerts, maxFaces);
    }

    /** Adds a child. */
    public void addChild(Object3d child) {
        children.add(child);
        child.parent = this;
    }

    public ArrayList<Object3d> children() {
        return children;
    }

    /** The first child (depth-first) with that name, or null. */
    public Object3d getChildByName(String name) {
        for (Object3d child : children) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Object3dContainer) {
                Object3d found = ((Object3dContainer) child).getChildByName(name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
