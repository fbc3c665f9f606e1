// Stand-in for the ad service library the app was built on: nothing to start; holds the switch that a
// test flips to make every load fail.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean loadsFail;

    /**
     * Does nothing here, where the SDK starts its ad services.
     */
    public static void initialize(Context context) {
    }

    /** For tests only (the app never calls it): true makes every later load report onAdFailedToLoad. */
    public static void setLoadsFail(boolean fail) {
        loadsFail = fail;
    }

    public static boolean loadsFail() {
        return loadsFail;
    }
}
