// Stand-in for the 3D engine library the wallpaper was built on: names a texture held by the TextureManager.
package values;

public class TextureRef {
    public TextureRef(String id) {
    }
}
