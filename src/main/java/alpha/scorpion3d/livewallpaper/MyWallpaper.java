/*
 * Supplies the live wallpaper's engines. One WallpaperRenderer is kept in a static field and
 * created on the first engine request, so all later engines are built from that same renderer.
 */
package alpha.scorpion3d.livewallpaper;

import android.service.wallpaper.WallpaperService;

import app.renderer.WallpaperRenderer;
import min3d.wallpaper.WallpaperTemplate;

public class MyWallpaper extends WallpaperTemplate {
    public static WallpaperRenderer sharedEngine=null;

    @Override
    public WallpaperService.Engine onCreateEngine() {
        if (sharedEngine==null) {
            sharedEngine = new WallpaperRenderer(this);
        }
        return new WallpaperEngine(getBaseContext(), sharedEngine.renderer);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
