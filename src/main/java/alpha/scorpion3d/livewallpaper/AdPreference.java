package alpha.scorpion3d.livewallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.renderer.AndroidUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Preference row that shows a banner ad in place of its normal content. The AdView is built once
 * here and moved to the holder of every bind.
 */
public class AdPreference extends Preference {
    private AdView adView;

    public AdPreference(Context context) {
        this(context, null);
    }

    public AdPreference(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AdPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getRealMetrics(outMetrics);
        final AdSize adSize;
        // Ad size follows half the real screen height after pxToDp. For example, 560 gives 280,
        // which is under 300, so a BANNER; taller screens get MEDIUM_RECTANGLE.
        if ((AndroidUtils.pxToDp(outMetrics.heightPixels, getContext())/2)<300)
            adSize=AdSize.BANNER;
        else
            adSize=AdSize.MEDIUM_RECTANGLE;
        adView=new AdView(getContext());
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(adSize);
        // Reserves the ad's height before any ad loads, so the row is not laid out collapsed.
        adView.setMinimumHeight(adSize.getHeightInPixels(getContext()));

    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        LinearLayout textViewContainer = (LinearLayout) holder.itemView;
        // addView rejects a view that already has a parent, so the AdView leaves the row it was
        // bound to before, this holder's or a recycled one's.
        textViewContainer.removeAllViews();
        if (adView.getParent() != null)
            ((ViewGroup) adView.getParent()).removeView(adView);
        textViewContainer.addView(adView);
        // A new ad request is made on every bind. The application context must be a MyApplication.
        AdRequest adRequest = ((MyApplication) getContext().getApplicationContext()).buildAdRequest();
        adView.loadAd(adRequest);
    }

}
