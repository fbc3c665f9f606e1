/*
 * Checks which settings source the launcher's buttons follow, and how lines of a served
 * app_settings file are read. With the server up, its values win; with it stopped, the bundled
 * values apply. open() resets the remote state, launches, waits until a given key is loaded,
 * clicks a button, and reports the URL opened or the activity class started. A TemporaryFolder
 * supplies the file the second test serves.
 */
package app.renderer;

import static alpha.scorpion3d.livewallpaper.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import alpha.scorpion3d.livewallpaper.AppTestSupport;
import alpha.scorpion3d.livewallpaper.MainActivity;
import alpha.scorpion3d.livewallpaper.MoreFreeLWPActivity;
import alpha.scorpion3d.livewallpaper.R;

/** Which settings file the launcher's switches follow, and how its lines are read. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Process server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetRemote();
    }

    @After
    public void stopServer() throws Exception {
        AppTestSupport.stop(server);
        // Nulling server means the @After call that follows a test's own stopServer() call passes
        // null instead of the stopped process.
        server = null;
    }

    /** Launches the launcher once the settings hold lastKey, taps the button and tells where it leads. */
    private static String open(String button, String lastKey) throws Exception {
        AppTestSupport.resetRemote();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting on lastKey, a key expected late in the file, keeps the click from racing the
        // settings load.
        AppTestSupport.waitUntil("loading the settings", () -> RemoteSettings.getInstance(app()).getSetting(lastKey, null) != null);
        AppTestSupport.findByText(main, button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // An intent with data is reported by its URL, one without by the class of the activity it
        // starts.
        return next.getData() != null ? next.getDataString() : next.getComponent().getClassName();
    }

    @Test
    public void serverValuesWinBundledWhenDown() throws Exception {
        server = AppTestSupport.startSettingsServer();
        assertEquals("https://example.com/more-alt", open("More apps", "alternativeUrlOpenAllApps"));
        // Stopping the server mid-test shows the fallback: More apps then opens
        // MoreFreeLWPActivity, while bundled keys such as alternativeUrlMoreFreeLWP stay set.
        stopServer();
        assertEquals(MoreFreeLWPActivity.class.getName(), open("More apps", "alternativeUrlOpenAllApps"));
        assertEquals("https://example.com/scorpion3d/more-free-live-wallpapers",
                RemoteSettings.getInstance(app()).getSetting("alternativeUrlMoreFreeLWP", null));
    }

    @Test
    public void lineParsing() throws Exception {
        File dir = folder.getRoot();
        // Cases in one file: a key given twice (1 then 0), an alternative URL enabled but empty,
        // and a value containing '=' after the first one. More apps then opens the bundled
        // more_free_lwp_url; the What's new URL keeps "a=b=c" whole, so only the first '=' splits
        // a line.
        Files.writeString(new File(dir, "app_settings").toPath(), "enableOfflineMoreFreeLWP=1\nenableOfflineMoreFreeLWP=0\n"
                + "enableAlternativeUrlMoreFreeLWP=1\nalternativeUrlMoreFreeLWP=\nenableOfflineTutorialWhatsNew=0\n"
                + "enableAlternativeUrlWhatsNew=1\nalternativeUrlWhatsNew=https://example.com/w?a=b=c\n");
        server = AppTestSupport.startSettingsServer(dir);
        assertEquals(app().getString(R.string.more_free_lwp_url), open("More apps", "alternativeUrlWhatsNew"));
        assertEquals("https://example.com/w?a=b=c", open("What's new", "alternativeUrlWhatsNew"));
    }
}
