// Stand-in for the real-time streaming SDK, which is not served: its EGL/GL error checks and buffer helper.
package com.brameren.media.opengl.android;

import android.opengl.EGL14;
import android.opengl.GLES20;

import com.brameren.system.PhenixRuntimeException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class GlUtilities {

    private GlUtilities() {
    }

    static void eglCheck(String call) {
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            throw new PhenixRuntimeException(call + " failed: EGL error 0x" + Integer.toHexString(error));
        }
    }

    static void glCheck(String call) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new PhenixRuntimeException(call + " failed: GL error 0x" + Integer.toHexString(error));
        }
    }

    static ByteBuffer floatArrayToByteBuffer(float[] values) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder());
        buffer.asFloatBuffer().put(values);
        return buffer;
    }
}
