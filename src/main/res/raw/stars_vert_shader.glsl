precision mediump float;

uniform mat4 uMVPMatrix;
uniform float uAspect;

attribute vec4 aPosition;
attribute vec2 aTextureCoord;

// centered, in units of the plane's height, so the star cells stay square
varying vec2 vPosition;

void main() {
	vPosition = (aTextureCoord - 0.5) * vec2(uAspect, 1.0);
	gl_Position = uMVPMatrix * aPosition;
}
