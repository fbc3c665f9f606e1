// Stand-in for the 3D engine library the wallpaper was built on: makes the model loader for a file type.
package parser;

import android.content.res.Resources;

public class ParserFactory {
    public enum Type { OBJ, MAX_3DS, MD2 }

    /** resourceName is "package:raw/name" (for OBJ, the "package:raw/" prefix of the material files). */
    public static ModelParser createParser(Type type, Resources resources, String resourceName, boolean mipmap) {
        switch (type) {
            case OBJ:
                return new ObjParser(resources, resourceName, mipmap);
            case MAX_3DS:
                return new Max3dsParser(resources, resourceName, mipmap);
            default:
                return new Md2Parser(resources, resourceName, mipmap);
        }
    }
}
