/*
 * Robolectric tests of the launcher screen with interstitial loads made to fail. They cover its
 * buttons, banner and toolbar menu, the Skip button that finishes it, and the chain of intents
 * tried to set the live wallpaper before an error dialog is shown.
 */
package alpha.scorpion3d.livewallpaper;

import static alpha.scorpion3d.livewallpaper.AppTestSupport.findByText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetRemote();
        // No interstitial: every click takes the plain path (the ad path is AdsTest's).
        MobileAds.setLoadsFail(true);
        main = AppTestSupport.open(MainActivity.class);
    }

    @After
    public void tearDown() {
        // Restores successful loads so other test classes do not inherit the failing setting.
        MobileAds.setLoadsFail(false);
    }

    private CharSequence dialogTitle() {
        // Reads the title of the most recent dialog, so callers must first cause the dialog they
        // want to check.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }

    @Test
    public void opensWithToolbarButtonsAndBannerAndMenuWorks() {
        for (String text : new String[] {"Set wallpaper", "Settings", "More apps", "What's new", "Share",
                "Beetle 3D Live Wallpaper", "Skip"})
            assertTrue(text, findByText(main, text) instanceof Button && findByText(main, text).isShown());
        assertTrue(((ViewGroup) main.findViewById(R.id.mainActivityBanner)).getChildAt(0) instanceof AdView);

        Toolbar toolbar = main.findViewById(R.id.my_toolbar);
        // performIdentifierAction runs the menu item's handler and reports whether it was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_privacy, 0));
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(main.getString(R.string.privacy_url)), privacy.getData());
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_ads, 0));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals(main.getString(R.string.action_about_ads), dialogTitle());
        assertEquals(main.getString(R.string.about_ads_msg), shadowOf(about).getMessage());

        assertFalse(main.isFinishing());
        findByText(main, "Skip").performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void setWallpaperFallsBackToChooserThenNookThenErrorDialog() {
        View set = findByText(main, "Set wallpaper");
        // Intents are not yet checked here, so this first try is recorded even though nothing
        // answers it.
        set.performClick();
        Intent change = shadowOf(main).getNextStartedActivity();
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", change.getAction());
        // The extra carries this app's MyWallpaper component, as the platform action expects.
        assertEquals(new ComponentName(main, MyWallpaper.class),
                change.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));

        // From now on unresolved intents throw ActivityNotFoundException, which is what moves the
        // click on to the next fallback.
        shadowOf(main.getApplication()).checkActivities(true);
        for (String action : new String[] {"android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", "com.bn.nook.CHANGE_WALLPAPER"}) {
            String wallpaperApp = AppTestSupport.addWallpaperApp(main, action);
            set.performClick();
            assertEquals(action, shadowOf(main).getNextStartedActivity().getAction());
            // Removing the app again leaves the next action in the chain as the only one that
            // resolves.
            shadowOf(main.getPackageManager()).removeResolveInfosForIntent(new Intent(action), wallpaperApp);
        }
        set.performClick();
        // With nothing resolvable, no intent is recorded and the error dialog appears instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(main.getString(R.string.error_set_wallpaper_title), dialogTitle());
        // Only the wallpaper action has fallbacks; any other unresolved intent reaches the caller.
        assertThrows(ActivityNotFoundException.class, () -> main.startActivityWithAd(new Intent("com.example.NOTHING"), 0, null));
    }
}
