/*
 * Checks the launcher's version handling: the first-run dialog and what each of its buttons stores
 * in preferences, and the what's-new badge, including its rise when the settings server reports a
 * newer version. It also checks the share intent and how the minor version is taken from
 * versionName. setUp resets the remote state before every test. launch() blocks until both the
 * version info and the remote settings have loaded, so assertions do not race the background load.
 * tearDown passes server to AppTestSupport.stop after each test; it stays null in tests that start
 * no server.
 */
package alpha.scorpion3d.livewallpaper;

import static alpha.scorpion3d.livewallpaper.AppTestSupport.app;
import static alpha.scorpion3d.livewallpaper.AppTestSupport.findByText;
import static alpha.scorpion3d.livewallpaper.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.renderer.RemoteSettings;
import app.renderer.VersionInfo;

/** The launcher's "installed" dialog, the what's-new badge and sharing. */
@RunWith(RobolectricTestRunner.class)
public class VersionTest {
    private Process server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetRemote();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop(server);
    }

    /** Launches the launcher and waits until the version info and the settings are loaded. */
    static MainActivity launch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both must hold: a non-zero latest version and the alternativeUrlOpenAllApps key present,
        // so the version info and the settings have each loaded.
        AppTestSupport.waitUntil("loading the settings", () -> VersionInfo.getInstance(app()).getLatestVersion() != 0
                && RemoteSettings.getInstance(app()).getSetting("alternativeUrlOpenAllApps", null) != null);
        return main;
    }

    private static String badge(MainActivity main) {
        TextView badge = main.findViewById(R.id.textOne);
        // One string covers visibility and count: a visible badge gives its text, e.g. "1", and a
        // hidden one gives "hidden " plus its text, e.g. "hidden 0".
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "hidden " + badge.getText();
    }

    private static void click(int button) {
        // Idles after the click so work the button posts to the main looper, such as starting an
        // activity, has run before the test inspects it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void firstRunDialogAndBadge() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        MainActivity main = launch();
        // The title carries versionName "1.9" verbatim.
        assertEquals("Scorpion 3D (v1.9). Installed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("1", badge(main));
        click(AlertDialog.BUTTON_POSITIVE);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WhatsNewActivity.class.getName(), next.getComponent().getClassName());
        // The positive button opens the what's-new screen with extraLastVersionInt -1. It stores
        // last_version "1.9" and last_version_int 9 and hides the badge.
        assertEquals(-1, next.getIntExtra("extraLastVersionInt", 0));
        assertEquals("1.9 9 hidden 0", prefs.getString("last_version", "") + " " + prefs.getInt("last_version_int", 0) + " " + badge(main));
        // A fresh launch reads the stored values and keeps the badge hidden.
        assertEquals("hidden 0", badge(launch()));

        // Clearing preferences replays the first run; this time the negative button stores
        // last_version but not last_version_int.
        prefs.edit().clear().commit();
        launch();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("1.9", prefs.getString("last_version", ""));
        assertFalse(prefs.contains("last_version_int"));
        main = launch();
        // Only two dialogs were ever shown, the two first runs, so last_version alone stops the
        // dialog. The missing last_version_int still leaves the badge at "1" until What's new is
        // tapped.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals("1", badge(main));
        findByText(main, "What's new").performClick();
        assertEquals("hidden 0", badge(main));
    }

    @Test
    public void badgeFollowsNewerRemoteVersion() throws Exception {
        // Preferences state 1.9 (minor 9) as already seen; the server's latest version is 10, as
        // the last assertion checks.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("last_version", "1.9").putInt("last_version_int", 9).commit();
        server = AppTestSupport.startSettingsServer();
        AppTestSupport.resetRemote();
        // Built only through create and start, and the badge is read at once, before the loaded
        // value can have raised it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().get();
        assertEquals("hidden 0", badge(main));
        AppTestSupport.waitUntil("refreshing the badge", () -> badge(main).equals("1"));
        assertEquals(10, VersionInfo.getInstance(app()).getLatestVersion());
    }

    @Test
    public void shareSendsStoreLink() throws Exception {
        MainActivity main = launch();
        findByText(main, "Share").performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Action, inner action and MIME type are joined so a single assertion checks the chooser
        // wraps a text/plain SEND intent.
        assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND + " text/plain", chooser.getAction() + " " + send.getAction() + " " + send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=alpha.scorpion3d.livewallpaper", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void minorVersionFromVersionName() throws Exception {
        // Expected minors: "2.15.1" gives 15 from its second part; "3" has no second part, "1.x"
        // is not numeric and null has no text, so each gives 0.
        String[] names = {"2.15.1", "3", "1.x", null};
        int[] minors = {15, 0, 0, 0};
        for (int i = 0; i < names.length; i++) {
            // Rewrites the versionName in Robolectric's package info before each launch, so each
            // launch sees a different name.
            shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = names[i];
            MainActivity main = launch();
            findByText(main, "What's new").performClick();
            // names[i] is the failure message. The default of -9 keeps a missing extra distinct
            // from a parsed 0.
            assertEquals(names[i], minors[i], shadowOf(main).getNextStartedActivity().getIntExtra("extraCurrentVersionInt", -9));
        }
        // The title keeps "1.x" verbatim although its minor parsed as 0. This expects the latest
        // dialog to be the one from the "1.x" launch, not from the final null one.
        assertEquals("Scorpion 3D (v1.x). Installed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
