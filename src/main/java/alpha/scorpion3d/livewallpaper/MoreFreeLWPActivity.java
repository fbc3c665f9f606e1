/*
 * Lists other wallpaper apps with install buttons, a banner ad and a native ad. onCreate sizes and
 * loads the banner as the home screen does and starts an AdLoader whose result populateNativeAd
 * copies into the NativeAdView; the native ad container stays invisible until an ad arrives.
 * onResume rechecks every InstallButton in appsList, so buttons for apps installed while the user
 * was away disappear. Clicks open an installed app or its store page and are logged to Firebase
 * Analytics.
 */
package alpha.scorpion3d.livewallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.renderer.AndroidUtils;
import app.renderer.RemoteSettings;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MoreFreeLWPActivity extends AppCompatActivity{
    private FirebaseAnalytics analytics;
    private RemoteSettings remoteConfig;
    private LinearLayout appsList;
    private AdView adView;

    /**
     * Each asset view is registered with the NativeAdView and filled from the ad, and setNativeAd
     * is called only after all assets are set.
     */
    private void populateNativeAd(NativeAd nativeAd,NativeAdView adView){
        // Set the ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

        // The icon can be null; the icon view then keeps whatever drawable it already had.
        if (nativeAd.getIcon()!=null)
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button)adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // A null or zero rating hides the stars with INVISIBLE, which keeps their space so the
        // layout does not shift.
        if (nativeAd.getStarRating()==null || nativeAd.getStarRating()==0)
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        else{
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_free_live_wallpapers);
        remoteConfig=RemoteSettings.getInstance(getApplicationContext());
        appsList=(LinearLayout)findViewById(R.id.appsList);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MyApplication app=(MyApplication) getApplication();
        analytics=FirebaseAnalytics.getInstance(this);
        Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getRealMetrics(outMetrics);
        AdSize adSize;
        // Same rule as on the home screen: the banner is used unless half the real screen height
        // from AndroidUtils.pxToDp is at least 300.
        if (( AndroidUtils.pxToDp(outMetrics.heightPixels,this)/2)<300)
            adSize=AdSize.BANNER;
        else
            adSize=AdSize.MEDIUM_RECTANGLE;
        adView=new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(adSize);
        LinearLayout banner_layout = (LinearLayout) findViewById(R.id.moreFreeLWPActivityBanner);
        banner_layout.addView(adView);
        AdRequest adRequest = app.buildAdRequest();
        adView.loadAd(adRequest);
        // Reserving the ad's height keeps the layout steady before the ad loads.
        adView.setMinimumHeight(adSize.getHeightInPixels(this));

        // Hidden until onNativeAdLoaded has filled the view, so the empty template is not shown.
        findViewById(R.id.linearLayoutNativeAppInstallAd).setVisibility(View.INVISIBLE);
        NativeAdView nativeAdView=(NativeAdView)findViewById(R.id.adNativeAdView);
        AdLoader.Builder builder = app.newAdLoader("ca-app-pub-0000000000000000/0000000000");
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                populateNativeAd(nativeAd,nativeAdView);
                findViewById(R.id.linearLayoutNativeAppInstallAd).setVisibility(View.VISIBLE);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("MoreFreeLWPActivity", "fallo la carga, error code: "+ loadAdError.toString());
                // A failed load keeps the container hidden.
                findViewById(R.id.linearLayoutNativeAppInstallAd).setVisibility(View.INVISIBLE);
            }
        });
        AdLoader adLoader= builder.build();
        adLoader.loadAd(app.buildAdRequest());
    }

    public void onOpenAll(View v){
        String mUrl=getString(R.string.open_all_apps_url);
        // Opens the full app list in a browser; the remote setting, default "0", can swap in an
        // alternative URL from the remote config.
        boolean enableAlternativeUrl= remoteConfig.getSetting("enableAlternativeUrlOpenAllApps", "0").equalsIgnoreCase("1");
        if (enableAlternativeUrl)
            mUrl= remoteConfig.getSetting("alternativeUrlOpenAllApps", mUrl);
        Intent intent=new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(mUrl));
        startActivity(intent);
        Bundle params=new Bundle();
        params.putString("tag",getClass().getSimpleName());
        analytics.logEvent("onOpenAll", params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adView.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports this screen name to analytics on every resume.
        analytics.setCurrentScreen( this,
                "MoreFreeLWPActivity",
                null /* class override */);
        // Rechecking on each resume covers apps installed from a store page while this screen was
        // in the background; refreshInstalledState only updates the flag, so updateVisibility
        // applies it at once.
        for (InstallButton installableButton : AndroidUtils.findChildrenOfType(appsList, InstallButton.class)) {
            installableButton.refreshInstalledState();
            installableButton.updateVisibility();
        }
    }

    public void openAppIntent(View view){
        // The view's tag must hold the package name as a String. Installed apps with a launcher
        // activity are launched; others open a store URL built from the package name.
        String packageName=(String)view.getTag();
        PackageManager packageManager=getPackageManager();
        boolean isAppInstalled=AndroidUtils.isPackageInstalled(packageName,packageManager);
        Intent intent=null;
        if (isAppInstalled){
            intent= packageManager.getLaunchIntentForPackage(packageName);
        }
        if (intent==null){
            String url=getString(R.string.other_app_url_by_packageName,(String)view.getTag());
            Uri uri=Uri.parse(url);
            intent=new Intent(Intent.ACTION_VIEW,uri);
        }
        startActivity(intent);
        Bundle params=new Bundle();
        params.putString("tag",getClass().getSimpleName());
        params.putString("package",packageName);
        params.putBoolean("wasInstalled",isAppInstalled);
        analytics.logEvent("onClickApp", params);
    }
}
