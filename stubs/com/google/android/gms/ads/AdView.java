// Stand-in for the ad service library the app was built on: a banner that fetches nothing. It takes the
// size of its AdSize, and once a load succeeds it shows the word "Ad" on a plain grey background. destroy()
// drops a load still under way.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;
    private AdSize adSize;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    /**
     * Stored but never read, where the SDK needs it to request an ad.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    /** Answers later on the main looper; a failed load (MobileAds.setLoadsFail) leaves the box empty. */
    public void loadAd(AdRequest request) {
        // There is no check that setAdSize and setAdUnitId came first, where the SDK's loadAd
        // throws IllegalStateException without them.
        handler.post(() -> {
            if (MobileAds.loadsFail())
                return;
            setText("Ad");
            setBackgroundColor(Color.LTGRAY);
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(adSize.width * density), widthMeasureSpec),
                resolveSize(Math.round(adSize.height * density), heightMeasureSpec));
    }
}
