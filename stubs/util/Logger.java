// Stand-in for the 3D engine library the wallpaper was built on: log helper, to android.util.Log.
package util;

import android.util.Log;

public class Logger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
