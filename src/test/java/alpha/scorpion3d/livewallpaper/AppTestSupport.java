package alpha.scorpion3d.livewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import app.renderer.WallpaperRenderer;

/** What the tests share: the looper, view lookups, private fields and the wallpaper's static state. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs frames until the background thread has parsed the scene and the render thread loaded it. */
    public static void waitForScene() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!WallpaperRenderer.sceneParsed || WallpaperRenderer.needsSceneReload) {
            if (System.currentTimeMillis() > end) throw new AssertionError("scene not loaded");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            Thread.sleep(5);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (true) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) throw e;
            }
        }
    }

    public static View findByText(Activity activity, String text) {
        View found = findByText(activity.getWindow().getDecorView(), text);
        if (found == null) throw new AssertionError("no view with text " + text);
        return found;
    }

    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
