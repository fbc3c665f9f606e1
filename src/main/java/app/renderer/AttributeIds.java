package app.renderer;

import alpha.scorpion3d.livewallpaper.R;

public final class AttributeIds
{
    /**
     * One attribute id: the package name that an InstallButton watches.
     */
    public static final int[] attributeIds = { R.attr.packageName };
}
