precision mediump float;
uniform mat4 u_mvp;
uniform mat3 u_normalMatrix;
uniform vec3 u_vector;
attribute vec3 a_position;
attribute vec3 a_normal;
attribute vec4 a_tangent;
attribute vec2 a_texcoord;
varying vec2 v_texcoord;
varying vec3 v_light;
void main() {
  vec3 n = normalize(u_normalMatrix * a_normal);
  vec3 t = normalize(u_normalMatrix * a_tangent.xyz);
  vec3 b = cross(n, t) * sign(a_tangent.w);
  vec3 l = normalize(u_vector);
  v_light = vec3(dot(l, t), dot(l, b), dot(l, n));
  v_texcoord = a_texcoord;
  gl_Position = u_mvp * vec4(a_position, 1.0);
}
