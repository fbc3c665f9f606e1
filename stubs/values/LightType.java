// Stand-in for the 3D engine library the wallpaper was built on: kinds of light.
package values;

public enum LightType {
    DIRECTIONAL
}
