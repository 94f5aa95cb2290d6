// Stand-in for the real-time streaming SDK, which is not served: compiles and links a GLES2 shader program.
package com.brameren.media.opengl.android;

import android.opengl.GLES20;

import com.brameren.system.PhenixRuntimeException;

import java.util.ArrayList;
import java.util.List;

final class ShaderProgramBuilder {
    private final List<Integer> types = new ArrayList<>();
    private final List<String> sources = new ArrayList<>();

    ShaderProgramBuilder withShaderSourceString(int type, String source) {
        types.add(type);
        sources.add(source);
        return this;
    }

    /**
     * Needs a current GL context.
     */
    ShaderProgram buildShaderProgram() {
        int program = GLES20.glCreateProgram();
        int[] status = new int[1];
        for (int i = 0; i < types.size(); i++) {
            int shader = GLES20.glCreateShader(types.get(i));
            GLES20.glShaderSource(shader, sources.get(i));
            GLES20.glCompileShader(shader);
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] == 0) {
                throw new PhenixRuntimeException("Shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
            }
            GLES20.glAttachShader(program, shader);
            // Flagged only; GL deletes the shader with the program.
            GLES20.glDeleteShader(shader);
        }
        GLES20.glLinkProgram(program);
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            throw new PhenixRuntimeException("Shader link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return new ShaderProgram(program);
    }
}
