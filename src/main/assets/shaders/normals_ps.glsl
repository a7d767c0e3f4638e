precision mediump float;
uniform sampler2D u_diffuse;
uniform sampler2D u_normalMap;
uniform sampler2D u_specMap;
uniform vec4 u_color;
uniform vec4 u_color2;
varying vec2 v_texcoord;
varying vec3 v_light;
void main() {
  vec3 n = normalize(texture2D(u_normalMap, v_texcoord).xyz * 2.0 - 1.0);
  float d = max(dot(n, normalize(v_light)), 0.0);
  vec3 base = texture2D(u_diffuse, v_texcoord).rgb * (u_color.rgb + u_color2.rgb * d);
  vec3 spec = texture2D(u_specMap, v_texcoord).rgb * u_color2.rgb * pow(d, 8.0);
  gl_FragColor = vec4(base + spec, 1.0);
}
