// Stand-in for the 3D engine library the wallpaper was built on: a mesh with named key frames. Playing an
// animation steps through its frames by elapsed time and copies the current frame into the vertex positions.
package animation;

import min3d.core.Vertices;
import min3d.core.Object3d;
import values.Vector3;

import java.util.ArrayList;

public class AnimatedModel extends Object3d {
    // frame names ("<animation>_<n>") and their vertex positions (x, y, z per vertex), shared by duplicates
    private ArrayList<String> names = new ArrayList<String>();
    private ArrayList<float[]> frames = new ArrayList<float[]>();
    // first and last frame of the animation being played, the frame shown
    private int first, last, current = -1;
    // frames advanced since play() began
    private float elapsed;
    private float fps = 25;
    private boolean loop, playing;

    public AnimatedModel(int maxVerts, int maxFaces) {
        super(maxVerts, maxFaces);
    }

    public void addFrame(String name, float[] coords) {
        names.add(name);
        frames.add(coords);
    }

    /** Plays the frames named name + "_" + frame number, from the first. */
    public void play(String name, boolean loop) {
        first = -1;
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).startsWith(name + "_")) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        this.loop = loop;
        elapsed = 0;
        playing = first >= 0;
        if (playing) {
            show(first);
        }
    }

    /** False once a non-looping run has reached its last frame. */
    public boolean isPlaying() {
        return playing;
    }

    public void setFps(float fps) {
        this.fps = fps;
    }

    @Override
    public void update(long ms) {
        if (!playing) {
            return;
        }
        int count = last - first + 1;
        elapsed += ms * fps / 1000f;
        if (loop) {
            elapsed %= count;
        } else if (elapsed >= count - 1) {
            elapsed = count - 1;
            playing = false;
        }
        show(first + (int) elapsed);
    }

    private void show(int frame) {
        if (frame == current) {
            return;
        }
        current = frame;
        float[] coords = frames.get(frame);
        Vector3 v = new Vector3();
        for (int i = 0; i < coords.length / 3; i++) {
            v.set(coords[i * 3], coords[i * 3 + 1], coords[i * 3 + 2]);
            points().set(i, v);
        }
    }

    /** A copy with its own vertices, transform and play state; frames, faces and textures are shared. */
    public AnimatedModel duplicate() {
        AnimatedModel copy = new AnimatedModel(points().size(), 0);
        Vertices source = vertices();
        for (int i = 0; i < points().size(); i++) {
            copy.vertices().addVertex(points().get(i), source.uvs().get(i), normals().get(i), source.colors().get(i));
        }
        copy.faces = faces;
        copy.textures = textures;
        copy.names = names;
        copy.frames = frames;
        copy.first = first;
        copy.last = last;
        copy.current = current;
        copy.elapsed = elapsed;
        copy.fps = fps;
        copy.loop = loop;
        copy.playing = playing;
        copy.position().copyFrom(position());
        copy.rotation().copyFrom(rotation());
        copy.scale().copyFrom(scale());
        copy.setName(getName());
        copy.setVisible(isVisible());
        copy.setDefaultColor(getDefaultColor());
        return copy;
    }
}
