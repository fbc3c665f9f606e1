/*
 * Static helpers the Robolectric tests share. They drive the main looper, launch activities, find
 * views by their text, read and write private fields through reflection, reset static state that
 * outlives a single screen, register made-up wallpaper apps, and run a local HTTP server for
 * remote settings. Tests call the reset methods in setup so each test starts from the state a new
 * process would have.
 */
package alpha.scorpion3d.livewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.renderer.RemoteSettings;
import app.renderer.VersionInfo;
import app.renderer.WallpaperRenderer;
import scene.SceneFactory;

/** What the tests share: the looper, view lookups, private fields and the wallpaper's static state. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        // Runs every task already due on the main looper; posted work with a later time stays
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches an activity as its launcher would and runs what it posts. */
    public static <T extends Activity> T open(Class<T> type) {
        // setup() drives create, start, post-create, resume and visible, so the views are laid out
        // before idling.
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    /** Waits (running what is posted to the main looper) until the condition holds, for 10 s at most. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Uses the real clock, not the shadow one, because the work being waited for runs on other
        // threads.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError(what + " timed out");
            // The sleep gives those threads time, and idling runs what they posted back to the
            // main looper.
            Thread.sleep(10);
            idle();
        }
        // One more idle runs anything posted in the same moment the condition became true.
        idle();
    }

    /** Runs frames until the background thread has parsed the scene and the render thread loaded it. */
    public static void waitForScene() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Both flags are static and are written by the renderer's threads, so they are polled
        // rather than awaited.
        while (!WallpaperRenderer.sceneParsed || WallpaperRenderer.needsSceneReload) {
            if (System.currentTimeMillis() > end) throw new AssertionError("scene not loaded");
            // Each round moves the shadow clock on by 33 ms, so work scheduled on the main looper
            // fires.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            Thread.sleep(5);
        }
    }

    /** Forgets the process-wide wallpaper state, as a new process would start with. */
    public static void resetWallpaper() throws Exception {
        MyWallpaper.sharedEngine = null;
        WallpaperRenderer.sceneParsed = false;
        WallpaperRenderer.needsSceneReload = false;
        WallpaperRenderer.scene = null;
        WallpaperRenderer.cameraMode = -1;
        WallpaperRenderer.sensorType = 0;
        WallpaperRenderer.touchMode = -1;
        WallpaperRenderer.shakeEnabled = false;
        WallpaperRenderer.vibrateOnShake = false;
        WallpaperRenderer.sampleSize = 1;
        // These two fields are private, so they are written through reflection.
        setStatic(WallpaperRenderer.class, "surfaceVisible", false);
        setStatic(WallpaperRenderer.class, "previewSurfaceVisible", false);
        // The scene cache and the shared soil and skydome are cleared too, so the next scene is
        // built afresh.
        SceneFactory.clearCache();
        SceneFactory.soil = null;
        SceneFactory.skydome = null;
    }

    /** Forgets the loaded remote settings and version info, so the next screen loads them anew. */
    public static void resetRemote() throws Exception {
        // Nulling VersionInfo.instance makes its next getInstance create a new instance and start
        // a new load.
        setStatic(RemoteSettings.class, "instance", null);
        setStatic(VersionInfo.class, "instance", null);
    }

    /** Starts the settings server as the README does; the caller destroys it. */
    public static Process startSettingsServer() throws Exception {
        return startSettingsServer(new File("stubs/server"));
    }

    /** The same server, serving the files of another folder. */
    public static Process startSettingsServer(File directory) throws Exception {
        // python3's http.server serves the folder on port 8765, bound to loopback only. Its output
        // is discarded, so nothing needs to read it.
        Process server = new ProcessBuilder("python3", "-m", "http.server", "8765", "--bind", "127.0.0.1",
                "--directory", directory.getAbsolutePath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // The process starts before it listens, so the port is probed until a connection succeeds,
        // for 10 s at most.
        waitUntil("settings server", () -> {
            try (Socket socket = new Socket("localhost", 8765)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        return server;
    }

    /** Stops a server that startSettingsServer started, if any, and waits until it is gone. */
    public static void stop(Process server) throws InterruptedException {
        if (server != null) {
            server.destroy();
            // Waiting keeps the port from still being bound when the next test starts a server.
            server.waitFor();
        }
    }

    /** Makes a made-up wallpaper app's activity answer the action; returns its package, to remove it by. */
    public static String addWallpaperApp(Activity activity, String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.wallpapers";
        info.activityInfo.name = "com.example.wallpapers.Chooser";
        // Registers the app for this intent, so starting it no longer throws once checkActivities
        // is on.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
        return info.activityInfo.packageName;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (true) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                // The unchecked cast to T is only checked at the caller's assignment, where a
                // wrong type throws ClassCastException.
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
        // contentEquals compares characters, so styled text still matches plain text. The search
        // is depth-first and returns the first match in child order.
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
