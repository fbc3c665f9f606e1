// Stand-in for the ad service library the app was built on: why an ad failed to load or to show.
package com.google.android.gms.ads;

/**
 * No getCode or getMessage here, unlike the SDK class.
 */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message=" + message + "}";
    }
}
