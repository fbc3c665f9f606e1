// Stand-in for the 3D engine library the wallpaper was built on: a device tilt reading in radians.
package motion;

public class OrientationReading {
    private final float x, y;

    public OrientationReading(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
