// Stand-in for the 3D engine library the wallpaper was built on: an object or background colour (0-255 channels).
package values;

public class ColorRgba {
    public int r, g, b, a;

    public ColorRgba(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}
