precision mediump float;

uniform mat4 uMVPMatrix;
uniform float uRevAspect;

attribute vec4 aPosition;
attribute vec2 aTextureCoord;

// centered, in units of the plane's width: the planet plane is 80% of that width
varying vec2 vPosition;

void main() {
	vPosition = (aTextureCoord - 0.5) * vec2(1.0, uRevAspect);
	gl_Position = uMVPMatrix * aPosition;
}
