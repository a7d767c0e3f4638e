precision mediump float;
uniform sampler2D u_diffuse;
uniform sampler2D u_specMap;
uniform vec4 u_color;
uniform vec4 u_color2;
varying vec2 v_texcoord;
void main() {
  vec4 glow = texture2D(u_specMap, v_texcoord) * u_color * u_color2;
  gl_FragColor = vec4(texture2D(u_diffuse, v_texcoord).rgb + glow.rgb, 1.0);
}
