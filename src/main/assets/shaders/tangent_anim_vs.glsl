precision mediump float;
uniform mat4 u_mvp;
uniform mat3 u_normalMatrix;
uniform vec3 u_vector;
uniform float u_blend;
attribute vec3 a_position;
attribute vec3 a_position2;
attribute vec3 a_normal;
attribute vec3 a_normal2;
attribute vec4 a_tangent;
attribute vec4 a_tangent2;
attribute vec2 a_texcoord;
varying vec2 v_texcoord;
varying vec3 v_light;
void main() {
  vec4 tg = mix(a_tangent, a_tangent2, u_blend);
  vec3 n = normalize(u_normalMatrix * mix(a_normal, a_normal2, u_blend));
  vec3 t = normalize(u_normalMatrix * tg.xyz);
  vec3 b = cross(n, t) * sign(tg.w);
  vec3 l = normalize(u_vector);
  v_light = vec3(dot(l, t), dot(l, b), dot(l, n));
  v_texcoord = a_texcoord;
  gl_Position = u_mvp * vec4(mix(a_position, a_position2, u_blend), 1.0);
}
