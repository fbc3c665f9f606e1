// Stand-in for the 3D engine library the wallpaper was built on: names a texture held by the TextureManager.
package values;

public class TextureRef {
    public final String id;

    public TextureRef(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
