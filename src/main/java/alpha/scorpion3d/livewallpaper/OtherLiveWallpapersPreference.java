/*
 * Shows a native app-install ad inside a settings preference row. Each bind hides the ad
 * container, gets a loader and a PG-limited request from MyApplication, and starts one load. On
 * success the earlier ad is destroyed, the new one is kept in nativeAd, its assets are copied into
 * the NativeAdView, and the container is shown. A failed load is logged and leaves the container
 * hidden, and detaching destroys the held ad.
 */
package alpha.scorpion3d.livewallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class OtherLiveWallpapersPreference extends Preference {
    /**
     * The ad currently on screen, kept so it can be destroyed when replaced or when the preference
     * detaches. It is null before the first load and after detaching.
     */
    private NativeAd nativeAd;

    public OtherLiveWallpapersPreference(Context context) {
        super(context);
    }

    public OtherLiveWallpapersPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OtherLiveWallpapersPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Populates a {@link NativeAdView} object with data from a given
     * {@link NativeAd}.
     *
     * @param nativeAd  the object containing the ad's assets
     * @param adView    the view to be populated
     */
    private void bindNativeAd(NativeAd nativeAd, NativeAdView adView) {

        // The asset views are registered on the NativeAdView first, because the text and image
        // below are set through getHeadlineView, getIconView and the other getters, which return
        // these registered views.
        View headlineView=adView.findViewById(R.id.appinstall_headline);
        adView.setHeadlineView(headlineView);
        View callToActionView=adView.findViewById(R.id.appinstall_call_to_action);
        adView.setCallToActionView(callToActionView);
        View iconView=adView.findViewById(R.id.appinstall_app_icon);
        adView.setIconView(iconView);
        View starView=adView.findViewById(R.id.appinstall_stars);
        adView.setStarRatingView(starView);

        // A missing icon leaves the image view unchanged.
        if (nativeAd.getIcon()!=null) ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // The star rating is only shown when the ad has a non-zero rating.

        if (nativeAd.getStarRating() == null||nativeAd.getStarRating().floatValue()==0f) {
            // INVISIBLE rather than GONE keeps the star row's space, so the layout does not shift
            // between ads with and without a rating.
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        // Tells the Google Mobile Ads SDK that the view is populated with this native ad.
        adView.setNativeAd(nativeAd);
    }
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        final View root = holder.itemView;
        final MyApplication applicationContext = (MyApplication)getContext().getApplicationContext();
        // Hidden at once so content from an earlier bind, or the empty template, is not shown
        // while the new ad loads.
        root.findViewById(R.id.linearLayoutNativeAppInstallAd).setVisibility(View.INVISIBLE);
        final NativeAdView adView = root.findViewById(R.id.adNativeAdView);
        // A new loader and request are built on every bind, so each rebind of the row starts
        // another load.
        AdLoader.Builder builder = applicationContext.newAdLoader("ca-app-pub-0000000000000000/0000000001");
        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // The ad of an earlier bind is released when its replacement arrives.
                        if (OtherLiveWallpapersPreference.this.nativeAd != null)
                            OtherLiveWallpapersPreference.this.nativeAd.destroy();
                        OtherLiveWallpapersPreference.this.nativeAd = nativeAd;
                        // adView is the view captured when this load started, so a late ad fills
                        // the view of the bind that asked for it.
                        bindNativeAd(nativeAd, adView);
                        root.findViewById(R.id.linearLayoutNativeAppInstallAd).setVisibility(View.VISIBLE);
                    }
                }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("OtherLiveWallpapersPref", "fallo la carga, error code: "+loadAdError.toString());
                // Set again here because a failure can follow a bind that never reached the
                // success path.
                root.findViewById(R.id.linearLayoutNativeAppInstallAd).setVisibility(View.INVISIBLE);
            }
        }).build().loadAd(applicationContext.buildAdRequest());
    }

    @Override
    public void onDetached() {
        super.onDetached();
        // The settings screen is gone, and the ad it showed with it.
        if (nativeAd != null)
            nativeAd.destroy();
        // Cleared so that a later load does not call destroy on the ad already destroyed here.
        nativeAd = null;
    }
}
