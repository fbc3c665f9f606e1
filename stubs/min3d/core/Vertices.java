// Stand-in for the 3D engine library the wallpaper was built on: an object's vertex store.
package min3d.core;

import values.Color;
import values.TexCoord;
import values.Vector3;

import java.util.ArrayList;
import java.util.List;

public class Vertices {
    private final Vector3List points, normals;
    private final List<TexCoord> uvs;
    private final List<Color> colors;

    public Vertices(int maxVerts) {
        points = new Vector3List(maxVerts);
        normals = new Vector3List(maxVerts);
        uvs = new ArrayList<TexCoord>(maxVerts);
        colors = new ArrayList<Color>(maxVerts);
    }

    /** Stores copies (a missing normal as zero, a missing uv or colour as null); returns the new index. */
    public int addVertex(Vector3 pos, TexCoord uv, Vector3 normal, Color color) {
        points.add(pos);
        normals.add(normal != null ? normal : new Vector3());
        uvs.add(uv != null ? new TexCoord(uv.u, uv.v) : null);
        colors.add(color != null ? new Color(color.r, color.g, color.b, color.a) : null);
        return points.size() - 1;
    }

    public Vector3List points() {
        return points;
    }

    public Vector3List normals() {
        return normals;
    }

    public List<TexCoord> uvs() {
        return uvs;
    }

    public List<Color> colors() {
        return colors;
    }
}
