// Stand-in for the 3D engine library the wallpaper was built on: a container of 3D objects (itself an object with
// vertex room).
package min3d.core;

import java.util.ArrayList;

public class b_2 extends a_2 {
    private final ArrayList<a_2> children = new ArrayList<a_2>();

    public b_2() {
    }

    public b_2(int maxVerts, int maxFaces) {
        super(maxVerts, maxFaces);
    }

    /** Adds a child. */
    public void e0(a_2 child) {
        children.add(child);
        child.parent = this;
    }

    public ArrayList<a_2> f0() {
        return children;
    }

    /** The first child (depth-first) with that name, or null. */
    public a_2 h0(String name) {
        for (a_2 child : children) {
            if (name.equals(child.J())) {
                return child;
            }
            if (child instanceof b_2) {
                a_2 found = ((b_2) child).h0(name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
