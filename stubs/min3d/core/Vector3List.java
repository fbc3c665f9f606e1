// Stand-in for the 3D engine library the wallpaper was built on: a growable list of vectors (positions or normals).
package min3d.core;

import values.Vector3;

import java.util.ArrayList;

public class Vector3List {
    private final ArrayList<Vector3> list;

    public Vector3List(int capacity) {
        list = new ArrayList<Vector3>(capacity);
    }

    /** Number of entries. */
    public int size() {
        return list.size();
    }

    /** A new copy of entry i. */
    public Vector3 get(int i) {
        return list.get(i).clone();
    }

    /** Sets entry i from v. */
    public void set(int i, Vector3 v) {
        list.get(i).copyFrom(v);
    }

    public float getX(int i) {
        return list.get(i).x;
    }

    public float getY(int i) {
        return list.get(i).y;
    }

    public float getZ(int i) {
        return list.get(i).z;
    }

    /** Appends a copy of v. */
    public void add(Vector3 v) {
        list.add(v.clone());
    }
}
