// Stand-in for the 3D engine library the wallpaper was built on: a triangle to hit-test rays against.
package picking;

public class Triangle {
    final float[] v0, v1, v2;

    public Triangle(float[] v0, float[] v1, float[] v2) {
        this.v0 = v0.clone();
        this.v1 = v1.clone();
        this.v2 = v2.clone();
    }

    private static float[] sub(float[] a, float[] b) {
        return new float[]{a[0] - b[0], a[1] - b[1], a[2] - b[2]};
    }

    private static float dot(float[] a, float[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    /**
     * Intersects the ray's segment with the triangle: -1 degenerate triangle, 0 no hit, 1 hit (point written to
     * hit), 2 the segment lies in the triangle's plane. NaN coordinates give 0.
     */
    public static int intersect(Ray ray, Triangle t, float[] hit) {
        float[] u = sub(t.v1, t.v0), v = sub(t.v2, t.v0);
        float[] n = {u[1] * v[2] - u[2] * v[1], u[2] * v[0] - u[0] * v[2], u[0] * v[1] - u[1] * v[0]};
        if (n[0] == 0 && n[1] == 0 && n[2] == 0) {
            return -1;
        }
        float[] dir = sub(ray.to, ray.from);
        float a = -dot(n, sub(ray.from, t.v0)), b = dot(n, dir);
        if (Math.abs(b) < 1e-8f) {
            return a == 0 ? 2 : 0;
        }
        float r = a / b;
        if (!(r >= 0 && r <= 1)) {
            return 0;
        }
        float[] p = {ray.from[0] + r * dir[0], ray.from[1] + r * dir[1], ray.from[2] + r * dir[2]};
        // barycentric coordinates of p in the triangle
        float uu = dot(u, u), uv = dot(u, v), vv = dot(v, v);
        float[] w = sub(p, t.v0);
        float wu = dot(w, u), wv = dot(w, v), d = uv * uv - uu * vv;
        float s = (uv * wv - vv * wu) / d, q = (uv * wu - uu * wv) / d;
        if (!(s >= 0 && q >= 0 && s + q <= 1)) {
            return 0;
        }
        System.arraycopy(p, 0, hit, 0, 3);
        return 1;
    }
}
