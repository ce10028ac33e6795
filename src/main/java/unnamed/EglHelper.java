/*
 * Sets up EGL once in initialize, then serves window surfaces that share its one display, config
 * and context. A caller creates a surface from a SurfaceHolder, makes it current, draws with GLES
 * and swaps buffers; size is read back from the surface. Every other method uses the fields
 * initialize fills, so it must have returned 0 first.
 */
package unnamed;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * One EGL display, RGBA8888 config and OpenGL ES 2 context, shared by the surfaces made from it.
 */
public class EglHelper {
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private EGL10 egl;
    private EGLDisplay display;
    private EGLConfig config;
    private EGLContext context;

    /**
     * Returns 0 when the context is ready, -1 otherwise, also where the platform has no EGL.
     */
    public int initialize() {
        try {
            // LinkageError is caught so that a platform without the EGL classes yields -1 instead
            // of a crash.
            egl = (EGL10) EGLContext.getEGL();
        } catch (LinkageError noEgl) {
            return -1;
        }
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // The two-element array receives the EGL major and minor version, which are not used.
        if (display == null || display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, new int[2])) return -1;
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        int[] attribs = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
        // Only the first matching config is asked for; count[0] of 0 means none matched.
        if (!egl.eglChooseConfig(display, attribs, configs, 1, count) || count[0] == 0) return -1;
        config = configs[0];
        // EGL_NO_CONTEXT means no sharing with another context; the attribute list asks for client
        // version 2.
        context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        return (context == null || context == EGL10.EGL_NO_CONTEXT) ? -1 : 0;
    }

    public EGLSurface createWindowSurface(SurfaceHolder holder) {
        return egl.eglCreateWindowSurface(display, config, holder, null);
    }

    public boolean makeCurrent(EGLSurface surface) {
        // A failed eglCreateWindowSurface gives EGL_NO_SURFACE, which is turned away here without
        // calling EGL.
        return surface != null && surface != EGL10.EGL_NO_SURFACE && egl.eglMakeCurrent(display, surface, surface, context);
    }

    public int getWidth(EGLSurface surface) {
        return query(surface, EGL10.EGL_WIDTH);
    }

    public int getHeight(EGLSurface surface) {
        return query(surface, EGL10.EGL_HEIGHT);
    }

    public void destroySurface(EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }

    public boolean swapBuffers(EGLSurface surface) {
        return egl.eglSwapBuffers(display, surface);
    }

    private int query(EGLSurface surface, int what) {
        int[] value = new int[1];
        // The array starts at 0, so a failed query reports 0.
        egl.eglQuerySurface(display, surface, what, value);
        return value[0];
    }
}
