// Stand-in for the 3D engine library the wallpaper was built on: the base of its model loaders. Reads a model
// resource into scene objects and decodes the images it names as textures; draws nothing.
package parser;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import animation.AnimatedModel;
import min3d.core.Object3d;
import min3d.core.Object3dContainer;
import resources.SharedResources;
import values.Color;
import values.TexCoord;
import values.TextureRef;
import values.Vector3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public abstract class ModelParser {
    protected final Resources resources;
    protected final String resourceName;
    private final boolean mipmap;
    protected int sampleSize = 1;
    protected Object3dContainer object;
    protected AnimatedModel animation;
    // texture id (the image's resource name) -> resource id, and the decoded images
    private final LinkedHashMap<String, Integer> textureIds = new LinkedHashMap<String, Integer>();
    private final LinkedHashMap<String, Bitmap> bitmaps = new LinkedHashMap<String, Bitmap>();

    protected ModelParser(Resources resources, String resourceName, boolean mipmap) {
        this.resources = resources;
        this.resourceName = resourceName;
        this.mipmap = mipmap;
    }

    /** Reads the model; its textures are decoded with the given inSampleSize. */
    public abstract void parse(int sampleSize);

    public Object3dContainer getParsedObject() {
        return object;
    }

    public AnimatedModel getParsedAnimation() {
        return animation;
    }

    /** Reads a material file and decodes its images (only the OBJ loader reads material files). */
    public void preloadMaterial(String fileName, BitmapFactory.Options options) {
    }

    /** Decodes the textures again with another inSampleSize. */
    public void reloadTextures(int sampleSize) {
        this.sampleSize = sampleSize;
        for (String id : textureIds.keySet()) {
            decode(id, options());
        }
    }

    /** Drops the parsed model and textures. */
    public void reset() {
        object = null;
        animation = null;
        textureIds.clear();
        bitmaps.clear();
    }

    /** Gives the decoded textures to the texture manager. */
    public void bindTextures() {
        for (Map.Entry<String, Bitmap> texture : bitmaps.entrySet()) {
            SharedResources.textureManager().addTexture(texture.getValue(), texture.getKey(), mipmap);
        }
    }

    /** Decodes the image a model names (a raw or drawable resource) and adds it to the mesh's textures, if any. */
    protected void addTexture(String file, Object3d mesh, BitmapFactory.Options options) {
        String id = entryName(file);
        int resId = find("raw", id);
        textureIds.put(id, resId != 0 ? resId : find("drawable", id));
        decode(id, options);
        if (mesh != null) {
            mesh.textures().add(new TextureRef(id));
        }
    }

    private void decode(String id, BitmapFactory.Options options) {
        bitmaps.put(id, BitmapFactory.decodeResource(resources, textureIds.get(id), options));
    }

    protected BitmapFactory.Options options() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inSampleSize = sampleSize;
        return options;
    }

    /** The resource id of a file beside the model (same package), e.g. find("raw", "skin"). */
    protected int find(String type, String entry) {
        return resources.getIdentifier(resourceName.substring(0, resourceName.indexOf(':') + 1) + type + "/" + entry, null, null);
    }

    /** A file name as Android names its resource: no folder, no extension, '.' and other signs as '_'. */
    protected static String entryName(String file) {
        file = file.substring(Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')) + 1);
        int dot = file.lastIndexOf('.');
        return (dot > 0 ? file.substring(0, dot) : file).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
    }

    protected byte[] read(int resId) {
        try (InputStream in = resources.openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new Resources.NotFoundException(e.toString());
        }
    }

    /** The model resource as a little-endian buffer. */
    protected ByteBuffer readModel() {
        return ByteBuffer.wrap(read(resources.getIdentifier(resourceName, null, null))).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Fills a mesh: vertices (x, y, z each) with uvs (u, v each, or null) and smooth normals, and the faces. */
    protected static void fill(Object3d mesh, float[] xyz, float[] uv, int[] faces, Color color) {
        float[] n = new float[xyz.length];
        for (int f = 0; f < faces.length; f += 3) {
            int a = faces[f] * 3, b = faces[f + 1] * 3, c = faces[f + 2] * 3;
            float ux = xyz[b] - xyz[a], uy = xyz[b + 1] - xyz[a + 1], uz = xyz[b + 2] - xyz[a + 2];
            float vx = xyz[c] - xyz[a], vy = xyz[c + 1] - xyz[a + 1], vz = xyz[c + 2] - xyz[a + 2];
            for (int k = 0; k < 3; k++) {
                int i = faces[f + k] * 3;
                n[i] += uy * vz - uz * vy;
                n[i + 1] += uz * vx - ux * vz;
                n[i + 2] += ux * vy - uy * vx;
            }
        }
        for (int i = 0; i < xyz.length / 3; i++) {
            Vector3 normal = new Vector3(n[i * 3], n[i * 3 + 1], n[i * 3 + 2]);
            normal.normalize();
            mesh.vertices().addVertex(new Vector3(xyz[i * 3], xyz[i * 3 + 1], xyz[i * 3 + 2]),
                    uv != null ? new TexCoord(uv[i * 2], uv[i * 2 + 1]) : new TexCoord(0, 0), normal, color);
        }
        for (int f = 0; f < faces.length; f += 3) {
            mesh.faces().addFace(faces[f], faces[f + 1], faces[f + 2]);
        }
    }
}
