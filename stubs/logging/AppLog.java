// Stand-in for the 3D engine library the wallpaper was built on: app log, to android.util.Log.
package logging;

import android.util.Log;

public class AppLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
