// Stand-in for the ad service library the app was built on: hears how a load ended.
package com.google.android.gms.ads;

/**
 * Only two of the SDK's callbacks exist here.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }
}
