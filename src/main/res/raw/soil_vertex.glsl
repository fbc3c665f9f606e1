uniform mat4 uMVPMatrix;
attribute vec4 aPosition;
attribute vec2 aTexCoord;
varying vec2 vTexCoord;
void main() {
    // The sand texture repeats across the ground.
    vTexCoord = aTexCoord * 8.0;
    gl_Position = uMVPMatrix * aPosition;
}
