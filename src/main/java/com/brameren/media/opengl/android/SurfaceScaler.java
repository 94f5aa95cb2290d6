package com.brameren.media.opengl.android;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.brameren.environment.Logger;

import java.nio.ByteBuffer;

/**
 * A render sink for GL frames that scales incoming textures to the target size on the underlying target surface.
 */
public final class SurfaceScaler implements SurfaceTexture.OnFrameAvailableListener
{
    /**
     * Positions arrive already in clip space, so they pass through untransformed.
     */
    private static final String VERTEX_SHADER_SOURCE =
        "attribute vec4 vertexPosition;\n" +
        "attribute vec2 vertexTextureCoordinates;\n" +
        "varying vec2 textureCoordinates;\n" +
        "void main()\n" +
        "{\n" +
        "    gl_Position = vertexPosition;\n" +
        "    textureCoordinates = vertexTextureCoordinates;\n" +
        "}\n";
    /**
     * SurfaceTexture frames can only be sampled through samplerExternalOES. The extension
     * directive has to come before any other statement.
     */
    private static final String FRAGMENT_SHADER_SOURCE =
        "#extension GL_OES_EGL_image_external : require\n" +
        "precision mediump float;\n" +
        "uniform samplerExternalOES texture;\n" +
        "varying vec2 textureCoordinates;\n" +
        "void main()\n" +
        "{\n" +
        "    gl_FragColor = texture2D(texture, textureCoordinates);\n" +
        "}\n";

    private static final String TAG = SurfaceScaler.class.getSimpleName();

    /**
     * Four xyz corners in strip order: top-left, top-right, bottom-left, bottom-right. Together
     * they cover the whole -1..1 clip square. Three floats per vertex matches the size 3 passed in
     * onFrameAvailable.
     */
    private final float [] VERTICES =
        { -1.0f, 1.0f, -0.0f, 1.0f, 1.0f, -0.0f, -1.0f, -1.0f, -0.0f, 1.0f, -1.0f, -0.0f };
    /**
     * One uv pair per vertex in the same order. v=0 is paired with the top edge (y=1), and no
     * SurfaceTexture transform matrix is applied.
     */
    private final float [] TEXTURE_COORDINATES =
        { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f };

    private final int width_;
    private final int height_;
    private final int targetWidth_;
    private final int targetHeight_;

    private final ByteBuffer triStripVerticesBuffer_;
    private final ByteBuffer textureCoordinatesBuffer_;
    private SurfaceRenderingContext renderingContext_;
    private ShaderProgram shaderProgram_;
    private SurfaceTexture sourceSurfaceTexture_;
    private Surface sourceSurface_;
    /** Native GL texture id of the underlying source surface texture */
    private int sourceTextureGlName_;

    /**
     * Expose a Surface to a caller who'd like to write into it as an OES texture.
     *
     * @param nativeSurface native target Surface that scaled frames are rendered to.
     * @param width width of the exposed source surface.
     * @param height height of the exposed source surface.
     * @param targetWidth width of the rendered output.
     * @param targetHeight height of the rendered output.
     * @param pixelFormat pixel format of the native surface.
     */
    public SurfaceScaler(final Surface nativeSurface, int width, int height, int targetWidth, int targetHeight, int pixelFormat)
    {
        // The GL context must be current while the shader program and source texture are created,
        // because both belong to it. It is deactivated so the frame callback can make it current
        // on its own thread. The listener is attached last, once everything the callback uses
        // exists.
        this.width_ = width;
        this.height_ = height;
        this.targetWidth_ = targetWidth;
        this.targetHeight_ = targetHeight;

        triStripVerticesBuffer_ = GlUtilities.floatArrayToByteBuffer(VERTICES);
        textureCoordinatesBuffer_ = GlUtilities.floatArrayToByteBuffer(TEXTURE_COORDINATES);

        renderingContext_ = new SurfaceRenderingContext(nativeSurface, pixelFormat);
        renderingContext_.activate();
        shaderProgram_ = new ShaderProgramBuilder()
                .withShaderSourceString(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER_SOURCE)
                .withShaderSourceString(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER_SOURCE)
                .buildShaderProgram();

        createSourceSurface(width, height);
        renderingContext_.deactivate();

        sourceSurfaceTexture_.setOnFrameAvailableListener(this);
    }

    private void createSourceSurface(int width, int height)
    {
        // Generate our own native GL texture id for source surface, initialize a SurfaceTexture instance against it,
        // and wrap this SurfaceTexture object in an Android Surface instance.
        int[] glTextures = new int[] { 0 };
        GLES20.glGenTextures(1, glTextures, 0);
        GlUtilities.glCheck("glGenTextures(1, glTextures, 0)");
        this.sourceTextureGlName_ = glTextures[0];
        sourceSurfaceTexture_ = new SurfaceTexture(sourceTextureGlName_);
        // Producers that do not set their own buffer size deliver width by height frames.
        sourceSurfaceTexture_.setDefaultBufferSize(width, height);
        sourceSurface_ = new Surface(sourceSurfaceTexture_);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
        // Runs on whichever thread SurfaceTexture delivers callbacks to. Exceptions are logged and
        // swallowed, so a bad frame does not end frame delivery.
        try
        {
            if (renderingContext_ == null)
            {
                Logger.error(TAG, "SurfaceScaler.onFrameAvailable: Rendering context is not initialized");
                return;
            }

            // updateTexImage needs the context that owns sourceTextureGlName_ to be current, so
            // this must come first.
            renderingContext_.activate();
            surfaceTexture.updateTexImage();

            // Scaling happens here. The full-screen quad stretches the source texture over the
            // target viewport, so a 1920x1080 source drawn into a 640x360 target is shrunk by 3 on
            // each axis.
            GLES20.glViewport(0, 0, targetWidth_, targetHeight_);
            GlUtilities.glCheck("glViewport(0, 0, targetWidth_, targetHeight_)");
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GlUtilities.glCheck("glClearColor(0.0f, 0.0f, 0.0f, 1.0f)");
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GlUtilities.glCheck("glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT)");

            shaderProgram_.activate();
            // Unit 0 here must agree with the value 0 given to the "texture" uniform below.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GlUtilities.glCheck("glActiveTexture(GLES20.GL_TEXTURE0)");
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, sourceTextureGlName_);
            GlUtilities.glCheck("glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, sourceTextureGlName_)");

            shaderProgram_.setVertexAttribute("vertexPosition", triStripVerticesBuffer_, 3, GLES20.GL_FLOAT);
            shaderProgram_.setVertexAttribute("vertexTextureCoordinates", textureCoordinatesBuffer_, 2, GLES20.GL_FLOAT);
            shaderProgram_.setUniform("texture", 0);

            // Four vertices as a strip form two triangles covering the viewport.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GlUtilities.glCheck("glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)");

            renderingContext_.swapBuffers();
            GLES20.glUseProgram(0);
            GlUtilities.glCheck("glUseProgram(0)");

            renderingContext_.deactivate();
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Caught Exception in onFrameAvailable().", e);
        }
    }

    /**
     * Retrieve the Surface object backing this scaling renderer.
     *
     * @return Surface object backing this scaling renderer.
     */
    public final Surface getSurface()
    {
        return sourceSurface_;
    }

    /**
     * Release the underlying GL resources associated with this scaling Surface.
     */
    public void release()
    {
        // The Surface is released and the listener cleared before the SurfaceTexture, so no
        // callback arrives for a released texture. The rendering context goes last. Each block is
        // null-guarded, so repeated calls do nothing. Later callbacks return early because
        // renderingContext_ is null.
        if (sourceSurfaceTexture_ != null)
        {
            sourceSurface_.release();
            sourceSurface_ = null;
            sourceSurfaceTexture_.setOnFrameAvailableListener(null);
            sourceSurfaceTexture_.release();
            sourceSurfaceTexture_ = null;
        }

        if (shaderProgram_ != null)
        {
            shaderProgram_.release();
            shaderProgram_ = null;
        }

        if (renderingContext_ != null)
        {
            renderingContext_.release();
            renderingContext_ = null;
        }
    }
}
