// Stand-in for the 3D engine library the wallpaper was built on: a 3D object. Holds its mesh, transform and
// render switches; draws nothing.
package min3d.core;

import values.ColorRgba;
import values.Vector3;

public class a_2 {
    protected Vertices vertices;
    protected FaceList l;
    protected TextureList textures = new TextureList();
    protected Vector3 position = new Vector3(), rotation = new Vector3(), scale = new Vector3(1, 1, 1);
    protected String name;
    protected boolean visible = true;
    protected boolean lighting, doubleSided, colorMaterial, vertexColors, texturesEnabled;
    protected ColorRgba defaultColor = new ColorRgba(255, 255, 255, 255);
    protected int vertexShader, fragmentShader;
    /** The scene this object was added to, or the container holding it. */
    d_2 scene;
    a_2 parent;

    public a_2() {
        this(0, 0);
    }

    public a_2(int maxVerts, int maxFaces) {
        vertices = new Vertices(maxVerts);
        l = new FaceList(maxFaces);
    }

    public Vertices d0() {
        return vertices;
    }

    /** Vertex positions. */
    public Vector3List Q() {
        return vertices.points();
    }

    /** Vertex normals. */
    public Vector3List L() {
        return vertices.normals();
    }

    /** Faces. */
    public FaceList l() {
        return l;
    }

    public TextureList W() {
        return textures;
    }

    /** Position. */
    public Vector3 R() {
        return position;
    }

    /** Rotation in degrees. */
    public Vector3 S() {
        return rotation;
    }

    /** Scale. */
    public Vector3 T() {
        return scale;
    }

    public void K(String name) {
        this.name = name;
    }

    public String J() {
        return name;
    }

    public void E(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void M(boolean b) {
        lighting = b;
    }

    public void b0(boolean b) {
        doubleSided = b;
    }

    public void h(boolean b) {
        colorMaterial = b;
    }

    public void k(boolean b) {
        vertexColors = b;
    }

    public void X(boolean b) {
        texturesEnabled = b;
    }

    /** Sets the default colour. */
    public void j(ColorRgba color) {
        defaultColor = color;
    }

    public ColorRgba i() {
        return defaultColor;
    }

    /** Resets GL state (buffers would be rebuilt on the next draw): nothing to do here. */
    public void H() {
    }

    /** Whether this object keeps its own shaders. */
    public boolean G() {
        return false;
    }

    /** Sets the shader pair. */
    public void I(int vs, int fs) {
        vertexShader = vs;
        fragmentShader = fs;
    }

    /** Refreshes the node: nothing to do here. */
    public void Z() {
    }

    /** Advances the object by ms; plain objects do not change. */
    public void a0(long ms) {
    }

    /** The scene this object is in: set when added to it, or its container's. */
    public d_2 O() {
        return scene != null ? scene : parent != null ? parent.O() : null;
    }
}
