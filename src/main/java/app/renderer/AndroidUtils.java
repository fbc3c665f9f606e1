/*
 * Device helpers for rendering code: dp/px conversion through cached display metrics, a CPU count
 * read from sysfs, a recursive search of a view tree by class, and an installed-package check.
 * Both conversion methods share getDisplayMetrics. Its first call fixes the cached metrics from
 * the application context, and they are never refreshed, so a later display change is not seen.
 */
package app.renderer;

import util.Logger;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.regex.Pattern;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class AndroidUtils
{
    public static String TAG = "WallpaperTools";

    /**
     * Scales by xdpi over DENSITY_DEFAULT (160). With an xdpi of 320 the factor is 2, so 10 dp
     * gives 20 px, rounded to the nearest int.
     */
    public static int dpToPx(int dp, Context context)
    {
      return Math.round(dp * (AndroidUtils.getDisplayMetrics(context).xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private static volatile DisplayMetrics displayMetrics;
    private static final Object lock = new Object();

    /**
     * Double-checked locking on the volatile field. The unlocked read skips the lock once the
     * field is filled, and the second check inside the lock stops two racing threads from both
     * building metrics.
     */
    private static DisplayMetrics getDisplayMetrics(Context context)
    {
      if (AndroidUtils.displayMetrics == null)
      {
        synchronized (AndroidUtils.lock)
        {
          if (AndroidUtils.displayMetrics == null)
          {
            WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics tempDisplayMetrics = new DisplayMetrics();

            // Real metrics cover the whole display without subtracting system decorations; older
            // releases fall back to getMetrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
              display.getRealMetrics(tempDisplayMetrics);
            }
            else
            {
              display.getMetrics(tempDisplayMetrics);
            }
            // Published only once filled, so no other thread reads a zero density.
            AndroidUtils.displayMetrics = tempDisplayMetrics;
          }
        }
      }

      return AndroidUtils.displayMetrics;
    }

    /**
     * Counts sysfs entries named cpu followed by digits, so cpu0 to cpu7 gives 8 while names such
     * as cpufreq are skipped. Any exception leaves the result at 1, including the
     * NullPointerException thrown when listFiles returns null for an unreadable directory.
     */
    public static int getCpuCount()
    {
      int result = 1;

      try
      {
        class CpuDirFilter implements FileFilter
        {

          @Override
          public boolean accept(File pathname)
          {
            if (Pattern.matches("cpu[0-9]+", pathname.getName()))
            {
              return true;
            }
            else
            {
              return false;
            }
          }
        }

        //Get directory containing CPU info
        File dir = new File("/sys/devices/system/cpu/");
        //Filter to only list the devices we care about
        File[] files = dir.listFiles(new CpuDirFilter());

        Logger.log(TAG, "CPU Count: " + files.length);

        result = files.length;
      }
      catch (Exception e)
      {
        Logger.log(TAG, "CPU Count: Failed.");
        e.printStackTrace();
      }

      return result;
    }

    /**
     * Works depth-first, so a nested group's matches are added before the group itself. The root
     * view passed in is never tested against the type.
     */
    public static <T extends View> ArrayList<T> findChildrenOfType(ViewGroup view, Class<T> type)
    {
      ArrayList<T> result = new ArrayList<T>();

      for (int c = 0; c < view.getChildCount(); c++)
      {
        View target = view.getChildAt(c);
        if (target instanceof ViewGroup)
        {
          result.addAll(AndroidUtils.findChildrenOfType((ViewGroup) target, type));
        }

        if (type.isInstance(target))
        {
          result.add(type.cast(target));
        }
      }

      return result;
    }

    /**
     * Presence is decided only by whether getPackageInfo throws NameNotFoundException; the
     * returned info is discarded.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager)
    {
      try
      {
        packageManager.getPackageInfo(packagename, 0);
        return true;
      }
      catch (PackageManager.NameNotFoundException e)
      {
        return false;
      }
    }

    /**
     * Inverse of dpToPx with the same xdpi factor: 20 px at an xdpi of 320 gives 10 dp.
     */
    public static int pxToDp(int px, Context context)
    {
      return Math.round(px / (AndroidUtils.getDisplayMetrics(context).xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
