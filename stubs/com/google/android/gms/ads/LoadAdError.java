// Stand-in for the ad service library the app was built on: why a load failed.
package com.google.android.gms.ads;

/**
 * No getResponseInfo here, unlike the SDK class.
 */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
