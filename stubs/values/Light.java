// Stand-in for the 3D engine library the wallpaper was built on: a scene light (stored, not drawn).
package values;

public class Light {
    public final Vector3 position = new Vector3();
    private LightType type = LightType.DIRECTIONAL;

    public void setType(LightType type) {
        this.type = type;
    }
}
