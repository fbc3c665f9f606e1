// Stand-in for the 3D engine library the wallpaper was built on: a vertex colour (0-255 channels).
package values;

public class Color {
    public int r, g, b, a;

    public Color(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}
