// Stand-in for the 3D engine library the wallpaper was built on: the renderer. Drives the scene controller
// (init, per-frame update, touch) and keeps the camera's projection x view matrix current; draws nothing.
package min3d.core;

import android.opengl.Matrix;
import android.view.MotionEvent;

import glbase.BaseRenderer;

public class c_2 {
    /** Told the surface size. */
    public interface a_2 {
        void d(int w, int h);
    }

    /** Told the surface visibility. */
    public interface c_3 {
        void h(boolean visible);
    }

    /** The camera's matrices: a = projection x view. */
    public static class Matrices {
        public final float[] a = new float[16];
    }

    private final BaseRenderer controller;
    private final d_2 stage;
    private final Matrices matrices = new Matrices();
    private final float[] view = new float[16], projection = new float[16];
    private a_2 sizeListener;
    private c_3 visibilityListener;
    private int width, height;
    private boolean preview;

    public c_2(BaseRenderer controller, d_2 stage) {
        this.controller = controller;
        this.stage = stage;
        updateMatrix();
    }

    public void k(a_2 listener) {
        sizeListener = listener;
    }

    public void m(c_3 listener) {
        visibilityListener = listener;
    }

    public Matrices e() {
        return matrices;
    }

    /** Set by the engine before each call it forwards. */
    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public boolean isPreview() {
        return preview;
    }

    public void onSurfaceCreated() {
        controller.initScene();
    }

    public void onSurfaceChanged(int width, int height) {
        this.width = width;
        this.height = height;
        updateMatrix();
        if (sizeListener != null) {
            sizeListener.d(width, height);
        }
    }

    public void onDrawFrame() {
        controller.updateScene();
        updateMatrix();
    }

    public void onVisibilityChanged(boolean visible) {
        if (visibilityListener != null) {
            visibilityListener.h(visible);
        }
    }

    public void onTouchEvent(MotionEvent event) {
        controller.onTouchEvent(event);
    }

    /** The short side of the viewport spans the frustum's short side at the near plane. */
    private void updateMatrix() {
        d_2.Camera cam = stage.g();
        Matrix.setLookAtM(view, 0, cam.a.x, cam.a.y, cam.a.z, cam.b.x, cam.b.y, cam.b.z, cam.c.x, cam.c.y, cam.c.z);
        float hx = cam.d.getShortSide() / 2, hy = hx;
        if (width > height && height > 0) {
            hx *= (float) width / height;
        } else if (height > width && width > 0) {
            hy *= (float) height / width;
        }
        Matrix.frustumM(projection, 0, -hx, hx, -hy, hy, cam.d.getNear(), cam.d.getFar());
        Matrix.multiplyMM(matrices.a, 0, projection, 0, view, 0);
    }
}
