// Stand-in for the 3D engine library the wallpaper was built on: process-wide engine resources.
package resources;

public class SharedResources {
    private static final TextureManager textureManager = new TextureManager();

    public static TextureManager textureManager() {
        return textureManager;
    }
}
