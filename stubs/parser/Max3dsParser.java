// Stand-in for the 3D engine library the wallpaper was built on: the 3DS loader. Reads the named mesh objects
// (vertices, faces, uvs) and their material's diffuse colour and texture map into a container.
package parser;

import android.content.res.Resources;

import min3d.core.Object3d;
import min3d.core.Object3dContainer;
import values.Color;
import values.ColorRgba;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Walks the little-endian chunk tree recursively. Container chunks are descended. A named-object
 * chunk resets the per-object fields, reads its children and then turns them into one child mesh
 * of the container. Material chunks fill the colour and texture maps, keyed by the last material
 * name read. Each chunk, known or not, ends by jumping to its own end.
 */
class Max3dsParser extends ModelParser {
    // materials by name: diffuse colour and texture file
    private final HashMap<String, ColorRgba> colors = new HashMap<String, ColorRgba>();
    private final HashMap<String, String> maps = new HashMap<String, String>();
    // the material and object being read
    private String material, name, faceMaterial;
    private float[] xyz, uv;
    private int[] faces;

    Max3dsParser(Resources resources, String resourceName, boolean mipmap) {
        super(resources, resourceName, mipmap);
    }

    @Override
    public void parse(int sampleSize) {
        this.sampleSize = sampleSize;
        object = new Object3dContainer();
        ByteBuffer in = readModel();
        chunks(in, in.limit());
    }

    private void chunks(ByteBuffer in, int end) {
        while (in.position() < end) {
            int id = in.getShort() & 0xffff;
            int next = in.position() - 2 + in.getInt();
            switch (id) {
                case 0x4D4D: // main
                case 0x3D3D: // editor
                case 0x4100: // mesh
                case 0xAFFF: // material
                case 0xA020: // diffuse colour
                case 0xA200: // texture map
                    chunks(in, next);
                    break;
                case 0x4000: // named object
                    name = string(in);
                    xyz = null;
                    uv = null;
                    faces = new int[0];
                    faceMaterial = null;
                    chunks(in, next);
                    addMesh();
                    break;
                case 0x4110: // vertices
                    xyz = floats(in, 3 * (in.getShort() & 0xffff));
                    break;
                case 0x4120: // faces (a, b, c, flags), then their material
                    faces = new int[3 * (in.getShort() & 0xffff)];
                    for (int i = 0; i < faces.length; i += 3) {
                        faces[i] = in.getShort() & 0xffff;
                        faces[i + 1] = in.getShort() & 0xffff;
                        faces[i + 2] = in.getShort() & 0xffff;
                        in.getShort();
                    }
                    chunks(in, next);
                    break;
                case 0x4130: // face material
                    faceMaterial = string(in);
                    break;
                case 0x4140: // uvs
                    uv = floats(in, 2 * (in.getShort() & 0xffff));
                    break;
                case 0xA000: // material name
                    material = string(in);
                    break;
                case 0x0011: // colour, 3 bytes
                    colors.put(material, new ColorRgba(in.get() & 0xff, in.get() & 0xff, in.get() & 0xff, 255));
                    break;
                case 0xA300: // texture file
                    maps.put(material, string(in));
                    break;
                default:
                    break;
            }
            in.position(next);
        }
    }

    private void addMesh() {
        if (xyz == null) {
            return;
        }
        Object3d mesh = new Object3d(xyz.length / 3, faces.length / 3);
        mesh.setName(name);
        ColorRgba color = colors.get(faceMaterial);
        if (color != null) {
            mesh.setDefaultColor(color);
        }
        fill(mesh, xyz, uv, faces, color != null ? new Color(color.r, color.g, color.b, color.a) : null);
        if (maps.containsKey(faceMaterial)) {
            addTexture(maps.get(faceMaterial), mesh, options());
        }
        object.addChild(mesh);
    }

    private static String string(ByteBuffer in) {
        StringBuilder s = new StringBuilder();
        for (byte b; (b = in.get()) != 0; ) {
            s.append((char) b);
        }
        return s.toString();
    }

    private static float[] floats(ByteBuffer in, int count) {
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = in.getFloat();
        }
        return values;
    }
}
