// Stand-in for the 3D engine library the wallpaper was built on: the scene controller base. Owns the scene and
// the renderer that calls back into it.
package glbase;

import android.content.Context;
import android.view.MotionEvent;

import min3d.core.Renderer;
import min3d.core.Scene;

public class BaseRenderer {
    /** Public: MyWallpaper hands it to each engine it creates. */
    public Renderer renderer;
    protected Scene stage;

    public BaseRenderer(Context context) {
        stage = new Scene();
        renderer = new Renderer(this, stage);
    }

    /** Called when a surface is created. */
    public void initScene() {
    }

    /** Called each frame. */
    public void updateScene() {
    }

    public void onTouchEvent(MotionEvent event) {
    }

    /** Whether the engine now calling is a preview. */
    public boolean isPreview() {
        return renderer.isPreview();
    }
}
