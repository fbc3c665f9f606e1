// Stand-in for the 3D engine library the wallpaper was built on: triangle faces as vertex indices.
package min3d.core;

import java.nio.ShortBuffer;

public class FaceList {
    private ShortBuffer buffer;
    private int count;

    public FaceList(int maxFaces) {
        buffer = ShortBuffer.allocate(Math.max(maxFaces, 1) * 3);
    }

    public void addFace(int a, int b, int c) {
        if ((count + 1) * 3 > buffer.capacity()) {
            ShortBuffer bigger = ShortBuffer.allocate(buffer.capacity() * 2);
            buffer.clear();
            bigger.put(buffer);
            bigger.clear();
            buffer = bigger;
        }
        buffer.put(count * 3, (short) a);
        buffer.put(count * 3 + 1, (short) b);
        buffer.put(count * 3 + 2, (short) c);
        count++;
    }

    /** The indices, 3 per face; only the first size() * 3 are used. */
    public ShortBuffer buffer() {
        return buffer;
    }

    /** Number of faces. */
    public int size() {
        return count;
    }
}
