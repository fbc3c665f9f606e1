/*
 * Robolectric tests of the ad flow: the interstitial shown before a launcher target once the
 * application's ad budget is down to zero, its reload after a show or a failure, the banner and
 * native ad rows on each screen, and how the budget grows with recorded actions and restarts after
 * a quiet day. Each test resets the remote settings and lets ad loads succeed. Teardown restores
 * successful loads so a failing setting cannot leak into other test classes.
 */
package alpha.scorpion3d.livewallpaper;

import static alpha.scorpion3d.livewallpaper.AppTestSupport.field;
import static alpha.scorpion3d.livewallpaper.AppTestSupport.open;
import static alpha.scorpion3d.livewallpaper.AppTestSupport.findByText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceViewHolder;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import app.renderer.AndroidUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class AdsTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetRemote();
        MobileAds.setLoadsFail(false);
    }

    @After
    public void tearDown() {
        MobileAds.setLoadsFail(false);
    }

    /** Clicks the launcher button, checks the ad budget after it and returns the started intent. */
    private static Intent click(MainActivity main, String button, int budgetAfter) throws Exception {
        findByText(main, button).performClick();
        // The button text doubles as the assertion message, so a failure names the click that
        // caused it.
        assertEquals(button, budgetAfter, (int) field(main.getApplication(), "adBudget"));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void launcherButtonsShowTheInterstitialWhenTheBudgetAllows() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Runs the posted work, letting the first interstitial load finish before any click.
        AppTestSupport.idle();
        // Budget 1 blocks the first ad: the target opens at once and the loaded ad is kept.
        assertEquals(SettingsActivity.class.getName(), click(main, "Settings", 0).getComponent().getClassName());
        assertNotNull(field(main, "interstitialAd"));
        // Budget 0: the ad shows, is recorded (0 + 1) and the target opens once it closes.
        assertEquals(MoreFreeLWPActivity.class.getName(), click(main, "More apps", 1).getComponent().getClassName());
        assertNull(field(main, "interstitialAd"));
        AppTestSupport.idle();
        // After the show's record the budget is 1 again, so the ad is blocked, the target opens at
        // once and the reloaded ad is kept.
        assertEquals(WhatsNewActivity.class.getName(), click(main, "What's new", 0).getComponent().getClassName());
        assertNotNull(field(main, "interstitialAd"));
        // Loads fail from here on, but the kept ad still shows; this second recorded action adds
        // 3, giving 3.
        MobileAds.setLoadsFail(true);
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", click(main, "Set wallpaper", 3).getAction());
        // The reload that follows the show fails, so no ad is held.
        AppTestSupport.idle();
        assertNull(field(main, "interstitialAd"));
        // The failed load is retried on the next resume.
        MobileAds.setLoadsFail(false);
        controller.pause().resume();
        AppTestSupport.idle();
        assertNotNull(field(main, "interstitialAd"));
    }

    @Test
    public void setWallpaperAfterTheInterstitialStillFallsBack() throws Exception {
        MainActivity main = AppTestSupport.open(MainActivity.class);
        // From here on, starting an intent that no activity answers throws, which is what drives
        // the fallback to the error dialog.
        shadowOf(main.getApplication()).checkActivities(true);
        Intent change = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
        // Budget 1 blocks the first ad; the second call shows it and, with no picker, ends in the dialog.
        assertFalse(main.startActivityWithAd(change, 0, null));
        // Clears earlier dialogs, so the latest dialog checked below can only come from this call.
        ShadowAlertDialog.reset();
        assertTrue(main.startActivityWithAd(change, 0, null));
        // The show recorded one action, so the budget is back to 1.
        assertEquals(1, (int) field(main.getApplication(), "adBudget"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(main.getString(R.string.error_set_wallpaper_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // With a chooser on the device, the next ad ends in the chooser.
        AppTestSupport.idle();
        // The ad reloaded by idling is blocked by budget 1, and the budget drops to 0.
        assertFalse(main.startActivityWithAd(change, 0, null));
        AppTestSupport.addWallpaperApp(main, "android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
        assertTrue(main.startActivityWithAd(change, 0, null));
        // Only the chooser action resolves, so after the ad the CHANGE intent falls back to it.
        assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void anInterstitialThatExpiredWhileKeptStillOpensTheTargetAndIsReplaced() throws Exception {
        MainActivity main = open(MainActivity.class);
        // Budget 1 blocks the first ad, which is kept; two hours later it has expired and fails to show.
        assertEquals(SettingsActivity.class.getName(), click(main, "Settings", 0).getComponent().getClassName());
        // Two hours on the shadow clock are enough for the kept ad to count as expired when it is
        // shown.
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        // The budget stays 0: a show that fails records no action, and the target still opens.
        assertEquals(MoreFreeLWPActivity.class.getName(), click(main, "More apps", 0).getComponent().getClassName());
        // The expired ad is dropped at once, and a new one is loaded on the next idle.
        assertNull(field(main, "interstitialAd"));
        AppTestSupport.idle();
        assertNotNull(field(main, "interstitialAd"));
    }

    @Test
    public void adRowsShowTheLoadedAdAndStayHiddenWhenLoadsFail() throws Exception {
        // Both activities stay open because their native rows are checked after the banner loop.
        Activity more = open(MoreFreeLWPActivity.class), settings = open(SettingsActivity.class);
        for (Activity activity : new Activity[] {open(MainActivity.class), open(WhatsNewActivity.class), more, settings}) {
            List<AdView> banners = AndroidUtils.findChildrenOfType((ViewGroup) activity.getWindow().getDecorView(), AdView.class);
            // Exactly one banner per screen, filled with the loaded ad's text.
            assertEquals(1, banners.size());
            assertEquals("Ad", banners.get(0).getText().toString());
        }
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) ((SettingsActivity) settings)
                .getSupportFragmentManager().findFragmentById(R.id.prefFragment);
        // Bound to another holder, as a row scrolled back into view may be, the banner moves there.
        LinearLayout recycled = new LinearLayout(settings);
        // onBindViewHolder is called directly, outside the RecyclerView, to bind the row into the
        // new layout.
        fragment.findPreference("ad").onBindViewHolder(PreferenceViewHolder.createInstanceForTests(recycled));
        assertTrue(recycled.getChildAt(0) instanceof AdView);
        Object settingsRow = fragment.findPreference("other_wallpapers");
        // Each entry pairs the activity whose views are checked, the object that owns the bind
        // method, and that method's name, because the two screens bind native ads in different
        // places.
        Object[][] rows = {{more, more, "populateNativeAd"}, {settings, settingsRow, "bindNativeAd"}};
        for (Object[] row : rows) {
            Activity activity = (Activity) row[0];
            assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutNativeAppInstallAd).getVisibility());
            assertEquals("Sample ad", ((TextView) activity.findViewById(R.id.appinstall_headline)).getText().toString());
            assertEquals("Install", ((Button) activity.findViewById(R.id.appinstall_call_to_action)).getText().toString());
            RatingBar stars = activity.findViewById(R.id.appinstall_stars);
            assertEquals(View.VISIBLE, stars.getVisibility());
            assertEquals(4.5f, stars.getRating(), 0f);
            // The sample ad always has stars: an ad rated zero is bound as the load would bind it.
            Method bind = row[1].getClass().getDeclaredMethod((String) row[2], NativeAd.class, NativeAdView.class);
            bind.setAccessible(true);
            // A rating of 0.0 must hide the stars; INVISIBLE keeps their space in the layout.
            bind.invoke(row[1], new NativeAd("Unrated", "Open", null, 0.0), activity.findViewById(R.id.adNativeAdView));
            assertEquals(View.INVISIBLE, stars.getVisibility());
            assertEquals("Unrated", ((TextView) activity.findViewById(R.id.appinstall_headline)).getText().toString());
        }
        // With loads failing, newly opened screens keep the native row invisible instead of
        // showing an empty ad.
        MobileAds.setLoadsFail(true);
        for (Activity activity : new Activity[] {open(MoreFreeLWPActivity.class), open(SettingsActivity.class)})
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.linearLayoutNativeAppInstallAd).getVisibility());
    }

    @Test
    public void adBudgetGrowsByOneThreeThenSevenAndRestartsAfterADayWithoutActions() throws Exception {
        // Starting from budget 1, the actions add 1, 3, 7 and then 7 again: 1+1=2, 2+3=5, 5+7=12,
        // 12+7=19.
        MyApplication app = (MyApplication) AppTestSupport.app();
        for (int budget : new int[] {2, 5, 12, 19}) {
            app.recordAction();
            assertEquals(budget, (int) field(app, "adBudget"));
        }
        // Each blocked check takes one off, so 19 checks drain 19 to 0 and the twentieth check
        // shows.
        for (int i = 0; i < 19; i++) assertFalse(app.shouldShowAd());
        assertTrue(app.shouldShowAd());
        // At 0 the check keeps passing until an action is recorded.
        assertTrue(app.shouldShowAd());
        // This fifth action adds 7 and is the last one before the wait.
        app.recordAction();
        ShadowSystemClock.advanceBy(Duration.ofHours(24));
        // Exactly 24 hours is not enough; one millisecond more is, and the check then passes.
        assertFalse(app.shouldShowAd());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertTrue(app.shouldShowAd());
        // The counters start again: the next action adds 1.
        app.recordAction();
        assertEquals(1, (int) field(app, "adBudget"));
    }
}
