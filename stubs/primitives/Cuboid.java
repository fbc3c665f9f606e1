// Stand-in for the 3D engine library the wallpaper was built on: a box mesh centred on the origin
// (8 corners, 12 triangles).
package primitives;

import min3d.core.Object3d;
import values.Color;
import values.Vector3;

public class Cuboid extends Object3d {
    public Cuboid(float width, float height, float depth) {
        super(8, 12);
        Color white = new Color(255, 255, 255, 255);
        // corner i has x from bit 0, y from bit 1, z from bit 2 (set bit = positive side)
        for (int i = 0; i < 8; i++) {
            Vector3 corner = new Vector3((i & 1) != 0 ? 1 : -1, (i & 2) != 0 ? 1 : -1, (i & 4) != 0 ? 1 : -1);
            Vector3 normal = corner.clone();
            normal.normalize();
            corner.set(corner.x * width / 2, corner.y * height / 2, corner.z * depth / 2);
            vertices.addVertex(corner, null, normal, white);
        }
        // each side as two counter-clockwise triangles seen from outside
        int[][] sides = {{0, 4, 6, 2}, {1, 3, 7, 5}, {0, 1, 5, 4}, {2, 6, 7, 3}, {0, 2, 3, 1}, {4, 5, 7, 6}};
        for (int[] s : sides) {
            faces.addFace(s[0], s[1], s[2]);
            faces.addFace(s[0], s[2], s[3]);
        }
    }
}
