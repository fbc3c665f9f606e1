// Stand-in for the 3D engine library the wallpaper was built on: a sphere mesh of cols x rows segments.
package primitives;

import min3d.core.Object3d;
import values.Color;
import values.ColorRgba;
import values.TexCoord;
import values.Vector3;

public class SphereMesh extends Object3d {
    public SphereMesh(float radius, int cols, int rows, ColorRgba color) {
        super((cols + 1) * (rows + 1), cols * rows * 2);
        setDefaultColor(color);
        Color c = new Color(color.r, color.g, color.b, color.a);
        for (int r = 0; r <= rows; r++) {
            double lat = Math.PI * r / rows;
            for (int q = 0; q <= cols; q++) {
                double lon = 2 * Math.PI * q / cols;
                Vector3 n = new Vector3((float) (Math.sin(lat) * Math.cos(lon)), (float) Math.cos(lat),
                        (float) (Math.sin(lat) * Math.sin(lon)));
                Vector3 p = n.clone();
                p.multiply(radius);
                vertices.addVertex(p, new TexCoord((float) q / cols, (float) r / rows), n, c);
            }
        }
        for (int r = 0; r < rows; r++) {
            for (int q = 0; q < cols; q++) {
                int a = r * (cols + 1) + q, b = a + cols + 1;
                faces.addFace(a, b, a + 1);
                faces.addFace(a + 1, b, b + 1);
            }
        }
    }
}
