/*
 * Shows a button only while a given package is missing from the device. Each constructor reads the
 * package name from index 0 of the styled attributes listed in AttributeIds.attributeIds, then
 * checks installation through AndroidUtils.isPackageInstalled. refreshInstalledState updates the
 * cached flag, and updateVisibility turns it into GONE or VISIBLE. onMeasure reapplies visibility
 * on every measure pass, so a caller that refreshes the state should also call updateVisibility or
 * wait for the next layout.
 */
package alpha.scorpion3d.livewallpaper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import app.renderer.AttributeIds;
import app.renderer.AndroidUtils;

public class InstallButton extends androidx.appcompat.widget.AppCompatButton{
    /**
     * Cached result of the last check; false until refreshInstalledState runs.
     */
    private boolean installed;
    private String packageName;

    public InstallButton(Context context, AttributeSet attributeSet){
        super(context,attributeSet);
        final TypedArray a = context.getTheme().obtainStyledAttributes(attributeSet, AttributeIds.attributeIds, 0, 0);
        try {
            this.packageName=a.getString(0);
        } finally {
            a.recycle();
        }
        refreshInstalledState();

    }
    public InstallButton(Context context, AttributeSet attributeSet,int defStyle){
        super(context,attributeSet,defStyle);
        final TypedArray a = context.getTheme().obtainStyledAttributes(attributeSet, AttributeIds.attributeIds, 0, 0);
        try {
            this.packageName=a.getString(0);
        } finally {
            a.recycle();
        }
        refreshInstalledState();
    }

    public void updateVisibility(){
        final int visibility;
        if (installed) {
            visibility = View.GONE;
        } else {
            setText(R.string.common_google_play_services_install_button);
            visibility = View.VISIBLE;
        }
        setVisibility(visibility);
        getParent().requestLayout();
    }

    public void refreshInstalledState(){
        boolean oldInstalled=this.installed;
        // A missing or empty package name counts as not installed, so the button stays visible.
        if (packageName==null||packageName.isEmpty())
            this.installed=false;
        else {
            final PackageManager packageManager=getContext().getPackageManager();
            this.installed=AndroidUtils.isPackageInstalled(packageName,packageManager);
        }
        // The view is redrawn only when the flag actually changed.
        if (installed!=oldInstalled) {
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.updateVisibility();
    }
}
