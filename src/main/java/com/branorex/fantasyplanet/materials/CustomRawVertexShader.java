/*
 * Vertex shader whose source comes from a raw resource; it uploads the screen aspect ratio and its
 * reverse as uniforms on every applyParams. Both ratios are read from Utils once, in the
 * constructor, so a later change of screen shape is not picked up by an existing instance.
 */
package com.branorex.fantasyplanet.materials;

import android.opengl.GLES20;

import com.branorex.fantasyplanet.Utils;

import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.util.RawShaderLoader;

public class CustomRawVertexShader extends VertexShader {

	private int			muAspectHandle, muReverseAspectHandle;
	private float		mAspect, mRevAspect;
	private final int	resId;

	public CustomRawVertexShader(final int resId) {
		super();
		mNeedsBuild = false;
		this.resId = resId;
		mAspect = Utils.getScreenAspectRatio();
		mRevAspect = Utils.getScreenReverseAspectRatio();
		initialize();
	}

	@Override
	public void initialize() {
		mShaderString = RawShaderLoader.fetch(resId);
	}

	/**
	 * Left empty because the raw resource already supplies the shader body.
	 */
	@Override
	public void main() {
		// empty
	}

	@Override
	public void setLocations(final int programHandle) {
		super.setLocations(programHandle);

		muAspectHandle = getUniformLocation(programHandle, "uAspect");
		muReverseAspectHandle = getUniformLocation(programHandle, "uRevAspect");

	}

	@Override
	public void applyParams() {
		super.applyParams();
		GLES20.glUniform1f(muAspectHandle, mAspect);
		GLES20.glUniform1f(muReverseAspectHandle, mRevAspect);
	}

}
