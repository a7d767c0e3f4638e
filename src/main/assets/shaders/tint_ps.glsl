precision mediump float;
uniform sampler2D u_diffuse;
uniform vec4 u_color;
varying vec2 v_texcoord;
void main() {
  gl_FragColor = texture2D(u_diffuse, v_texcoord) * u_color;
}
