// Stand-in for the 3D engine library the wallpaper was built on: texture registry. Records each id with a new
// GL-style number; keeps no pixels (callers may recycle the bitmap after adding it).
package resources;

import android.graphics.Bitmap;

import java.util.HashMap;

public class TextureManager {
    private final HashMap<String, Integer> ids = new HashMap<String, Integer>();
    private int next = 1;

    public synchronized int addTexture(Bitmap bitmap, String id, boolean mipmap) {
        int glId = next++;
        // The bitmap and mipmap flag are ignored here: only a counter value is recorded, whereas a
        // real texture manager uploads the image to GL.
        ids.put(id, glId);
        return glId;
    }
}
