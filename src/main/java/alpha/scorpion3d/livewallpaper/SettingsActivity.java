/*
 * Hosts the settings screen. It puts a SettingsFragment into the layout, sets up a toolbar whose
 * Up button closes the activity, and handles taps on views whose tag names another app's package.
 * Such a tap launches that app when it is installed and has a launch intent, or otherwise opens a
 * store page, and then logs an analytics event.
 */
package alpha.scorpion3d.livewallpaper;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.renderer.AndroidUtils;
import app.renderer.SettingsFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SettingsActivity extends AppCompatActivity {
    private FirebaseAnalytics analytics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        // Only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and replacing it again would discard that restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.prefFragment, new SettingsFragment())
                    .commit();
        }
        Toolbar actionBar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(actionBar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);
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
     * Called from the layout with the tapped view, whose tag must be a package name String.
     */
    public void openAppIntent(View view) {
        String packageNameToOpen = (String)view.getTag();
        Intent intent = null;
        PackageManager pm = getPackageManager();
        boolean installed=AndroidUtils.isPackageInstalled((String) view.getTag(), pm);
        if(installed){
            intent = pm.getLaunchIntentForPackage(packageNameToOpen);
        }
        if (intent == null) {
            // When the app is not installed, or has no launcher activity, open the store page
            // built from the string resource and the package name.
            Uri uri = Uri.parse(getString(R.string.other_app_url_by_packageName, (String)view.getTag()));
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        startActivity(intent);
        Bundle params=new Bundle();
        params.putString("tag","SettingsActivity");
        params.putString("package",packageNameToOpen);
        // wasInstalled records whether the package was found, even when it had no launch intent
        // and the store page was opened instead.
        params.putBoolean("wasInstalled",installed);
        analytics.logEvent("onClickApp", params);
    }
}
