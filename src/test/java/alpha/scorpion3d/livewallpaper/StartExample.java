/*
 * Runs the app's start under Robolectric as a walk-through that asserts nothing and only prints
 * text and saves images. It launches whatever activity the package manager names as the launcher
 * and screenshots it. It then clicks three of its buttons and screenshots each screen they start.
 * Next it builds the wallpaper engine by hand, calling its lifecycle methods in host order, and
 * lets the scene load plus five simulated seconds. Finally it prints the scorpions, the world's
 * objects and the camera, read by reflection from MyWallpaper.sharedEngine and the static
 * WallpaperRenderer fields.
 */
package alpha.scorpion3d.livewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import app.renderer.WallpaperRenderer;
import min3d.core.Scene;
import scene.Scorpion;

/**
 * The app's start under Robolectric: the launcher and the screens it opens, each saved as a PNG in
 * target/, then the wallpaper set and run for some seconds, with what its scene holds printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        // Both resets run before anything launches, so the run starts from the state these helpers
        // set rather than whatever an earlier test in the same JVM left behind.
        AppTestSupport.resetWallpaper();
        AppTestSupport.resetRemote();
        // The launcher class is looked up, not named, so the first screenshot always shows the
        // activity the manifest marks as launcher. If the package had no launcher entry, launch
        // would be null and the next line would throw.
        Intent launch = AppTestSupport.app().getPackageManager().getLaunchIntentForPackage(AppTestSupport.app().getPackageName());
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Idling runs pending main-looper work, such as layout, so the decor view has a real size
        // before it is drawn.
        AppTestSupport.idle();
        screenshot(main, "main");
        open(main, "Settings", "settings");
        open(main, "More apps", "more-apps");
        open(main, "What's new", "whats-new");

        // The engine is driven in the order a wallpaper host calls it: create, surface created,
        // surface changed to 1080x1920, then visible. Null holders are passed throughout.
        MyWallpaper service = Robolectric.setupService(MyWallpaper.class);
        MyWallpaper.WallpaperEngine engine = (MyWallpaper.WallpaperEngine) service.onCreateEngine();
        engine.onCreate(null);
        engine.onSurfaceCreated(null);
        engine.onSurfaceChanged(null, 0, 1080, 1920);
        engine.onVisibilityChanged(true);
        // Read before waitForScene, so this prints what the stage holds while still loading;
        // WallpaperTest finds a "preloadAnimation" object there.
        Scene stage = AppTestSupport.field(MyWallpaper.sharedEngine, "stage");
        System.out.println("On the stage while loading: " + names(stage.children()));
        AppTestSupport.waitForScene();
        // Advances the simulated main-looper clock by five seconds so the scorpions have walked or
        // animated before they are reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        List<Scorpion> scorpions = AppTestSupport.field(MyWallpaper.sharedEngine, "scorpions");
        System.out.println("Scorpions in the scene: " + scorpions.size());
        for (Scorpion s : scorpions) {
            // The dying check comes first, then active; anything neither is reported as playing an
            // animation.
            System.out.printf("  at (%.2f, %.2f) %s%n", s.getPosition().x, s.getPosition().y,
                    s.isDying() ? "dying" : s.isActive() ? "walking" : "playing an animation");
        }
        // WallpaperRenderer.scene is a static world object, separate from stage; once loading ends
        // it becomes one of stage's children.
        System.out.println("The world holds: " + names(WallpaperRenderer.scene.children()));
        System.out.printf("Camera mode %d at (%.2f, %.2f, %.2f) looking at (%.2f, %.2f, %.2f)%n", WallpaperRenderer.cameraMode,
                stage.camera().position.x, stage.camera().position.y, stage.camera().position.z, stage.camera().target.x, stage.camera().target.y, stage.camera().target.z);
        engine.onVisibilityChanged(false);
        engine.onDestroy();
    }

    /** The named objects among these (the scorpions' touch boxes have no name). */
    private static String names(List<min3d.core.Object3d> objects) {
        StringBuilder names = new StringBuilder();
        // Objects with a null name are skipped. Every name gets a trailing space, so no named
        // objects gives "".
        for (min3d.core.Object3d object : objects) if (object.getName() != null) names.append(object.getName()).append(' ');
        return names.toString();
    }

    /** Clicks the launcher's button with the given text and saves the screen that it opens. */
    private void open(Activity main, String button, String name) throws Exception {
        AppTestSupport.findByText(main, button).performClick();
        // Robolectric only records the intent the click started, so the next line builds that
        // screen itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        AppTestSupport.idle();
        screenshot(screen, name);
    }

    /**
     * Draws the decor view into an ARGB_8888 bitmap of its own size and writes it as PNG to
     * target/screen-<name>.png, relative to the working directory. createBitmap throws if the view
     * still has zero width or height, and FileOutputStream throws if target/ does not exist.
     */
    private void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen-" + name + ".png");
    }
}
