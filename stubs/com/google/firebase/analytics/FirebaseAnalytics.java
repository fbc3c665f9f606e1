// Stand-in for the analytics library the app was built on: sends nothing; events and screens go to
// android.util.Log under the tag "FirebaseAnalytics", e.g. "logEvent onClickSkip {tag=MainActivity}".
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static final class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
    }

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /** Parameters are logged sorted by name. */
    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new TreeMap<>();
        // A null params bundle throws here, while Firebase's logEvent accepts null.
        for (String key : params.keySet())
            values.put(key, params.get(key));
        Log.i(TAG, "logEvent " + name + " " + values);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.i(TAG, "setCurrentScreen " + screenName);
    }
}
