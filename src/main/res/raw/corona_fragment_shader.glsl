#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

uniform float delta;
uniform float uAuraIntensity;
uniform float uRadius;
uniform vec3 uNoiseExtraOffset;
uniform vec3 uColor1a;
uniform vec3 uColor1b;
uniform vec3 uColor2a;
uniform vec3 uColor2b;

varying vec2 vPosition;

float hash(vec3 p) {
	return fract(sin(dot(p, vec3(127.1, 311.7, 74.7))) * 43758.5453);
}

float noise(vec3 p) {
	vec3 i = floor(p);
	vec3 f = fract(p);
	f = f * f * (3.0 - 2.0 * f);
	return mix(mix(mix(hash(i), hash(i + vec3(1.0, 0.0, 0.0)), f.x),
			mix(hash(i + vec3(0.0, 1.0, 0.0)), hash(i + vec3(1.0, 1.0, 0.0)), f.x), f.y),
		mix(mix(hash(i + vec3(0.0, 0.0, 1.0)), hash(i + vec3(1.0, 0.0, 1.0)), f.x),
			mix(hash(i + vec3(0.0, 1.0, 1.0)), hash(i + vec3(1.0, 1.0, 1.0)), f.x), f.y), f.z);
}

void main() {
	// the planet plane is 80% of this plane's width
	float r = uRadius * 0.8;
	float d = length(vPosition);
	vec3 q = vec3(vPosition * 8.0, 0.0) + uNoiseExtraOffset;
	float n = 0.65 * noise(q) + 0.35 * noise(q * 2.0);
	float width = 0.06 * (0.4 + n);
	float glow = exp(-max(d - r, 0.0) / width) * smoothstep(r - 0.01, r, d);
	float k = 0.5 + 0.5 * delta;
	vec3 color = mix(mix(uColor1a, uColor2a, k), mix(uColor1b, uColor2b, k), clamp((d - r) / (3.0 * width), 0.0, 1.0));
	gl_FragColor = vec4(color, min(glow * uAuraIntensity * 2.0, 1.0));
}
