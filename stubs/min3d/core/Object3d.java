// Stand-in for the 3D engine library the wallpaper was built on: a 3D object. Holds its mesh, transform and
// render switches; draws nothing.
package min3d.core;

import values.ColorRgba;
import values.Vector3;

public class Object3d {
    protected Vertices vertices;
    protected FaceList faces;
    protected TextureList textures = new TextureList();
    protected Vector3 position = new Vector3(), rotation = new Vector3(), scale = new Vector3(1, 1, 1);
    protected String name;
    protected boolean visible = true;
    protected boolean lighting, doubleSided, colorMaterial, vertexColors, texturesEnabled;
    protected ColorRgba defaultColor = new ColorRgba(255, 255, 255, 255);
    protected int vertexShader, fragmentShader;
    /** The scene this object was added to, or the container holding it. */
    Scene scene;
    Object3d parent;

    public Object3d() {
        this(0, 0);
    }

    public Object3d(int maxVerts, int maxFaces) {
        vertices = new Vertices(maxVerts);
        faces = new FaceList(maxFaces);
    }

    public Vertices vertices() {
        return vertices;
    }

    /** Vertex positions. */
    public Vector3List points() {
        return vertices.points();
    }

    /** Vertex normals. */
    public Vector3List normals() {
        return vertices.normals();
    }

    /** Faces. */
    public FaceList faces() {
        return faces;
    }

    public TextureList textures() {
        return textures;
    }

    /** Position. */
    public Vector3 position() {
        return position;
    }

    /** Rotation in degrees. */
    public Vector3 rotation() {
        return rotation;
    }

    /** Scale. */
    public Vector3 scale() {
        return scale;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setVisible(boolean visible) {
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
    public void setDefaultColor(ColorRgba color) {
        defaultColor = color;
    }

    public ColorRgba getDefaultColor() {
        return defaultColor;
    }

    /** Resets GL state (buffers would be rebuilt on the next draw): nothing to do here. */
    public void reset() {
    }

    /** Whether this object keeps its own shaders. */
    public boolean keepsShaders() {
        return false;
    }

    /** Sets the shader pair. */
    public void setShaders(int vs, int fs) {
        vertexShader = vs;
        fragmentShader = fs;
    }

    /** Refreshes the node: nothing to do here. */
    public void refresh() {
    }

    /** Advances the object by ms; plain objects do not change. */
    public void update(long ms) {
    }

    /** The scene this object is in: set when added to it, or its container's. */
    public Scene getScene() {
        return scene != null ? scene : parent != null ? parent.getScene() : null;
    }
}
