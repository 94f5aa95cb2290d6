/*
 * Sets up an EGL display, an OpenGL ES 2 context and a window surface bound to an Android Surface,
 * then lets callers bind that context, present frames and tear it down. The constructor must run
 * first: it initializes the default display, picks an ES2-renderable config whose 8-bit RGBA sizes
 * and native visual id match the requested pixel format, then creates the context and window
 * surface from that same config. activate binds the context and surface to the calling thread and
 * deactivate unbinds them. swapBuffers presents what was drawn while bound. release destroys the
 * surface, context and display, in that order.
 */
package com.brameren.media.opengl.android;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.brameren.environment.Logger;
import com.brameren.system.PhenixAssert;
import com.brameren.system.PhenixRuntimeException;

import java.util.Locale;

/**
 * Class to establish a rendering context against a concrete drawing surface.
 */
final class SurfaceRenderingContext
{
    private static final String TAG = SurfaceRenderingContext.class.getSimpleName();

    /**
     * A single exact-match requirement on a config: the EGL attribute to query and the value it
     * must report.
     */
    private class EglConfigConstraint
    {
        public int attribute;
        public int value;

        EglConfigConstraint(int attr, int val)
        {
            this.attribute = attr;
            this.value = val;
        }
    }

    private EGLDisplay eglDisplay_;
    private EGLContext eglContext_;
    private final EGLSurface targetSurfaceEgl_;

    /**
     * The steps run in a fixed order, because each needs the result of the one before: display,
     * then initialize, then config, then context, then window surface. A PhenixRuntimeException is
     * thrown if the display cannot be obtained, if initialization fails, or if no config matches.
     */
    SurfaceRenderingContext(final Surface nativeSurface, int pixelFormat)
    {
        this.eglDisplay_ = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (this.eglDisplay_ == null)
        {
            throw new PhenixRuntimeException("Unable to get default display");
        }
        GlUtilities.eglCheck("eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)");

        // eglInitialize writes the major version at offset 0 and the minor version at offset 1 of
        // this same array.
        final int[] version = new int[] { 0, 0 };
        if (!EGL14.eglInitialize(eglDisplay_, version, 0, version, 1))
        {
            throw new PhenixRuntimeException("Unable to initialize EGL");
        }
        GlUtilities.eglCheck("eglInitialize(eglDisplay_, version, 0, version, 1)");

        // The values are compared with strict equality, so a config reporting 10-bit red, or a
        // native visual id other than pixelFormat, is rejected rather than accepted as a superset.
        final EglConfigConstraint[] eglConfigConstraints =
        {
            new EglConfigConstraint(EGL14.EGL_RED_SIZE, 8),
            new EglConfigConstraint(EGL14.EGL_GREEN_SIZE, 8),
            new EglConfigConstraint(EGL14.EGL_BLUE_SIZE, 8),
            new EglConfigConstraint(EGL14.EGL_ALPHA_SIZE, 8),
            new EglConfigConstraint(EGL14.EGL_NATIVE_VISUAL_ID, pixelFormat),
        };

        final EGLConfig eglConfig = chooseConfigMatchingConstraints(eglDisplay_, eglConfigConstraints);

        // Requests an OpenGL ES 2 context, consistent with the EGL_OPENGL_ES2_BIT filter used when
        // choosing the config; EGL_NONE terminates the list.
        final int[] attrib_list =
        {
            EGL14.EGL_CONTEXT_CLIENT_VERSION,
            2,
            EGL14.EGL_NONE
        };
        eglContext_ = EGL14.eglCreateContext(eglDisplay_, eglConfig, EGL14.EGL_NO_CONTEXT, attrib_list, 0);
        GlUtilities.eglCheck("eglCreateContext(eglDisplay_, eglConfig, EGL14.EGL_NO_CONTEXT, contextAttributes, 0)");

        // The queried client version is only logged, as a diagnostic of what EGL actually created.
        final int[] queryResult = new int[] { 0 };
        EGL14.eglQueryContext(eglDisplay_, eglContext_, EGL14.EGL_CONTEXT_CLIENT_VERSION, queryResult, 0);
        GlUtilities.eglCheck("eglQueryContext(eglDisplay_, eglContext_, EGL14.EGL_CONTEXT_CLIENT_VERSION, queryResult, 0)");
        Logger.info(TAG, "Initialized EGL context, client version " + queryResult[0]);

        final int[] surfaceAttributes = { EGL14.EGL_NONE };
        targetSurfaceEgl_ = EGL14.eglCreateWindowSurface(eglDisplay_, eglConfig, nativeSurface, surfaceAttributes, 0);
        GlUtilities.eglCheck("eglCreateWindowSurface(eglDisplay_, eglConfig, targetSurface, surfaceAttributes, 0)");
    }

    /**
     * Binds the context to the calling thread with the window surface as both draw and read
     * target, so GL calls and swapBuffers must come from the same thread. After release the
     * context is null, and this only logs an error and returns.
     */
    public void activate()
    {
        if (eglContext_ == null)
        {
            Logger.error(TAG, "SurfaceRenderingContext.activate() called in uninitialized state");
            return;
        }

        EGL14.eglMakeCurrent(eglDisplay_, targetSurfaceEgl_, targetSurfaceEgl_, eglContext_);
        GlUtilities.eglCheck("eglMakeCurrent(eglDisplay_, targetSurfaceEgl_, targetSurfaceEgl_, eglContext_)");
    }

    /**
     * Detaches any context and surface from the calling thread, leaving both alive for a later
     * activate.
     */
    public void deactivate()
    {
        EGL14.eglMakeCurrent(eglDisplay_, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        GlUtilities.eglCheck("eglMakeCurrent(eglDisplay_, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)");
    }

    /**
     * Attempt to release the allocated underlying rendering context.
     */
    public void release()
    {
        // Guarded on the context, so a second call does nothing. The window surface is destroyed
        // before its context, and both before the display is terminated. The display and context
        // fields are nulled, which makes activate refuse to bind afterwards.
        if (eglContext_ != null)
        {
            EGL14.eglDestroySurface(eglDisplay_, targetSurfaceEgl_);
            EGL14.eglDestroyContext(eglDisplay_, eglContext_);
            EGL14.eglTerminate(eglDisplay_);
            eglContext_ = null;
            eglDisplay_ = null;
        }
    }

    /**
     * Swap the graphics buffers representing completed render output.
     */
    public void swapBuffers()
    {
        // Presents the frame rendered into the window surface; the context must be current on this
        // thread, via activate.
        EGL14.eglSwapBuffers(eglDisplay_, targetSurfaceEgl_);
        GlUtilities.eglCheck("eglSwapBuffers(eglDisplay_, targetSurfaceEgl_)");
    }

    /**
     * Returns true only if every constraint matches exactly, and an empty constraint array
     * therefore matches any config. A failed attribute read logs a warning and rejects the config
     * instead of throwing.
     */
    private boolean isConfigMatchingConstraints(final EGLDisplay eglDisplay, final EGLConfig eglConfig,
            final EglConfigConstraint[] eglConfigConstraints)
    {
        for (int i = 0; i < eglConfigConstraints.length; ++i)
        {
            int [] value = new int[] { 0 };
            int attr = eglConfigConstraints[i].attribute;
            if (!EGL14.eglGetConfigAttrib(eglDisplay, eglConfig, attr, value, 0))
            {
                Logger.warn(TAG, "getConfigAttrib for attribute [" + attr + "] failed");
                return false;
            }

            if (value[0] != eglConfigConstraints[i].value)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Asks EGL for up to 256 ES2-renderable configs and returns the first one, in EGL's order,
     * that passes every constraint. For example, if config 0 has alpha size 0 and config 1 has
     * 8/8/8/8 bits and a visual id equal to pixelFormat, config 1 is chosen and logged. When
     * nothing matches, all configs are dumped to the log before throwing.
     */
    private EGLConfig chooseConfigMatchingConstraints(final EGLDisplay eglDisplay, final EglConfigConstraint[] eglConfigConstraints)
    {
        int[] configAttributes =
        {
            EGL14.EGL_RENDERABLE_TYPE,
            EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_NONE
        };
        int[] numConfigs = new int[] { 0 };
        // At most 256 configs are examined; any config beyond that count is never considered.
        EGLConfig[] configs = new EGLConfig[256];
        boolean retVal = EGL14.eglChooseConfig(eglDisplay, configAttributes, 0, configs, 0, configs.length, numConfigs, 0);
        PhenixAssert.phenixAssert(retVal, "eglChooseConfig() failed to get configs");

        for (int i = 0; i < numConfigs[0]; ++i)
        {
            EGLConfig config = configs[i];
            if (isConfigMatchingConstraints(eglDisplay, config, eglConfigConstraints))
            {
                Logger.info(TAG, "Selected EGL config:");
                dumpConfig(eglDisplay, config);
                return config;
            }
        }

        dumpAllEglConfigs(eglDisplay);
        throw new PhenixRuntimeException("Failed to find suitable EGL config");
    }

    /**
     * Uses eglGetConfigs with no filter, so the log lists every config up to 256, not only the
     * ES2-renderable ones, separated by dashed lines.
     */
    private void dumpAllEglConfigs(EGLDisplay eglDisplay)
    {
        Logger.info(TAG, "Available EGL configs:");
        EGLConfig[] configs = new EGLConfig[256];
        int[] numConfigs = new int[] {0};
        EGL14.eglGetConfigs(eglDisplay, configs, 0, configs.length, numConfigs, 0);
        for (int i = 0; i < numConfigs[0]; i++)
        {
            Logger.info(TAG, "----------------------------------");
            dumpConfig(eglDisplay, configs[i]);
        }
        Logger.info(TAG, "----------------------------------");
    }

    /**
     * attributes and attributeNames are parallel arrays read at the same index. An entry added to
     * one must be added to the other at the same position, or the log labels shift and a shorter
     * names array would overrun.
     */
    private void dumpConfig(EGLDisplay eglDisplay, EGLConfig eglConfig)
    {
        final int[] attributes =
        {
            EGL14.EGL_ALPHA_SIZE,
            EGL14.EGL_ALPHA_MASK_SIZE,
            EGL14.EGL_BIND_TO_TEXTURE_RGB,
            EGL14.EGL_BIND_TO_TEXTURE_RGBA,
            EGL14.EGL_BLUE_SIZE,
            EGL14.EGL_BUFFER_SIZE,
            EGL14.EGL_COLOR_BUFFER_TYPE,
            EGL14.EGL_CONFIG_CAVEAT,
            EGL14.EGL_CONFIG_ID,
            EGL14.EGL_CONFORMANT,
            EGL14.EGL_DEPTH_SIZE,
            EGL14.EGL_GREEN_SIZE,
            EGL14.EGL_LEVEL,
            EGL14.EGL_LUMINANCE_SIZE,
            EGL14.EGL_MAX_PBUFFER_WIDTH,
            EGL14.EGL_MAX_PBUFFER_HEIGHT,
            EGL14.EGL_MAX_PBUFFER_PIXELS,
            EGL14.EGL_MAX_SWAP_INTERVAL,
            EGL14.EGL_MIN_SWAP_INTERVAL,
            EGL14.EGL_NATIVE_RENDERABLE,
            EGL14.EGL_NATIVE_VISUAL_ID,
            EGL14.EGL_NATIVE_VISUAL_TYPE,
            EGL14.EGL_RED_SIZE,
            EGL14.EGL_RENDERABLE_TYPE,
            EGL14.EGL_SAMPLE_BUFFERS,
            EGL14.EGL_SAMPLES,
            EGL14.EGL_STENCIL_SIZE,
            EGL14.EGL_SURFACE_TYPE,
            EGL14.EGL_TRANSPARENT_TYPE,
            EGL14.EGL_TRANSPARENT_RED_VALUE,
            EGL14.EGL_TRANSPARENT_GREEN_VALUE,
            EGL14.EGL_TRANSPARENT_BLUE_VALUE,
        };
        final String [] attributeNames =
        {
            "EGL_ALPHA_SIZE",
            "EGL_ALPHA_MASK_SIZE",
            "EGL_BIND_TO_TEXTURE_RGB",
            "EGL_BIND_TO_TEXTURE_RGBA",
            "EGL_BLUE_SIZE",
            "EGL_BUFFER_SIZE",
            "EGL_COLOR_BUFFER_TYPE",
            "EGL_CONFIG_CAVEAT",
            "EGL_CONFIG_ID",
            "EGL_CONFORMANT",
            "EGL_DEPTH_SIZE",
            "EGL_GREEN_SIZE",
            "EGL_LEVEL",
            "EGL_LUMINANCE_SIZE",
            "EGL_MAX_PBUFFER_WIDTH",
            "EGL_MAX_PBUFFER_HEIGHT",
            "EGL_MAX_PBUFFER_PIXELS",
            "EGL_MAX_SWAP_INTERVAL",
            "EGL_MIN_SWAP_INTERVAL",
            "EGL_NATIVE_RENDERABLE",
            "EGL_NATIVE_VISUAL_ID",
            "EGL_NATIVE_VISUAL_TYPE",
            "EGL_RED_SIZE",
            "EGL_RENDERABLE_TYPE",
            "EGL_SAMPLE_BUFFERS",
            "EGL_SAMPLES",
            "EGL_STENCIL_SIZE",
            "EGL_SURFACE_TYPE",
            "EGL_TRANSPARENT_TYPE",
            "EGL_TRANSPARENT_RED_VALUE",
            "EGL_TRANSPARENT_GREEN_VALUE",
            "EGL_TRANSPARENT_BLUE_VALUE",
        };

        // A single buffer is reused for every attribute; on a failed read its stale content is not
        // printed, only "read failed".
        final int [] value = new int[] { 0 };
        for (int i = 0; i < attributes.length; ++i)
        {
            int attr = attributes[i];
            String attrName = attributeNames[i];
            if (EGL14.eglGetConfigAttrib(eglDisplay, eglConfig, attr, value, 0))
            {
                Logger.info(TAG, String.format(Locale.getDefault(),"  %s: [%d]\n", attrName, value[0]));
            }
            else
            {
                Logger.info(TAG, String.format(Locale.getDefault(),"  %s: [read failed]\n", attrName));
            }
        }
    }
}
