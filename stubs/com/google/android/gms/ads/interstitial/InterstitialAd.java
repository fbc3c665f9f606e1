// Stand-in for the ad service library the app was built on: a full-screen ad that shows nothing. Loads
// answer later on the main looper; show() reports the ad opened and closed at once, or, once the ad is
// over an hour old, that it expired and failed to show.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd {
    private static final long LIFETIME_MS = 60 * 60 * 1000;
    private final long loadedAt = SystemClock.elapsedRealtime();
    private FullScreenContentCallback callback;

    private InterstitialAd() {
    }

    /**
     * The context, ad unit ID and request are ignored; the SDK uses them to fetch an ad.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MobileAds.loadsFail())
                loadCallback.onAdFailedToLoad(new LoadAdError(3, "No ad: loads are set to fail"));
            else
                loadCallback.onAdLoaded(new InterstitialAd());
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * A null callback throws here, while the SDK lets an ad show without a
     * FullScreenContentCallback.
     */
    public void show(Activity activity) {
        if (SystemClock.elapsedRealtime() - loadedAt > LIFETIME_MS) {
            callback.onAdFailedToShowFullScreenContent(new AdError(4, "The ad has expired"));
            return;
        }
        callback.onAdShowedFullScreenContent();
        callback.onAdDismissedFullScreenContent();
    }
}
