// Stand-in for the 3D engine library the wallpaper was built on: the textures an object uses.
package min3d.core;

import values.TextureRef;

import java.util.ArrayList;

public class TextureList {
    private final ArrayList<TextureRef> list = new ArrayList<TextureRef>();

    public void add(TextureRef texture) {
        list.add(texture);
    }

    /** Number of textures. */
    public int size() {
        return list.size();
    }
}
