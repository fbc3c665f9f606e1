/*
 * Home screen of the wallpaper app: it shows a banner ad, preloads an interstitial, and routes
 * each button to another activity, a browser URL or the live-wallpaper picker. Navigation that
 * should carry an ad goes through startActivityWithAd, which shows a loaded interstitial first and
 * then calls startActivityWithFallback. A "what's new" badge compares the highest known minor
 * version, from the installed version name and VersionInfo, with the value saved in shared
 * preferences; onClickWhatIsNew saves that value and clears the badge. RemoteSettings values
 * choose between in-app screens and configurable URLs, and each click is logged to Firebase
 * Analytics.
 */
package alpha.scorpion3d.livewallpaper;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.renderer.AndroidUtils;
import app.renderer.RemoteSettings;
import app.renderer.VersionInfo;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Observable;
import java.util.Observer;
import java.util.regex.PatternSyntaxException;

public class MainActivity extends AppCompatActivity implements Observer {
    private AdView adView;
    private String versionName = null;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Set when the last interstitial load failed; onResume then starts a new load.
     */
    private boolean interstitialLoadFailed;
    /**
     * Second dot-separated field of versionName, or 0 when it can't be parsed; for "1.7.2" it is
     * 7.
     */
    private int currentMinorVersion;
    private int latestVersion;
    /**
     * Static, so it is shared by all instances; it is assigned in onCreate and read by
     * updateWhatsNewBadge, which runs from onResume after onCreate.
     */
    private static SharedPreferences prefs;
    /**
     * Null until a load succeeds, and null again after each ad is dismissed or fails to show.
     */
    private InterstitialAd interstitialAd;
    private VersionInfo versionNotifier;
    private MyApplication app;
    private FirebaseAnalytics analytics;
    private RemoteSettings remoteConfig;

    /**
     * Only the live-wallpaper change action gets fallbacks when no activity handles it: first the
     * generic chooser action, then a third wallpaper action started without a result, then an
     * error dialog. Any other unhandled intent rethrows the exception to the caller.
     */
    private void startActivityWithFallback(Intent intent, int requestCode, @Nullable Bundle options) {
        try {
            startActivityForResult(intent, requestCode, options);
        }catch (ActivityNotFoundException e){
            String action=intent.getAction();
            if (action!=null&&action.equals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER")){
                try {
                    // The fallback intents are new, so the wallpaper component extra and the
                    // options bundle are not passed on.
                    intent = new Intent();
                    intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
                    startActivityForResult(intent, requestCode);
                }catch(ActivityNotFoundException e2){
                    try{
                        intent = new Intent();
                        intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
                        startActivity(intent);
                    }catch(ActivityNotFoundException e3){
                        showWallpaperErrorDialog();
                    }
                }
            }else{
                throw e;
            }
        }
    }
    private void showAdsInfoDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // The OK button only closes the dialog.
        DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        alertDialogBuilder.setTitle(R.string.action_about_ads)
                .setMessage(R.string.about_ads_msg)
                .setPositiveButton(android.R.string.ok,listener).show();
    }
    private void showWallpaperErrorDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.error_set_wallpaper_title)
                .setMessage(R.string.error_set_wallpaper_msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Shows how many minor versions are unseen. With latestVersion 5 and a saved value of 3 the
     * badge reads 2; with no saved value (default 0) the difference equals latestVersion and is
     * shown as 1 instead.
     */
    private void updateWhatsNewBadge() {
        latestVersion= Math.max(currentMinorVersion,versionNotifier.getLatestVersion());
        Button button=(Button) findViewById(R.id.whatsNewButton);
        TextView badgeView=(TextView) findViewById(R.id.textOne);
        if (prefs.getInt("last_version_int", 0)<latestVersion) {
            button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_notifications_active_white_48dp, 0, 0);
            int whatsNewContent=latestVersion-prefs.getInt("last_version_int",0);
            if (whatsNewContent==latestVersion)
                whatsNewContent=1;
            badgeView.setText(String.valueOf(whatsNewContent));
            // Two-digit counts get 3 dp of extra left padding.
            if (whatsNewContent>=10)
                badgeView.setPadding(AndroidUtils.dpToPx(3,this),0,0,0);
            badgeView.setVisibility(View.VISIBLE);
        } else {
            // Keeping "0" as text lets onClickWhatIsNew read a number from the badge even while it
            // is hidden.
            badgeView.setText("0");
            badgeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The result arrives later in one of the two callbacks; until onAdLoaded runs,
     * startActivityWithAd takes the no-ad path.
     */
    private void loadInterstitialAd(){
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000",app.buildAdRequest(), new InterstitialAdLoadCallback(){
            @Override
            public void onAdLoaded(@androidx.annotation.NonNull InterstitialAd interstitialAd) {
                // The interstitialAd reference will be null until
                // an ad is loaded.
                MainActivity.this.interstitialAd=interstitialAd;
                MainActivity.this.interstitialLoadFailed=false;
            }
            @Override
            public void onAdFailedToLoad(@androidx.annotation.NonNull LoadAdError loadAdError) {
                // Retried on the next onResume.
                MainActivity.this.interstitialLoadFailed=true;
            }
        });
    }

    /**
     * When ads are allowed and one is loaded, the ad is shown first and the target starts only
     * after it is dismissed, or at once if it fails to show, through startActivityWithFallback like
     * the no-ad path.
     * Returns whether the ad path was taken.
     */
    public boolean startActivityWithAd(Intent intent, int requestCode, @Nullable Bundle options){
        // No ad is shown when app.shouldShowAd() returns false or no interstitial has loaded yet.
        boolean isAdLoaded=app.shouldShowAd()&&this.interstitialAd!=null;
        if (isAdLoaded){
            // The callback captures intent, requestCode and options, so the target activity starts
            // only once the ad closes or fails to show.
            this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    // Set the ad reference to null so you don't show the ad a second time.
                    MainActivity.this.interstitialAd = null;
                    loadInterstitialAd();
                    startActivityWithFallback(intent,requestCode,options);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@androidx.annotation.NonNull AdError adError) {
                    // An ad that can't show (it expired, say) is dropped and replaced the same way.
                    onAdDismissedFullScreenContent();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    super.onAdShowedFullScreenContent();
                    // app.recordAction() is called each time an interstitial is actually shown.
                    app.recordAction();
                }
            });
            this.interstitialAd.show(this);
        }else{
            startActivityWithFallback(intent,requestCode,options);
        }
        return isAdLoaded;
    }

    public void onClickMoreLWP(View view){
        // The remote setting defaults to "1", so the in-app list opens unless the remote config
        // switches it off; a browser then opens the URL from resources or, when enabled, the
        // alternative URL from the remote config.
        boolean openOffline= remoteConfig.getSetting("enableOfflineMoreFreeLWP", "1").equalsIgnoreCase("1");
        if (!openOffline){
            String mUrl=getString(R.string.more_free_lwp_url);
            boolean enableAlternativeUrl= remoteConfig.getSetting("enableAlternativeUrlMoreFreeLWP", "0").equalsIgnoreCase("1");
            if (enableAlternativeUrl)
                mUrl= remoteConfig.getSetting("alternativeUrlMoreFreeLWP", mUrl);
            Intent intent=new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(mUrl));
            startActivity(intent);
        }else
            startActivityWithAd(new Intent(MainActivity.this,MoreFreeLWPActivity.class),0,null);

        Bundle params=new Bundle();
        params.putString("tag",getClass().getSimpleName());
        params.putBoolean("openOffline",openOffline);
        analytics.logEvent("onClickMoreLWP", params);
    }

    public void onClickSetWallpaper(View view){
        Intent intent = new Intent();
        intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
        // The extra names this app's wallpaper service so the system picker can preselect it; when
        // the class reports no package, the plain picker intent is sent.
        if (MyWallpaper.class.getPackage()!=null){
            String pkg = MyWallpaper.class.getPackage().getName();
            String cls = MyWallpaper.class.getCanonicalName();
            ComponentName wallpaperComponentName= new ComponentName(pkg, cls);
            intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",wallpaperComponentName);
        }
        // Analytics are logged right after this call returns, while an interstitial may still be
        // on screen.
        startActivityWithAd(intent,0,null);
        Bundle params=new Bundle();
        params.putString("tag",getClass().getSimpleName());
        analytics.logEvent("onClickSetWallpaper", params);
    }

    public void onClickSettings(View view){
        startActivityWithAd(new Intent(MainActivity.this,SettingsActivity.class),0,null);
        Bundle params=new Bundle();
        params.putString("tag",getClass().getSimpleName());
        analytics.logEvent("onClickSettings", params);
    }

    public void onClickShare(View view){
        ShareHelper.INSTANCE.share(this);
        Bundle params=new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "app");
        params.putString(FirebaseAnalytics.Param.ITEM_ID,  this.getPackageName());
        params.putString("tag",getClass().getSimpleName());
        analytics.logEvent("share", params);
    }

    public void onClickSkip(View view){
        // Skip just closes the home screen.
        finish();
        Bundle params=new Bundle();
        params.putString("tag",getClass().getSimpleName());
        analytics.logEvent("onClickSkip", params);
    }

    public void onClickWhatIsNew(View view){
        // Same choice as in onClickMoreLWP, default offline, between WhatsNewActivity and a
        // browser URL. The activity receives the current minor version and the last saved one, or
        // -1 if none is saved.
        boolean openOffline= remoteConfig.getSetting("enableOfflineTutorialWhatsNew", "1").equalsIgnoreCase("1");
        if (!openOffline){
            String mUrl=getString(R.string.whats_is_new_url);
            boolean enableAlternativeUrl= remoteConfig.getSetting("enableAlternativeUrlWhatsNew", "0").equalsIgnoreCase("1");
            if (enableAlternativeUrl)
                mUrl= remoteConfig.getSetting("alternativeUrlWhatsNew", mUrl);
            Intent intent=new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(mUrl));
            startActivity(intent);
        }else{
            startActivityWithAd(new Intent(MainActivity.this,WhatsNewActivity.class).
                    putExtra("extraCurrentVersionInt",currentMinorVersion).
                    putExtra("extraLastVersionInt",prefs.getInt("last_version_int",-1)),0,null);
        }

        // The badge count is read before it is reset so analytics can report how many versions
        // were unseen; text that isn't a number leaves it at 0.
        TextView badgeView=(TextView) findViewById(R.id.textOne);
        int changesView=0;
        try {
            changesView=Integer.valueOf(badgeView.getText().toString());
        }catch (Exception e) {
        }

        latestVersion=Math.max(currentMinorVersion,versionNotifier.getLatestVersion());
        // Saving latestVersion makes updateWhatsNewBadge hide the badge until VersionInfo reports
        // a higher version.
        prefsEditor.putInt("last_version_int",latestVersion);
        Button button=(Button) findViewById(R.id.whatsNewButton);
        button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_notifications_white_48dp, 0, 0);
        badgeView.setVisibility(View.INVISIBLE);
        badgeView.setText("0");
        String versionNameLocal =versionName;
        // last_version also marks the install dialog in onCreate as handled for this version.
        if (versionNameLocal!=null&&versionNameLocal!="") {
            prefsEditor.putString("last_version",versionNameLocal);
        }
        // commit writes synchronously, so both values are stored before the method returns.
        prefsEditor.commit();
        Bundle params=new Bundle();
        params.putString("tag",getClass().getSimpleName());
        params.putBoolean("openOffline",openOffline);
        params.putInt("changes",changesView);
        analytics.logEvent("onClickWhatIsNew", params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        remoteConfig=RemoteSettings.getInstance(getApplicationContext());
        // getInstance is given this activity; update() receives the returned instance's
        // notifications, and onDestroy removes this activity as its observer.
        versionNotifier=VersionInfo.getInstance(getApplicationContext(),this);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        app=((MyApplication) getApplication());
        analytics=FirebaseAnalytics.getInstance(this);
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        try {
            // Any parsing failure, including a null versionName after a failed package lookup,
            // leaves the minor version at 0: "1.7.2" gives 7, while "1" has no second field and
            // gives 0.
            currentMinorVersion =Integer.valueOf(versionName.split("\\.")[1]);
        }
        catch (ClassCastException | NumberFormatException | NullPointerException | PatternSyntaxException | ArrayIndexOutOfBoundsException e){
            currentMinorVersion =0;
        }
        Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getRealMetrics(outMetrics);
        AdSize adSize;
        // The medium rectangle is used only when half the real screen height, as given by
        // AndroidUtils.pxToDp, is at least 300: if pxToDp returns 640, half is 320 and the larger
        // ad is chosen; for 560, half is 280 and the banner is used.
        if ((AndroidUtils.pxToDp(outMetrics.heightPixels, this)/2)<300)
            adSize=AdSize.BANNER;
        else
            adSize=AdSize.MEDIUM_RECTANGLE;
        adView=new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(adSize);
        LinearLayout main_layout = (LinearLayout) findViewById(R.id.mainActivityBanner);
        main_layout.addView(adView);
        AdRequest adRequest=app.buildAdRequest();
        adView.loadAd(adRequest);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor=prefs.edit();

        // The first interstitial load starts here; failures are retried in onResume.
        interstitialLoadFailed=false;
        loadInterstitialAd();
        // Show the "what's new" dialog once per installed version.
        if (!prefs.getString("last_version","").equals(versionName)) {
            // Both buttons save last_version, OK through onClickWhatIsNew; closing the dialog any
            // other way saves nothing, so it appears again on the next onCreate.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            onClickWhatIsNew(null);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            String versionNameLocal = versionName;
                            if (versionNameLocal!=null&&versionNameLocal!="") {
                                prefsEditor.putString("last_version",versionNameLocal);
                                prefsEditor.commit();
                            }
                            break;
                    }
                }
            };

            String versionNameLocal = versionName;
            // Without a version name the title shows "1.x".
            String newVersionName = (versionNameLocal == null || versionNameLocal == "") ? "1.x" : versionNameLocal;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getResources().getString(R.string.app_title) + " (v" + newVersionName + "). " + getResources().getString(R.string.installed_dialog_message))
                    .setMessage(R.string.discover_new_in_version)
                    .setPositiveButton(android.R.string.ok, listener).setNegativeButton(R.string.skip, listener).show();
        }
        //Initialize Admob SDK
        MobileAds.initialize(this);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the banner created in onCreate.
        adView.destroy();
        //Release memory (Observable).
        versionNotifier.deleteObserver(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_privacy) {
            startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.privacy_url))));
            return true;
        } else if (id == R.id.action_ads) {
            showAdsInfoDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Only a failed load is retried; a pending or already loaded interstitial is left alone.
        if (interstitialLoadFailed)
            loadInterstitialAd();
        // Refreshing here updates the badge after returning from WhatsNewActivity or any other
        // screen.
        updateWhatsNewBadge();
        super.onResume();
    }

    public void openAppIntent(View view){
        // The view's tag must hold the target package name as a String. An installed app without a
        // launcher activity gets its store page too.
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

    @Override
    public void update(final Observable o, final Object arg) {
        // Notifications can come from any thread, so the badge update is posted to the main
        // looper, where views may be changed.
        if (o instanceof VersionInfo) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post( new Runnable() {
                @Override
                public void run() {
                    updateWhatsNewBadge();
                }
            });
        }
    }
}
