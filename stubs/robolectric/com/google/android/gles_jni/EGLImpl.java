/*
 * Stand-in for the GPU: Android's EGL10 implementation, which EGLContext.getEGL() creates. Its
 * display, config, context and surfaces are non-null and every call succeeds; it draws nothing,
 * and a buffer swap waits one frame (16 ms), as a display's refresh would. It and EGLContextImpl
 * replace android-all's classes on the test class path (test classes come first): Robolectric
 * never loads javax.* into its sandbox, so EGLContext, EGL10 and these classes load outside it,
 * where no shadow applies and Android's natives are missing.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Hands out contexts and surfaces numbered from one counter under the instance lock, and keeps a
 * single current draw surface and context for the whole instance, where EGL keeps one per thread.
 * Unlike EGL, it ignores attribute lists, so even eglGetConfigs yields one config. It answers
 * every attribute, context and surface query with 0 and every string query with an empty string,
 * and destroying a context or surface frees nothing.
 */
public class EGLImpl implements EGL10 {
    private final EGLDisplay display = new EGLDisplayImpl(1);
    private EGLSurface surface = EGL_NO_SURFACE;
    private EGLContext context = EGL_NO_CONTEXT;
    private long handles = 1;

    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return display;
    }

    public boolean eglInitialize(EGLDisplay display, int[] version) {
        if (version != null && version.length >= 2) {
            version[0] = 1;
            version[1] = 4;
        }
        return true;
    }

    public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) {
        if (configs != null && size > 0)
            configs[0] = new EGLConfigImpl(1);
        if (count != null)
            count[0] = 1;
        return true;
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        return eglChooseConfig(display, null, configs, size, count);
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        value[0] = 0;
        return true;
    }

    public synchronized EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
        return new EGLContextImpl(handles++);
    }

    public synchronized EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
        return new EGLSurfaceImpl(handles++);
    }

    public synchronized EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
        return new EGLSurfaceImpl(handles++);
    }

    public synchronized EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) {
        return new EGLSurfaceImpl(handles++);
    }

    public synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        this.surface = draw;
        this.context = context;
        return true;
    }

    public synchronized EGLContext eglGetCurrentContext() {
        return context;
    }

    public synchronized EGLDisplay eglGetCurrentDisplay() {
        return context == EGL_NO_CONTEXT ? EGL_NO_DISPLAY : display;
    }

    public synchronized EGLSurface eglGetCurrentSurface(int readdraw) {
        return surface;
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        try {
            Thread.sleep(16);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
        return true;
    }

    public int eglGetError() {
        return EGL_SUCCESS;
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        value[0] = 0;
        return true;
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        value[0] = 0;
        return true;
    }

    public String eglQueryString(EGLDisplay display, int name) {
        return "";
    }

    public boolean eglReleaseThread() {
        return true;
    }

    public boolean eglWaitGL() {
        return true;
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
