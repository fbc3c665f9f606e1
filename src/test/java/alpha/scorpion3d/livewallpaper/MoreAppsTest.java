/*
 * Robolectric tests of the other-apps list and rows. Install buttons hide once a package has a
 * launcher activity, and the rows on three screens open the installed app or else its store page.
 * A further test fixes the order in which findChildrenOfType returns its matches. Installs are
 * registered in the shadow package manager, so the screens see them as they would see store
 * installs.
 */
package alpha.scorpion3d.livewallpaper;

import static alpha.scorpion3d.livewallpaper.AppTestSupport.findByText;
import static alpha.scorpion3d.livewallpaper.AppTestSupport.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.List;

import app.renderer.AndroidUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class MoreAppsTest {
    private static final String BEETLE = "com.example.beetle3d.livewallpaper", SPIDER = "com.example.spider3d.livewallpaper";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetRemote();
    }

    /** Installs the package with a launcher activity, as a store install leaves it. */
    private static void install(String pkg) {
        ShadowPackageManager pm = shadowOf(AppTestSupport.app().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER filter is what makes the app launchable; a bare package is not, as
        // the row test shows.
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void installButtonsHideForInstalledAppsAndOpenAllOpensItsUrl() {
        install(BEETLE);
        ActivityController<MoreFreeLWPActivity> controller = Robolectric.buildActivity(MoreFreeLWPActivity.class).setup();
        MoreFreeLWPActivity more = controller.get();
        AppTestSupport.idle();
        List<InstallButton> buttons = AndroidUtils.findChildrenOfType(more.findViewById(R.id.appsList), InstallButton.class);
        assertEquals(2, buttons.size());
        // The first button belongs to the installed app and is GONE, so it takes no space; the
        // second stays visible.
        assertEquals(View.GONE, buttons.get(0).getVisibility());
        assertEquals(View.VISIBLE, buttons.get(1).getVisibility());
        install(SPIDER);
        // The buttons are checked again on resume, so the second one hides after SPIDER is
        // installed.
        controller.pause().resume();
        assertEquals(View.GONE, buttons.get(1).getVisibility());

        findByText(more, "Open all").performClick();
        Intent all = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, all.getAction());
        assertEquals(Uri.parse(more.getString(R.string.open_all_apps_url)), all.getData());
    }

    @Test
    public void appRowsOpenTheInstalledAppElseItsStorePage() {
        // All three screens are opened first, and the shared package manager is then changed under
        // them.
        Activity main = open(MainActivity.class), settings = open(SettingsActivity.class), more = open(MoreFreeLWPActivity.class);
        String title = main.getString(R.string.other_app_title);
        // On the more-apps screen the title is a child of the clickable row, so its parent is
        // clicked instead.
        View[] rows = {findByText(main, title), findByText(settings, title), (View) findByText(more, title).getParent()};
        for (boolean installedWithoutLauncher : new boolean[] {false, true}) {
            // A wallpaper app often has no launcher activity: it too gets its store page.
            if (installedWithoutLauncher) shadowOf(main.getPackageManager()).addPackage(BEETLE);
            for (View row : rows) {
                row.performClick();
                // Intents started from any of the screens are read through main's shadow, because
                // Robolectric keeps one started-intent queue for the process.
                Intent store = shadowOf(main).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, store.getAction());
                // The store URL is built from the package id, both when the app is not installed
                // and when it has no launcher.
                assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + BEETLE), store.getData());
            }
        }
        install(BEETLE);
        for (View row : rows) {
            row.performClick();
            // Once the app is launchable, each row starts its launcher component directly.
            assertEquals(new ComponentName(BEETLE, BEETLE + ".Main"), shadowOf(main).getNextStartedActivity().getComponent());
        }
    }

    @Test
    public void findChildrenOfTypePutsNestedMatchesFirstAndSkipsTheRoot() {
        Context c = AppTestSupport.app();
        FrameLayout root = new FrameLayout(c), outer = new FrameLayout(c), inner = new FrameLayout(c);
        TextView first = new TextView(c), second = new TextView(c);
        // Outer holds inner and first, and root holds outer and second, so the tree is
        // root(outer(inner, first), second).
        outer.addView(inner);
        outer.addView(first);
        root.addView(outer);
        root.addView(second);
        // Inner comes before outer because a group's matches are added before the group itself,
        // and root is never added.
        assertEquals(Arrays.asList(inner, outer), AndroidUtils.findChildrenOfType(root, FrameLayout.class));
        // Leaves keep tree order: first, found inside outer, comes before second.
        assertEquals(Arrays.asList(first, second), AndroidUtils.findChildrenOfType(root, TextView.class));
    }
}
