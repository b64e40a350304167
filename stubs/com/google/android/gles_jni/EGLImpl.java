/*
 * Stand-in for the device's EGL driver, for runs under Robolectric: it answers Rajawali's version
 * check as a device with EGL 1.4 and one OpenGL ES 2.0 config would. It draws nothing; the calls
 * nothing here makes are refused.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {

	private static final int EGL_OPENGL_ES2_BIT = 4;
	private final EGLConfig config = new EGLConfig() { };

	public EGLDisplay eglGetDisplay(Object nativeDisplay) {
		return new EGLDisplayImpl(1);
	}

	public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
		// Always reports EGL 1.4, whereas a driver reports its own version.
		majorMinor[0] = 1;
		majorMinor[1] = 4;
		return true;
	}

	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
		count[0] = 1;
		if (configs != null && size > 0)
			configs[0] = config;
		return true;
	}

	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		// Only EGL_RENDERABLE_TYPE is answered, always as ES 2.0, whereas a driver answers every
		// valid attribute.
		if (attribute != EGL_RENDERABLE_TYPE)
			return false;
		value[0] = EGL_OPENGL_ES2_BIT;
		return true;
	}

	public boolean eglTerminate(EGLDisplay display) {
		return true;
	}

	private static UnsupportedOperationException refused() {
		return new UnsupportedOperationException("not part of the EGL stand-in");
	}

	/**
	 * These throw, whereas EGL10 carries the call out, so no context or surface can be made here.
	 */
	public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] c, int s, int[] n) { throw refused(); }
	public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { throw refused(); }
	public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { throw refused(); }
	public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { throw refused(); }
	public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { throw refused(); }
	public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { throw refused(); }
	public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { throw refused(); }
	public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { throw refused(); }
	public EGLContext eglGetCurrentContext() { throw refused(); }
	public EGLDisplay eglGetCurrentDisplay() { throw refused(); }
	public EGLSurface eglGetCurrentSurface(int r) { throw refused(); }
	public int eglGetError() { throw refused(); }
	public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { throw refused(); }
	public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { throw refused(); }
	public String eglQueryString(EGLDisplay d, int n) { throw refused(); }
	public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { throw refused(); }
	public boolean eglReleaseThread() { throw refused(); }
	public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { throw refused(); }
	public boolean eglWaitGL() { throw refused(); }
	public boolean eglWaitNative(int e, Object b) { throw refused(); }
}
