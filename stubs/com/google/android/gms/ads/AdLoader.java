// Stand-in for the ad service library the app was built on: loads one sample native ad, made here,
// and hands it over later on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener nativeAdListener, AdListener adListener) {
        this.nativeAdListener = nativeAdListener;
        this.adListener = adListener;
    }

    /** The native ad listener gets the sample ad, then the AdListener hears onAdLoaded; a failed load
     * (MobileAds.setLoadsFail) calls only onAdFailedToLoad. */
    public void loadAd(AdRequest request) {
        // Both paths call adListener, so a loader built without withAdListener throws here, where
        // the SDK treats that listener as optional.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MobileAds.loadsFail()) {
                adListener.onAdFailedToLoad(new LoadAdError(3, "No ad: loads are set to fail"));
                return;
            }
            nativeAdListener.onNativeAdLoaded(new NativeAd("Sample ad", "Install",
                    new ColorDrawable(Color.GRAY), 4.5));
            adListener.onAdLoaded();
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        /**
         * The context and ad unit ID are ignored; the SDK uses them to fetch real ads.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeAdListener, adListener);
        }
    }
}
