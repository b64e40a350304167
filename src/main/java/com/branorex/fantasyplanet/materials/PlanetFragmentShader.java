/*
 * Uploads the planet shader's uniforms and also decides when the renderer switches textures and
 * colors. Each applyParams takes the sine of the latest time, compares it with the previous
 * frame's value and, when the slope turns against the current mMixOrder, flips that sign and sets
 * WallpaperRenderer.isSwitchingTxt. ShaderFactory also uses this class for the stars fragment
 * shader, so that instance runs the same detection.
 */
package com.branorex.fantasyplanet.materials;

import android.opengl.GLES20;

import com.branorex.fantasyplanet.Utils;
import com.branorex.fantasyplanet.Utils.COLOR;
import com.branorex.fantasyplanet.WallpaperRenderer;

import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.util.RawShaderLoader;

public class PlanetFragmentShader extends FragmentShader {

	private int		muDeltaHandle;
	private float	mMixOrder			= 1f;
	private float	mRadius				= Utils.sRadius;
	private int		muRadius;

	/**
	 * prevDelta holds the previous frame's sine value for detecting a change of slope.
	 */
	float			delta, prevDelta;
	private int		muColor1a, muColor1b, muColor2a, muColor2b;
	float			mTime					= 0f;

	private COLOR	color1a				= Utils.getInitialColor1();
	private COLOR	color2a				= Utils.getInitialColor2();

	public PlanetFragmentShader(final int resourceId) {
		super();
		mNeedsBuild = false;
		mShaderString = RawShaderLoader.fetch(resourceId);
	}

	@Override
	public void setLocations(final int programHandle) {
		super.setLocations(programHandle);
		muDeltaHandle = getUniformLocation(programHandle, "delta");
		muRadius = getUniformLocation(programHandle, "uRadius");
		muColor1a = getUniformLocation(programHandle, "uColor1a");
		muColor1b = getUniformLocation(programHandle, "uColor1b");
		muColor2a = getUniformLocation(programHandle, "uColor2a");
		muColor2b = getUniformLocation(programHandle, "uColor2b");
	}

	public void updateColors(final COLOR initialColor1, final COLOR initialColor2) {
		color1a = initialColor1;
		color2a = initialColor2;
	}

	public void setTime(final float time) {
		mTime = time;
	}

	@Override
	public void applyParams() {
		super.applyParams();

		delta = (float) Math.sin(mTime);

		// A turning point of the sine wave flips the mix order and requests a texture switch
		if (mMixOrder == 1 && prevDelta > delta) {
			WallpaperRenderer.isSwitchingTxt.set(true);
			mMixOrder = -1f;
		} else if (mMixOrder == -1 && prevDelta < delta) {
			mMixOrder = 1f;
			WallpaperRenderer.isSwitchingTxt.set(true);
		}
		prevDelta = delta;
		// The flag is checked after it may have been set just above, so the frame in which a turn
		// is found uploads nothing.
		if (!WallpaperRenderer.isSwitchingTxt.get()) {
			GLES20.glUniform1f(muDeltaHandle, delta * mMixOrder);
			GLES20.glUniform1f(muRadius, mRadius);
			GLES20.glUniform3f(muColor1a, color1a.r1, color1a.g1, color1a.b1);
			GLES20.glUniform3f(muColor1b, color1a.r2, color1a.g2, color1a.b2);
			GLES20.glUniform3f(muColor2a, color2a.r1, color2a.g1, color2a.b1);
			GLES20.glUniform3f(muColor2b, color2a.r2, color2a.g2, color2a.b2);
		}
	}
}
