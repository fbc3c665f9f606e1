// Stand-in for the 3D engine library the wallpaper was built on: a 3D vector and its math.
package values;

public class Vector3 {
    public float x, y, z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Vector3 clone() {
        return new Vector3(x, y, z);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setAll(float x, float y, float z) {
        set(x, y, z);
    }

    public void setFrom(Vector3 v) {
        set(v.x, v.y, v.z);
    }

    public void copyFrom(Vector3 v) {
        set(v.x, v.y, v.z);
    }

    public void add(Vector3 v) {
        x += v.x;
        y += v.y;
        z += v.z;
    }

    public void subtract(Vector3 v) {
        x -= v.x;
        y -= v.y;
        z -= v.z;
    }

    public void multiply(float f) {
        x *= f;
        y *= f;
        z *= f;
    }

    public void addX(float f) {
        x += f;
    }

    public void addY(float f) {
        y += f;
    }

    public void addZ(float f) {
        z += f;
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /** Scales to length 1; a zero vector stays zero. */
    public void normalize() {
        float len = length();
        if (len != 0) {
            multiply(1 / len);
        }
    }

    /** Rotates about the z axis by the given angle in degrees. */
    public void rotate(float degrees) {
        rotateZ((float) Math.toRadians(degrees));
    }

    public void rotateX(float radians) {
        float c = (float) Math.cos(radians), s = (float) Math.sin(radians);
        float ny = y * c - z * s;
        z = y * s + z * c;
        y = ny;
    }

    public void rotateZ(float radians) {
        float c = (float) Math.cos(radians), s = (float) Math.sin(radians);
        float nx = x * c - y * s;
        y = x * s + y * c;
        x = nx;
    }

    /** A new vector a - b. */
    public static Vector3 subtract(Vector3 a, Vector3 b) {
        return new Vector3(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    /** A new vector a - b. */
    public static Vector3 difference(Vector3 a, Vector3 b) {
        return subtract(a, b);
    }

    public static float dot(Vector3 a, Vector3 b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }
}
