/*
 * Sends one ACTION_SEND text intent, wrapped in the system chooser, from the given activity; the
 * single shared instance holds no state.
 */
package alpha.scorpion3d.livewallpaper;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares the app's store link as plain text through the system chooser.
 */
public class ShareHelper {
    public static final ShareHelper INSTANCE = new ShareHelper();

    private ShareHelper() {
    }

    public void share(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The link is the string resource formatted with this app's own package name as its
        // argument.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.other_app_url_by_packageName, activity.getPackageName()));
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
