// Stand-in for the ad service library the app was built on: hears a full-screen ad open and close, or fail to
// show.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's click and impression callbacks.
 */
public class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
