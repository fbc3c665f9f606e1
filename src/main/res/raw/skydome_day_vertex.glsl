uniform mat4 uMVPMatrix;
attribute vec4 aPosition;
varying vec4 vColor;
void main() {
    // Day sky: lighter towards the horizon.
    vColor = mix(vec4(0.35, 0.6, 0.95, 1.0), vec4(0.8, 0.9, 1.0, 1.0), clamp(1.0 - aPosition.z / 50.0, 0.0, 1.0));
    gl_Position = uMVPMatrix * aPosition;
}
