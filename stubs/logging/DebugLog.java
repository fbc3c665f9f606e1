// Stand-in for the 3D engine library the wallpaper was built on: debug log, to android.util.Log.
package logging;

import android.util.Log;

public class DebugLog {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
