precision mediump float;

uniform mat4 uMVPMatrix;

attribute vec4 aPosition;
attribute vec2 aTextureCoord;

varying vec2 vTextureCoord;

void main() {
	// the planet plane is square, so its texture coordinates are already round
	vTextureCoord = aTextureCoord;
	gl_Position = uMVPMatrix * aPosition;
}
