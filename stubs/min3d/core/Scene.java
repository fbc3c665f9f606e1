// Stand-in for the 3D engine library the wallpaper was built on: the scene (objects, camera, background, lights).
// Holds state only; draws nothing.
package min3d.core;

import values.ColorRgba;
import values.Light;
import values.Vector3;

import java.util.ArrayList;

public class Scene {
    private final ArrayList<Object3d> children = new ArrayList<Object3d>();
    private final Camera camera = new Camera();
    private final Background background = new Background();
    private final Lights lights = new Lights();

    /** Adds an object. */
    public void addChild(Object3d object) {
        children.add(object);
        object.scene = this;
    }

    /** Removes an object. */
    public void removeChild(Object3d object) {
        if (children.remove(object) && object.scene == this) {
            object.scene = null;
        }
    }

    /** Removes all objects. */
    public void removeAllChildren() {
        for (Object3d object : children) {
            object.scene = null;
        }
        children.clear();
    }

    public ArrayList<Object3d> children() {
        return children;
    }

    public Camera camera() {
        return camera;
    }

    public Background background() {
        return background;
    }

    public Lights lights() {
        return lights;
    }

    /** Camera: position, target, up axis and frustum. */
    public static class Camera {
        public final Vector3 position = new Vector3(0, 0, 5), target = new Vector3(), upAxis = new Vector3(0, 1, 0);
        public final Frustum frustum = new Frustum();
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

        public void setColor(ColorRgba color) {
            this.color = color;
        }
    }

    public static class Lights {
        private final ArrayList<Light> list = new ArrayList<Light>();

        /** Removes all lights. */
        public void removeAll() {
            list.clear();
        }

        public void add(Light light) {
            list.add(light);
        }
    }
}
