precision mediump float;
uniform mat4 u_mvp;
uniform vec3 u_vector;
uniform vec3 u_scale;
uniform float u_angle;
attribute vec3 a_position;
attribute vec2 a_texcoord;
varying vec2 v_texcoord;
void main() {
  // The quad lies in the xz plane; it turns about y by u_angle degrees.
  vec3 p = a_position * u_scale;
  float c = cos(radians(u_angle));
  float s = sin(radians(u_angle));
  p = vec3(c * p.x - s * p.z, p.y, s * p.x + c * p.z);
  v_texcoord = a_texcoord;
  gl_Position = u_mvp * vec4(p + u_vector, 1.0);
}
