/*
 * Stand-in for the device's OpenGL ES 2.0 driver, for runs under Robolectric: it answers what
 * Rajawali asks of the device (its strings and limits), gives each uniform name of a program its
 * own location and keeps the last value uploaded to each, so that a run can read what the shaders
 * uploaded. It draws nothing.
 */
package com.branorex.fantasyplanet;

import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GLES20.class)
public class ShadowGLES20 extends org.robolectric.shadows.ShadowGLES20 {

	private static final Map<Integer, int[]> LIMITS = Map.ofEntries(
			Map.entry(GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, new int[] { 8 }),
			Map.entry(GLES20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS, new int[] { 16 }),
			Map.entry(GLES20.GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS, new int[] { 8 }),
			Map.entry(GLES20.GL_MAX_TEXTURE_SIZE, new int[] { 4096 }),
			Map.entry(GLES20.GL_MAX_CUBE_MAP_TEXTURE_SIZE, new int[] { 4096 }),
			Map.entry(GLES20.GL_MAX_RENDERBUFFER_SIZE, new int[] { 4096 }),
			Map.entry(GLES20.GL_MAX_VIEWPORT_DIMS, new int[] { 4096, 4096 }),
			Map.entry(GLES20.GL_MAX_VERTEX_ATTRIBS, new int[] { 16 }),
			Map.entry(GLES20.GL_MAX_VERTEX_UNIFORM_VECTORS, new int[] { 256 }),
			Map.entry(GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS, new int[] { 224 }),
			Map.entry(GLES20.GL_MAX_VARYING_VECTORS, new int[] { 15 }),
			Map.entry(GLES20.GL_ALIASED_LINE_WIDTH_RANGE, new int[] { 1, 8 }),
			Map.entry(GLES20.GL_ALIASED_POINT_SIZE_RANGE, new int[] { 1, 1024 }));

	private static final Map<String, Integer> locations = new HashMap<>();
	private static final Map<Integer, float[]> values = new HashMap<>();

	/** The last value uploaded to the uniform {@code name} of {@code program}, or null. */
	public static synchronized float[] getUniform(int program, String name) {
		Integer location = locations.get(program + "/" + name);
		return location == null ? null : values.get(location);
	}

	@Resetter
	public static synchronized void reset() {
		locations.clear();
		values.clear();
	}

	@Implementation
	protected static String glGetString(int name) {
		switch (name) {
			case GLES20.GL_VENDOR:
			case GLES20.GL_RENDERER:
				return "stand-in";
			case GLES20.GL_VERSION:
				return "OpenGL ES 2.0";
			case GLES20.GL_EXTENSIONS:
				return "";
			default:
				return null;
		}
	}

	@Implementation
	protected static void glGetIntegerv(int name, int[] params, int offset) {
		int[] limit = LIMITS.get(name);
		// Names missing from LIMITS leave params untouched, whereas a GL driver writes a value for
		// each valid name.
		if (limit != null)
			System.arraycopy(limit, 0, params, offset, limit.length);
	}

	@Implementation
	protected static synchronized int glGetUniformLocation(int program, String name) {
		// Every name gets a fresh location, even one the program lacks, unlike a GL driver, which
		// gives -1 for a name that is not an active uniform.
		return locations.computeIfAbsent(program + "/" + name, key -> locations.size());
	}

	@Implementation
	protected static void glUniform1i(int location, int x) {
		upload(location, x);
	}

	@Implementation
	protected static void glUniform1f(int location, float x) {
		upload(location, x);
	}

	@Implementation
	protected static void glUniform3f(int location, float x, float y, float z) {
		upload(location, x, y, z);
	}

	private static synchronized void upload(int location, float... value) {
		if (location >= 0)
			values.put(location, value);
	}
}
