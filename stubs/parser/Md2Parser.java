// Stand-in for the 3D engine library the wallpaper was built on: the MD2 loader. Reads the key frames (names
// kept), triangles, texture coordinates and skin names into an animated model.
package parser;

import android.content.res.Resources;

import animation.AnimatedModel;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

class Md2Parser extends ModelParser {
    Md2Parser(Resources resources, String resourceName, boolean mipmap) {
        super(resources, resourceName, mipmap);
    }

    @Override
    public void parse(int sampleSize) {
        this.sampleSize = sampleSize;
        ByteBuffer in = readModel();
        // header after "IDP2" and version 8
        in.position(8);
        int skinWidth = in.getInt(), skinHeight = in.getInt(), frameSize = in.getInt();
        int skins = in.getInt(), verts = in.getInt(), coords = in.getInt(), tris = in.getInt();
        in.getInt();
        int frames = in.getInt(), ofsSkins = in.getInt(), ofsCoords = in.getInt(), ofsTris = in.getInt(),
                ofsFrames = in.getInt();

        // triangles: vertex indices, then texture coordinate indices; a vertex takes the uv of its last corner
        int[] faces = new int[tris * 3];
        float[] uv = new float[verts * 2];
        for (int t = 0; t < tris * 3; t += 3) {
            in.position(ofsTris + t * 4);
            for (int k = 0; k < 3; k++) {
                faces[t + k] = in.getShort();
            }
            for (int k = 0; k < 3; k++) {
                int st = ofsCoords + in.getShort() * 4;
                uv[faces[t + k] * 2] = in.getShort(st) / (float) skinWidth;
                uv[faces[t + k] * 2 + 1] = in.getShort(st + 2) / (float) skinHeight;
            }
        }

        animation = new AnimatedModel(verts, tris);
        byte[] name = new byte[16];
        for (int f = 0; f < frames; f++) {
            in.position(ofsFrames + f * frameSize);
            float sx = in.getFloat(), sy = in.getFloat(), sz = in.getFloat();
            float tx = in.getFloat(), ty = in.getFloat(), tz = in.getFloat();
            in.get(name);
            int length = 0;
            while (length < 16 && name[length] != 0) {
                length++;
            }
            // packed vertices: x, y, z bytes and a normal index
            float[] xyz = new float[verts * 3];
            for (int i = 0; i < xyz.length; i += 3) {
                xyz[i] = (in.get() & 0xff) * sx + tx;
                xyz[i + 1] = (in.get() & 0xff) * sy + ty;
                xyz[i + 2] = (in.get() & 0xff) * sz + tz;
                in.get();
            }
            if (f == 0) {
                fill(animation, xyz, uv, faces, null);
            }
            animation.addFrame(new String(name, 0, length, StandardCharsets.US_ASCII), xyz);
        }

        // skins: 64-byte file names
        for (int s = 0; s < skins; s++) {
            byte[] skin = new byte[64];
            in.position(ofsSkins + s * 64);
            in.get(skin);
            int length = 0;
            while (length < 64 && skin[length] != 0) {
                length++;
            }
            addTexture(new String(skin, 0, length, StandardCharsets.US_ASCII), animation, options());
        }
    }
}
