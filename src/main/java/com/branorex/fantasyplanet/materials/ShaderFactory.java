/*
 * Maps shader roles to raw resource ids through two enums and builds shader objects for the
 * planet, corona and stars. Each Create method returns a CustomRawVertexShader for VERTEX_SHADER
 * and a fragment shader class for FRAGMENT_SHADER. Callers cast the AShader result to the concrete
 * class, so the fragment class chosen in each method must match that cast; the stars method uses
 * PlanetFragmentShader.
 */
package com.branorex.fantasyplanet.materials;

import com.branorex.fantasyplanet.R;

import org.rajawali3d.materials.shaders.AShader;

public final class ShaderFactory {

	public enum TYPE {
		VERTEX_SHADER, FRAGMENT_SHADER;
	}

	/**
	 * Lets both enums expose the raw resource id behind each shader.
	 */
	public interface SHADER {
		public int getResId();
	}

	public enum VT_SHADER implements SHADER {

		PLANET(R.raw.planet_vertex_shader), CORONA(R.raw.corona_vert_shader), STARS(R.raw.stars_vert_shader);

		private final int	resId;

		VT_SHADER(final int rId) {
			this.resId = rId;
		}

		@Override
		public int getResId() {
			return this.resId;
		}

	}

	public enum FT_SHADER implements SHADER {
		PLANET2(R.raw.planet_fragment_shader), STARS(R.raw.stars_frag_shader), PLANET_CRONA(R.raw.corona_fragment_shader);

		private final int	resId;

		FT_SHADER(final int rId) {
			this.resId = rId;
		}

		@Override
		public int getResId() {
			return this.resId;
		}

	}

	public static AShader CreatePlanetShader(final TYPE type) {
		// The two TYPE values are both handled, so a non-null type never leaves shader null; a
		// null type makes the switch throw.
		AShader shader = null;
		switch (type) {
			case VERTEX_SHADER:
				shader = new CustomRawVertexShader(VT_SHADER.PLANET.getResId());
				break;
			case FRAGMENT_SHADER:
				shader = new PlanetFragmentShader(FT_SHADER.PLANET2.getResId());
				break;
		}
		return shader;

	}

	public static AShader CreatePlanetCoronaShader(final TYPE type) {
		AShader shader = null;
		switch (type) {
			case VERTEX_SHADER:
				shader = new CustomRawVertexShader(VT_SHADER.CORONA.getResId());
				break;
			case FRAGMENT_SHADER:
				shader = new CoronaFragmentShader(FT_SHADER.PLANET_CRONA.getResId());
				break;
		}
		return shader;

	}

	public static AShader CreateBackgroundStarsShader(final TYPE type) {
		AShader shader = null;
		switch (type) {
			case VERTEX_SHADER:
				shader = new CustomRawVertexShader(VT_SHADER.STARS.getResId());
				break;
			case FRAGMENT_SHADER:
				shader = new PlanetFragmentShader(FT_SHADER.STARS.getResId());
				break;
		}
		return shader;

	}

}
