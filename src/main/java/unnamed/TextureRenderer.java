/*
 * Draws the latest frame of a SurfaceTexture as one quad on the current surface, through the
 * texture id that init creates. init must run before getTextureId and draw; draw takes the
 * stream's transform each call so the picture keeps its orientation.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * Draws an external (SurfaceTexture) texture on the current GL surface, scaled by scaleX and
 * scaleY and moved sideways by moveX. Must be used with its GL context current.
 */
public class TextureRenderer {
    /**
     * Clip-space factors: scale 1 and move 0 fill the view, while scale 0.5 with moveX -0.5 puts
     * the picture in the left half.
     */
    public float scaleX = 1, scaleY = 1, moveX = 0;

    private static final String VERTEX = "attribute vec2 aPos; attribute vec2 aTex; uniform mat4 uTex; uniform vec2 uS;"
            + " uniform float uX; varying vec2 vTex;"
            + " void main() { gl_Position = vec4(aPos * uS + vec2(uX, 0.0), 0.0, 1.0); vTex = (uTex * vec4(aTex, 0.0, 1.0)).xy; }";
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float; varying vec2 vTex; uniform samplerExternalOES sTex;"
            + " void main() { gl_FragColor = texture2D(sTex, vTex); }";
    /**
     * Texture v is not flipped here, unlike SceneRenderer's quad, as the SurfaceTexture's
     * transform matrix sets the orientation.
     */
    private static final java.nio.FloatBuffer QUAD = SceneRenderer.floats(-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1);

    private final int[] texture = new int[1];
    private final float[] transform = new float[16];
    private int program = 0;

    public void init() {
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        program = SceneRenderer.program(VERTEX, FRAGMENT);
    }

    public int getTextureId() {
        return texture[0];
    }

    public void draw(SurfaceTexture surfaceTexture) {
        // The matrix belongs to the frame last latched by updateTexImage, so that call comes
        // before this one.
        surfaceTexture.getTransformMatrix(transform);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTex"), 1, false, transform, 0);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uS"), scaleX, scaleY);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uX"), moveX);
        SceneRenderer.drawStrip(program, QUAD);
    }

    public void release() {
        GLES20.glDeleteTextures(1, texture, 0);
        GLES20.glDeleteProgram(program);
    }
}
