// Stand-in for the ad service library the app was built on: a native ad's assets, as plain values; it holds
// nothing that destroy() need release.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public class NativeAd {
    private final String headline;
    private final String callToAction;
    private final Image icon;
    private final Double starRating;

    /**
     * Public and built from plain values, where the SDK's NativeAd and its Image are abstract
     * classes that the SDK fills in.
     */
    public NativeAd(String headline, String callToAction, Drawable icon, Double starRating) {
        this.headline = headline;
        this.callToAction = callToAction;
        this.icon = new Image(icon);
        this.starRating = starRating;
    }

    public String getHeadline() {
        return headline;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Image getIcon() {
        return icon;
    }

    public Double getStarRating() {
        return starRating;
    }

    public void destroy() {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
