// Stand-in for the 3D engine library the wallpaper was built on: a texture coordinate.
package values;

public class TexCoord {
    public float u, v;

    public TexCoord(float u, float v) {
        this.u = u;
        this.v = v;
    }
}
