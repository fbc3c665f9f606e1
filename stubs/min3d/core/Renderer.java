// Stand-in for the 3D engine library the wallpaper was built on: the renderer. Drives the scene controller
// (init, per-frame update, touch) and keeps the camera's projection x view matrix current; draws nothing.
package min3d.core;

import android.opengl.Matrix;
import android.view.MotionEvent;

import glbase.BaseRenderer;

public class Renderer {
    /** Told the surface size. */
    public interface OnSurfaceChangedListener {
        void onSurfaceChanged(int w, int h);
    }

    /** Told the surface visibility. */
    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(boolean visible);
    }

    /** The camera's matrices: viewProjection = projection x view. */
    public static class Matrices {
        public final float[] viewProjection = new float[16];
    }

    private final BaseRenderer controller;
    private final Scene stage;
    private final Matrices matrices = new Matrices();
    private final float[] view = new float[16], projection = new float[16];
    private OnSurfaceChangedListener sizeListener;
    private OnVisibilityChangedListener visibilityListener;
    private int width, height;
    private boolean preview;

    public Renderer(BaseRenderer controller, Scene stage) {
        this.controller = controller;
        this.stage = stage;
        updateMatrix();
    }

    public void setOnSurfaceChangedListener(OnSurfaceChangedListener listener) {
        sizeListener = listener;
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        visibilityListener = listener;
    }

    public Matrices matrices() {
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
            sizeListener.onSurfaceChanged(width, height);
        }
    }

    public void onDrawFrame() {
        controller.updateScene();
        updateMatrix();
    }

    public void onVisibilityChanged(boolean visible) {
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visible);
        }
    }

    public void onTouchEvent(MotionEvent event) {
        controller.onTouchEvent(event);
    }

    /** The short side of the viewport spans the frustum's short side at the near plane. */
    private void updateMatrix() {
        Scene.Camera cam = stage.camera();
        Matrix.setLookAtM(view, 0, cam.position.x, cam.position.y, cam.position.z, cam.target.x, cam.target.y, cam.target.z, cam.upAxis.x, cam.upAxis.y, cam.upAxis.z);
        float hx = cam.frustum.getShortSide() / 2, hy = hx;
        if (width > height && height > 0) {
            hx *= (float) width / height;
        } else if (height > width && width > 0) {
            hy *= (float) height / width;
        }
        Matrix.frustumM(projection, 0, -hx, hx, -hy, hy, cam.frustum.getNear(), cam.frustum.getFar());
        Matrix.multiplyMM(matrices.viewProjection, 0, projection, 0, view, 0);
    }
}
