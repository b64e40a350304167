#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

uniform sampler2D earthColors;
uniform sampler2D earthColors1;
uniform float uTime;
uniform float delta;
uniform float uRadius;
uniform vec3 uColor1a;
uniform vec3 uColor1b;
uniform vec3 uColor2a;
uniform vec3 uColor2b;

varying vec2 vTextureCoord;

const float PI = 3.14159265;

void main() {
	vec2 p = vTextureCoord - 0.5;
	float d = length(p);
	if (d > uRadius) {
		gl_FragColor = vec4(0.0);
		return;
	}
	// map the disc onto a sphere and turn it with time
	float row = sqrt(max(uRadius * uRadius - p.y * p.y, 0.0001));
	vec2 uv = vec2(asin(clamp(p.x / row, -1.0, 1.0)) / PI + uTime, asin(p.y / uRadius) / PI + 0.5);
	// delta runs -1..1: at -1 the first palette and texture show, at 1 the second
	float k = 0.5 + 0.5 * delta;
	vec4 tex = mix(texture2D(earthColors, uv), texture2D(earthColors1, uv), k);
	float l = dot(tex.rgb, vec3(0.3333));
	vec3 color = mix(mix(uColor1b, uColor2b, k), mix(uColor1a, uColor2a, k), l);
	// darker towards the rim
	float shade = 0.35 + 0.65 * sqrt(uRadius * uRadius - d * d) / uRadius;
	gl_FragColor = vec4(color * shade, smoothstep(uRadius, uRadius - 0.005, d));
}
