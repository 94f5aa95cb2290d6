/*
 * Checks that SurfaceScaler, given an EGL config that reports RGBA 8888, exposes a valid source
 * surface, takes one frame callback and can be released twice. The shadow replaces EGL14's config
 * attribute query so the scaler has values to read when it picks a config, and the test class
 * installs that shadow through its Config annotation.
 */
package com.brameren.media.opengl.android

import android.graphics.PixelFormat
import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLDisplay
import android.view.Surface
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEGL14

/** Robolectric's EGL answers every config query but the attribute one; this config is RGBA 8888. */
@Implements(EGL14::class)
class Rgba8888EglShadow : ShadowEGL14() {
    companion object {
        @JvmStatic
        @Implementation
        fun eglGetConfigAttrib(display: EGLDisplay, config: EGLConfig, attribute: Int, value: IntArray, offset: Int): Boolean {
            // The native visual id answers RGBA_8888 to match the format passed to the scaler, and
            // every other attribute, such as a channel size, answers 8.
            value[offset] = if (attribute == EGL14.EGL_NATIVE_VISUAL_ID) PixelFormat.RGBA_8888 else 8
            return true
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Rgba8888EglShadow::class])
class SurfaceScalerTest {

    @Test
    fun scalerExposesASourceSurfaceDrawsAFrameAndReleases() {
        val target = Surface(SurfaceTexture(1))
        val scaler = SurfaceScaler(target, 1280, 720, 640, 360, PixelFormat.RGBA_8888)
        assertTrue(scaler.surface.isValid)
        scaler.onFrameAvailable(SurfaceTexture(2))
        scaler.release()
        assertNull(scaler.surface)
        // A second release, after the surface is already null, must not throw.
        scaler.release()
    }
}
