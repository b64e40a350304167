/*
 * Stand-in for the device's EGL context, for runs under Robolectric: EGL10 makes one for
 * EGL_NO_CONTEXT, and the device's own loads a native GL. It has no GL.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

	public EGLContextImpl(long handle) {
	}

	@Override
	public GL getGL() {
		// getGL gives null here, unlike the device's EGLContextImpl, which returns its GL.
		return null;
	}
}
