#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

uniform float uTime;

varying vec2 vPosition;

float hash(vec2 p) {
	return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
	// one star at most in each of 60 cells across the height
	vec2 cell = floor(vPosition * 60.0);
	vec2 f = fract(vPosition * 60.0) - 0.5;
	float h = hash(cell);
	float star = 0.0;
	if (h > 0.96) {
		vec2 offset = vec2(hash(cell + 1.7), hash(cell + 3.1)) - 0.5;
		float twinkle = 0.6 + 0.4 * sin(uTime * 50.0 + h * 100.0);
		star = smoothstep(0.2, 0.0, length(f - offset * 0.5)) * twinkle;
	}
	gl_FragColor = vec4(vec3(star), 1.0);
}
