// Stand-in for the 3D engine library the wallpaper was built on: the wallpaper service base. Its engine forwards
// surface, visibility and touch calls to the shared renderer and runs frames on a Handler while visible.
// No GL context is made.
package min3d.wallpaper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import min3d.core.Renderer;

public abstract class WallpaperTemplate extends WallpaperService {
    /** Milliseconds between frames. */
    private static final long FRAME_MS = 33;

    public class WallpaperEngine extends Engine {
        private final Renderer renderer;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean visible, surface;
        private final Runnable frame = new Runnable() {
            @Override
            public void run() {
                tell();
                renderer.onDrawFrame();
                handler.postDelayed(this, FRAME_MS);
            }
        };

        public WallpaperEngine(Context context, Renderer renderer) {
            this.renderer = renderer;
        }

        /** Tells the renderer whether this engine is a preview. */
        private void tell() {
            boolean preview;
            try {
                preview = isPreview();
            } catch (NullPointerException e) {
                // not attached to the system (tests): no connection to read
                preview = false;
            }
            renderer.setPreview(preview);
        }

        private void schedule() {
            handler.removeCallbacks(frame);
            if (visible && surface) {
                handler.post(frame);
            }
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            setTouchEventsEnabled(true);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            surface = true;
            tell();
            renderer.onSurfaceCreated();
            schedule();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            tell();
            renderer.onSurfaceChanged(width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            surface = false;
            schedule();
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            tell();
            renderer.onVisibilityChanged(visible);
            schedule();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            tell();
            renderer.onTouchEvent(event);
            super.onTouchEvent(event);
        }

        @Override
        public void onDestroy() {
            visible = false;
            schedule();
            super.onDestroy();
        }
    }
}
