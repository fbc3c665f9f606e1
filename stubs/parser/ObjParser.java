// Stand-in for the 3D engine library the wallpaper was built on: the OBJ loader. The wallpaper uses it only to
// preload the images of a material (.mtl) file.
package parser;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import java.nio.charset.StandardCharsets;

class ObjParser extends ModelParser {
    ObjParser(Resources resources, String resourceName, boolean mipmap) {
        super(resources, resourceName, mipmap);
    }

    /** The wallpaper parses no OBJ mesh: this loader's name is only the prefix of its material files. */
    @Override
    public void parse(int sampleSize) {
    }

    /** Reads "map_Kd <image file>" lines of the material file (a resource beside the prefix, e.g. raw/preloading). */
    @Override
    public void preloadMaterial(String fileName, BitmapFactory.Options options) {
        String text = new String(read(resources.getIdentifier(resourceName + entryName(fileName), null, null)), StandardCharsets.UTF_8);
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.startsWith("map_Kd ")) {
                addTexture(line.substring(7).trim(), null, options);
            }
        }
    }
}
