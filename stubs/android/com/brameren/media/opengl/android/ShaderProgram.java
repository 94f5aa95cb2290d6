// Stand-in for the real-time streaming SDK, which is not served: a linked GLES2 shader program.
package com.brameren.media.opengl.android;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

final class ShaderProgram {
    private final int program;

    ShaderProgram(int program) {
        this.program = program;
    }

    void activate() {
        GLES20.glUseProgram(program);
        GlUtilities.glCheck("glUseProgram(program)");
    }

    void setVertexAttribute(String name, ByteBuffer values, int size, int type) {
        int location = GLES20.glGetAttribLocation(program, name);
        GLES20.glEnableVertexAttribArray(location);
        GLES20.glVertexAttribPointer(location, size, type, false, 0, values);
        GlUtilities.glCheck("glVertexAttribPointer(" + name + ")");
    }

    void setUniform(String name, int value) {
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, name), value);
        GlUtilities.glCheck("glUniform1i(" + name + ")");
    }

    void release() {
        GLES20.glDeleteProgram(program);
    }
}
