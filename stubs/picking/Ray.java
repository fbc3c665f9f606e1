// Stand-in for the 3D engine library the wallpaper was built on: a pick ray. Objects are hit-tested after
// projection to normalised device coordinates, so the ray is the touch point there, from the near plane (z -1)
// to the far plane (z 1).
package picking;

import min3d.core.Renderer;

public class Ray {
    final float[] from, to;

    public Ray(Renderer.Matrices matrices, int width, int height, float x, float y) {
        // The matrices argument is ignored: the ray stays in device coordinates rather than being
        // unprojected into world space through the matrices.
        float xn = 2 * x / width - 1, yn = 1 - 2 * y / height;
        from = new float[]{xn, yn, -1};
        to = new float[]{xn, yn, 1};
    }
}
