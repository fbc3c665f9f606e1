// Stand-in for the 3D engine library the wallpaper was built on: a mesh with named key frames. Playing an
// animation steps through its frames by elapsed time and copies the current frame into the vertex positions.
package animation;

import min3d.core.Vertices;
import min3d.core.a_2;
import values.Vector3;

import java.util.ArrayList;

public class AnimatedModel extends a_2 {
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
    public void a0(long ms) {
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
            Q().l(i, v);
        }
    }

    /** A copy with its own vertices, transform and play state; frames, faces and textures are shared. */
    public AnimatedModel duplicate() {
        AnimatedModel copy = new AnimatedModel(Q().m(), 0);
        Vertices source = d0();
        for (int i = 0; i < Q().m(); i++) {
            copy.d0().addVertex(Q().f(i), source.uvs().get(i), L().f(i), source.colors().get(i));
        }
        copy.l = l;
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
        copy.R().copyFrom(R());
        copy.S().copyFrom(S());
        copy.T().copyFrom(T());
        copy.K(J());
        copy.E(isVisible());
        copy.j(i());
        return copy;
    }
}
