precision mediump float;
uniform mat4 u_mvp;
uniform float u_blend;
attribute vec3 a_position;
attribute vec3 a_position2;
attribute vec2 a_texcoord;
varying vec2 v_texcoord;
void main() {
  v_texcoord = a_texcoord;
  gl_Position = u_mvp * vec4(mix(a_position, a_position2, u_blend), 1.0);
}
