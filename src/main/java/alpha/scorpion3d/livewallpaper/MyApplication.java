package alpha.scorpion3d.livewallpaper;

import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

/** Custom Application class that builds ad loaders and requests and
 * keeps a budget that decides when an ad may be shown. */
public class MyApplication extends Application {
  /**
   * Number of ad checks still to be blocked. It starts at 1, so the first check after launch is
   * blocked unless 24 hours have passed.
   */
  private int adBudget=1;
  private int sessionCount=0;
  private long lastActionTime=0;
  /**
   * Static lock shared by recordAction and shouldShowAd, so the counters and the timestamp always
   * change together.
   */
  private static final Object syncLock=new Object();
  /**
   * Starts the inactivity clock.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    lastActionTime = SystemClock.uptimeMillis();
  }
    public void recordAction() {
        // Note: SystemClock.uptimeMillis() resets when the device reboots.
        synchronized (syncLock) {
            ++sessionCount;
            lastActionTime = SystemClock.uptimeMillis();
            // The first action adds 1, the second adds 3 and every later one adds 7. Starting from
            // 1, the budget becomes 2, 5, 12, 19.
            if (sessionCount==1) ++adBudget;
            else if (sessionCount==2) adBudget+=sessionCount+1;
            else adBudget+=7;
        }
    }
    public static void logEvent(String event){}
  /** Creates an AdLoader builder for the given ad unit id.
   *
   * @param adUnitId The adUnitId to build the AdLoader with.
   * @return The AdLoader builder.
   */
  public AdLoader.Builder newAdLoader(String adUnitId) {

    return new AdLoader.Builder(this.getApplicationContext(), adUnitId);
  }

  /**
   * Returns an AdRequest limited to PG rated content.
   * @return The AdRequest.
   */

  public AdRequest buildAdRequest() {
      AdRequest.Builder builder=new AdRequest.Builder();
      Bundle extras = new Bundle();
      extras.putString("max_ad_content_rating", "PG");
      builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

      return builder.build();
  }
  /** Decides whether an ad may be shown now. While there is budget left
   * the ad is blocked and the budget is spent, unless there was no action
   * in the last 24 hours, which resets the counters.
   *
   * @return True if the ad may be shown.
   */
  public boolean shouldShowAd() {
      boolean showAd = true;
      synchronized (syncLock) {
          if (adBudget <= 0) {
              adBudget=0;
          } else {
              adBudget=adBudget-1;
              // This difference is in milliseconds of uptime. Uptime does not count deep sleep.
              long deltaMillis = (SystemClock.uptimeMillis() - lastActionTime);
              if (deltaMillis > DateUtils.DAY_IN_MILLIS) // si no hay accion en ultimas 24 horas se muestra el anuncio, y se empieza de cero
              {
                  // Clearing both counters makes the next recordAction start the 1, 3, 7 sequence
                  // again.
                  adBudget=0;
                  sessionCount=0;
              }
              else showAd=false; // hay presupuesto pero se bloquea el anuncio
          }

      }
      return showAd;
  }
}
