// Stand-in for the 3D engine library the wallpaper was built on: the scene (objects, camera, background, lights).
// Holds state only; draws nothing.
package min3d.core;

import values.ColorRgba;
import values.Light;
import values.Vector3;

import java.util.ArrayList;

public class d_2 {
    private final ArrayList<a_2> children = new ArrayList<a_2>();
    private final Camera camera = new Camera();
    private final Background background = new Background();
    private final Lights lights = new Lights();

    /** Adds an object. */
    public void e(a_2 object) {
        children.add(object);
        object.scene = this;
    }

    /** Removes an object. */
    public void a(a_2 object) {
        if (children.remove(object) && object.scene == this) {
            object.scene = null;
        }
    }

    /** Removes all objects. */
    public void l() {
        for (a_2 object : children) {
            object.scene = null;
        }
        children.clear();
    }

    public ArrayList<a_2> h() {
        return children;
    }

    public Camera g() {
        return camera;
    }

    public Background f() {
        return background;
    }

    public Lights k() {
        return lights;
    }

    /** Camera: a position, b target, c up, d frustum. */
    public static class Camera {
        public final Vector3 a = new Vector3(0, 0, 5), b = new Vector3(), c = new Vector3(0, 1, 0);
        public final Frustum d = new Frustum();
    }

    public static class Frustum {
        private float shortSide = 1, near = 1, far = 100;

        /** Extent of the viewport's short side at the near plane. */
        public void setShortSide(float v) {
            shortSide = v;
        }

        public float getShortSide() {
            return shortSide;
        }

        public void setNear(float v) {
            near = v;
        }

        public float getNear() {
            return near;
        }

        public void setFar(float v) {
            far = v;
        }

        public float getFar() {
            return far;
        }
    }

    public static class Background {
        private ColorRgba color = new ColorRgba(0, 0, 0, 255);

        public void i(ColorRgba color) {
            this.color = color;
        }
    }

    public static class Lights {
        private final ArrayList<Light> list = new ArrayList<Light>();

        /** Removes all lights. */
        public void c() {
            list.clear();
        }

        public void a(Light light) {
            list.add(light);
        }
    }
}
