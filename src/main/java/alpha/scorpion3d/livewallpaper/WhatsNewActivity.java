/*
 * Builds a what's-new screen that lists version notes around the running version, with an ad slot
 * and links to an announcement page and to the store. onCreate reads the current and last-seen
 * version numbers from the intent extras. It then clones the template title and summary views once
 * per version, newest first, fills them with localized text from VersionInfo and colours unseen
 * versions red. The update button goes after the newest entry when that entry is newer than the
 * running version; otherwise the current-version label goes after the current entry.
 * RemoteSettings decides which URL the announcement button opens.
 */
package alpha.scorpion3d.livewallpaper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.renderer.AndroidUtils;
import app.renderer.RemoteSettings;
import app.renderer.VersionInfo;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;
import java.util.regex.PatternSyntaxException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class WhatsNewActivity extends AppCompatActivity {

    private VersionInfo versionInfo;
    private FirebaseAnalytics analytics;
    private RemoteSettings remoteConfig;

    /**
     * The Context-taking overload is used below API 23, where the single-argument
     * setTextAppearance does not exist.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void setTextAppearanceCompat(TextView textView, int resid) {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
            textView.setTextAppearance(resid);
        else textView.setTextAppearance(this,resid);
    }
    /**
     * Opens the resource URL unless the remote setting enableAlternativeUrlWhatsNew equals "1" in
     * any case. In that case alternativeUrlWhatsNew is read, with the resource URL passed as its
     * default.
     */
    public void onClickWhatIsNew(View view) {
        String action = Intent.ACTION_VIEW;
        String secondaryUrl = remoteConfig.getSetting("enableAlternativeUrlWhatsNew", "0");
        String primaryUrl = getString(R.string.whats_is_new_url);
        String url = primaryUrl;
        if(secondaryUrl.equalsIgnoreCase("1")) {
            url = remoteConfig.getSetting("alternativeUrlWhatsNew", primaryUrl);
        }
        Intent intent = new Intent().setAction(action).setData(Uri.parse(url));
        startActivity(intent);
        Bundle params=new Bundle();
        params.putString("tag","WhatsNewActivity");
        analytics.logEvent("onClickWhatIsNew", params);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whats_new);
        remoteConfig = RemoteSettings.getInstance(getApplicationContext());
        versionInfo = VersionInfo.getInstance(getApplicationContext());
        Toolbar actionBar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(actionBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MyApplication app= (MyApplication)getApplication();
        analytics = FirebaseAnalytics.getInstance(this);
        Display display = ((WindowManager) getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics, available from API 17, includes the system bars in the height;
        // getMetrics does not.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1)display.getRealMetrics(outMetrics);
        else display.getMetrics(outMetrics);
        // Fall back to a banner when half the screen height is below 300dp.
        AdSize adSize = AdSize.MEDIUM_RECTANGLE;
        // For example, if pxToDp gives 640 dp, half is 320 and the medium rectangle stays; if it
        // gives 426 dp, half is 213 and a banner is used.
        int halfHeightDp=AndroidUtils.pxToDp(outMetrics.heightPixels, this)/2;
        if(halfHeightDp<300) adSize = AdSize.BANNER;
        AdView adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
        adView.setAdSize(adSize);

        LinearLayout bannerWrapper = (LinearLayout) findViewById(R.id.whatsNewActivityBanner);
        bannerWrapper.addView(adView);
        adView.loadAd(app.buildAdRequest());
        // Reserves the slot's full pixel height before the ad arrives, so the content below does
        // not jump when it loads.
        adView.setMinimumHeight(adSize.getHeightInPixels(this));
        Bundle extras =getIntent().getExtras();
        // Both stay 0 when the activity starts without extras, and Bundle.getInt also returns 0
        // for a missing key.
        int currentVersion=0, lastVersion=0;
        if(extras!=null) {
            currentVersion = extras.getInt("extraCurrentVersionInt");
            lastVersion = extras.getInt("extraLastVersionInt");
        }
        // Example: current 5, latest 7 and last seen 4 give newestVersion 7, oldestVersion 3 and
        // unseenCount 2. Entries 7 down to 3 are listed, and 7 and 6 are red.
        int newestVersion = Math.max(currentVersion, versionInfo.getLatestVersion());
        // oldestVersion reaches at most two versions below the current one and never goes below 0.
        // For current 1 it is 1 - 1 = 0, and for a negative current it is current - current = 0.
        int oldestVersion = currentVersion - Math.min(2, currentVersion);
        int unseenCount = newestVersion - Math.max(lastVersion, currentVersion);
        TextView versionCellTitle=(TextView)findViewById(R.id.versionTitle);
        String versionCellTitleText = "Bug fixed.";
        try {
            // The template title is expected in the form "label: text". The second ": "-separated
            // piece becomes the fallback title for versions with no localized one.
            versionCellTitleText = versionCellTitle.getText().toString().split(": ")[1];
        }catch (PatternSyntaxException ex) {
            // Syntax error in the regular expression
        }catch (NullPointerException ex) {
            // No title text to split
        }

        TextView versionCellDesc=(TextView)findViewById(R.id.versionSummary);
        TextView currentVersionCellTitle=(TextView)findViewById(R.id.WhatsNewCurrentVersion);
        Button updateBtn=(Button)findViewById(R.id.whatsNewUpdateButton);
        LinearLayout contentPrevNew=(LinearLayout)findViewById(R.id.whatsNewContent);
        boolean applyUpdaterUi=false;
        // The label and the update button are detached so the loop can re-insert each next to the
        // right entry. viewIndex starts at the last child's index, so new entries go in ahead of
        // that last child.
        contentPrevNew.removeView(currentVersionCellTitle);
        contentPrevNew.removeView(updateBtn);
        int viewIndex = contentPrevNew.getChildCount()-1;
        // One title and summary per version, newest first; versions newer than the last seen one are red.
        for(int i=newestVersion;i>=oldestVersion;--i) {
            int minor=i,major=1;
            if(i<0){
                minor=i+1;
                major=0;
            }
            TextView tvTitle = new TextView(getApplicationContext());
            setTextAppearanceCompat(tvTitle, android.R.style.TextAppearance_Medium);
            tvTitle.setTypeface(versionCellTitle.getTypeface());
            tvTitle.setLayoutParams(versionCellTitle.getLayoutParams());
            // For version 7 the title is "V1.7: " followed by the text under key "1.7_tit", or the
            // template title when that key has no text.
            tvTitle.setText(String.format(Locale.ENGLISH, "V%d.%d: %s",major,minor,
                    versionInfo.getLocalizedText(String.format(Locale.ENGLISH,"%d.%d_tit",major,minor), versionCellTitleText)));
            // Entries above newestVersion - unseenCount are red. When unseenCount is 0 or less, no
            // entry is red.
            if(i>newestVersion-unseenCount) tvTitle.setTextColor(Color.RED);
            else  tvTitle.setTextColor(versionCellTitle.getTextColors());
            tvTitle.setPadding(versionCellTitle.getPaddingLeft(), versionCellTitle.getPaddingTop(), versionCellTitle.getPaddingRight(), versionCellTitle.getPaddingBottom());
            contentPrevNew.addView(tvTitle,viewIndex++);
            // The button follows the newest title only when the newest version differs from the
            // running one. When they match, the current-version label goes there instead.
            if(i==newestVersion&&i!=currentVersion) {
                contentPrevNew.addView(updateBtn, viewIndex++);
            } else if(i==currentVersion){
                contentPrevNew.addView(currentVersionCellTitle, viewIndex++);
            }
            TextView tvDesc = new TextView(getApplicationContext());
            setTextAppearanceCompat(tvDesc, android.R.style.TextAppearance_Small);
            tvDesc.setTypeface(versionCellDesc.getTypeface());
            tvDesc.setLayoutParams(versionCellDesc.getLayoutParams());
            // The summary key follows the same pattern, for example "1.7_sum", and falls back to
            // the template summary text.
            tvDesc.setText(versionInfo.getLocalizedText(String.format(Locale.ENGLISH,"%d.%d_sum",major,minor), versionCellDesc.getText().toString()));
            tvDesc.setTextColor(versionCellDesc.getTextColors());
            tvDesc.setPadding(versionCellDesc.getPaddingLeft(), versionCellDesc.getPaddingTop(), versionCellDesc.getPaddingRight(), versionCellDesc.getPaddingBottom());
            contentPrevNew.addView(tvDesc,viewIndex++);
            // Set once any entry is added. The templates are removed only then, so when the range
            // is empty, for example when the latest and current versions are both negative, the
            // template title and summary stay visible.
            applyUpdaterUi = true;
        }
        if(applyUpdaterUi){
            contentPrevNew.removeView(versionCellTitle);
            contentPrevNew.removeView(versionCellDesc);
        }
    }
    @Override
    protected void onResume() {
        // Reports this screen's name to analytics each time it comes to the foreground.
        analytics.setCurrentScreen(this, "WhatsNewActivity", null);
        super.onResume();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Opens the store link from rate_url_free and logs the tap.
     */
    public void onUpdateClick(View view) {
        String rateUrl = getString(R.string.rate_url_free);
        Uri uri = Uri.parse(rateUrl);
        Intent intent = new Intent( Intent.ACTION_VIEW, uri);
        startActivity(intent);
        Bundle params=new Bundle();
        params.putString("tag","WhatsNewActivity");
        analytics.logEvent("onClickUpdate", params);
    }
}
