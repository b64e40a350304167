/*
 * Feeds the corona shader program's uniforms: a time-based delta, two color pairs, aura intensity,
 * radius and a drifting noise offset. setLocations looks up the uniform handles for the linked
 * program. applyParams derives delta and the noise offset from the latest setTime value and
 * uploads everything, but uploads nothing while WallpaperRenderer.isSwitchingTxt is set.
 */
package com.branorex.fantasyplanet.materials;

import android.opengl.GLES20;

import com.branorex.fantasyplanet.Utils;
import com.branorex.fantasyplanet.Utils.COLOR;
import com.branorex.fantasyplanet.WallpaperRenderer;

import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.util.RawShaderLoader;

public class CoronaFragmentShader extends FragmentShader {
	private int		muDeltaHandle;
	float			delta;
	/**
	 * The sign applied to delta; only the three-argument updateColors changes it, to -1 or 1.
	 */
	private float	mMixOrder			= 1f;
	private int		muColor1a, muColor1b, muColor2a, muColor2b;

	private float	mAuraIntensity	= 0.3f;
	private float	mRadius				= Utils.sRadius;
	private int		muAuraIntensity, muRadius;

	private COLOR	color1a				= Utils.getInitialColor1();
	private COLOR	color2a				= Utils.getInitialColor2();

	float			mTime					= 0f;
	private int		muNoiseExtraOffset;

	/**
	 * The x component stays 0, while y and z drift with time.
	 */
	private float[] mNoiseExtraOffset;

	public CoronaFragmentShader(final int resourceId) {
		super();
		// The source is fetched ready-made from a raw resource, and mNeedsBuild is cleared.
		mNeedsBuild = false;
		mNoiseExtraOffset = new float[3];
		mNoiseExtraOffset[0] = 0;
		mShaderString = RawShaderLoader.fetch(resourceId);
	}

	@Override
	public void setLocations(final int programHandle) {
		super.setLocations(programHandle);
		// The aura intensity is re-read from Utils whenever locations are set, replacing any value
		// given earlier through setAuraIntesityValue.
		mAuraIntensity = Utils.getAuraIntensity();
		muDeltaHandle = getUniformLocation(programHandle, "delta");

		muColor1a = getUniformLocation(programHandle, "uColor1a");
		muColor1b = getUniformLocation(programHandle, "uColor1b");
		muColor2a = getUniformLocation(programHandle, "uColor2a");
		muColor2b = getUniformLocation(programHandle, "uColor2b");
		muAuraIntensity = getUniformLocation(programHandle, "uAuraIntensity");
		muRadius = getUniformLocation(programHandle, "uRadius");

		muNoiseExtraOffset = getUniformLocation(programHandle, "uNoiseExtraOffset");
	}

	public void updateColors(final COLOR initialColor1, final COLOR initialColor2) {
		color1a = initialColor1;
		color2a = initialColor2;
	}

	public void updateColors(final COLOR initialColor1, final COLOR initialColor2, final float mMixOrder) {
		color1a = initialColor1;
		color2a = initialColor2;
		this.mMixOrder = mMixOrder;
	}

	public void setTime(final float time) {
		mTime = time;
	}

	public void setAuraIntesityValue(final float r) {
		mAuraIntensity = r;
	}

	@Override
	public void applyParams() {
		super.applyParams();
		delta = (float) Math.sin(mTime);

		// For mTime 2 the offset is (0, -0.7, 0.3).
		mNoiseExtraOffset[1] = -mTime * 0.35f;
		mNoiseExtraOffset[2] = mTime * 0.15f;

		// While a switch is pending, the program keeps the previous frame's uniform values.
		if (!WallpaperRenderer.isSwitchingTxt.get()) {
			GLES20.glUniform1f(muDeltaHandle, delta * mMixOrder);
			GLES20.glUniform1f(muAuraIntensity, mAuraIntensity);
			GLES20.glUniform1f(muRadius, mRadius);
			GLES20.glUniform3f(muNoiseExtraOffset, mNoiseExtraOffset[0], mNoiseExtraOffset[1], mNoiseExtraOffset[2]);
			GLES20.glUniform3f(muColor1a, color1a.r1, color1a.g1, color1a.b1);
			GLES20.glUniform3f(muColor1b, color1a.r2, color1a.g2, color1a.b2);
			GLES20.glUniform3f(muColor2a, color2a.r1, color2a.g1, color2a.b1);
			GLES20.glUniform3f(muColor2b, color2a.r2, color2a.g2, color2a.b2);
		}
	}
}
