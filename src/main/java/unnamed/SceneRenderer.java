/*
 * Uploads each frame into textures and draws one full-view quad whose vertex transform combines
 * the display mode's aspect scaling, zoom, mirroring, rotation and pan. YUV frames use three
 * luminance textures merged into RGB by a shader; Bitmaps use one texture and a pass-through
 * shader. The public fields are read anew at each draw, and setSize must hold the surface size for
 * the aspect maths.
 */
package unnamed;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a video frame (I420 planes or a Bitmap) on the current GL surface with zoom, pan,
 * rotation and mirroring. Must be used with its GL context current.
 */
public class SceneRenderer {
    /** bit 0 mirrors left-right, bit 1 top-bottom */
    public int mirrorMode = 0;
    /** 0 stretch, 1 fit, 2 fill, 3 VR half: scaleX and scaleY as given */
    public int displayMode = 0;
    /**
     * offsetX shifts the picture in clip space, where the view spans -1 to 1; the pan is added on
     * top of it.
     */
    public float offsetX = 0, scaleX = 1, scaleY = 1;
    public float zoom = 1, maxZoom = 4, rotation = 0, panX = 0, panY = 0;

    private static final String VERTEX = "attribute vec2 aPos; attribute vec2 aTex; uniform mat2 uM; uniform vec2 uT;"
            + " varying vec2 vTex; void main() { gl_Position = vec4(uM * aPos + uT, 0.0, 1.0); vTex = aTex; }";
    /**
     * Luma has 0.0625 subtracted and is scaled by 1.164 to expand video range; U and V are centred
     * by subtracting 0.5 before mixing.
     */
    private static final String YUV = "precision mediump float; varying vec2 vTex; uniform sampler2D sY, sU, sV;"
            + " void main() { float y = 1.164 * (texture2D(sY, vTex).r - 0.0625); float u = texture2D(sU, vTex).r - 0.5;"
            + " float v = texture2D(sV, vTex).r - 0.5;"
            + " gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0); }";
    private static final String RGB = "precision mediump float; varying vec2 vTex; uniform sampler2D sY;"
            + " void main() { gl_FragColor = texture2D(sY, vTex); }";
    /**
     * Each vertex is x, y, then u, v; v is 1 at the bottom because picture rows run top-down in
     * the texture while clip y runs up.
     */
    static final FloatBuffer QUAD = floats(-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0);

    /**
     * Unit 0 holds Y or the Bitmap, units 1 and 2 hold U and V.
     */
    private final int[] textures = new int[3];
    private final int yuvProgram, rgbProgram;
    private int width = 0, height = 0, srcWidth = 1, srcHeight = 1;
    private int sourceType = 0;

    /** The start image, if any, is drawn until the first frame. */
    public SceneRenderer(Bitmap startImage) {
        GLES20.glGenTextures(3, textures, 0);
        yuvProgram = program(VERTEX, YUV);
        rgbProgram = program(VERTEX, RGB);
        if (startImage != null) draw(startImage);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** 1 Bitmap, 2 YUV, 0 nothing drawn yet. */
    public int getSourceType() {
        return sourceType;
    }

    /** How far the zoomed picture may be panned each way. */
    public float panLimitX() {
        // At zoom 2 the quad spans -2 to 2, so a pan of 1 brings its edge to the view's edge; this
        // holds for an unscaled, unrotated quad.
        return zoom - 1;
    }

    public float panLimitY() {
        return zoom - 1;
    }

    public void draw(ByteBuffer y, ByteBuffer u, ByteBuffer v, int w, int h) {
        sourceType = 2;
        // I420 chroma planes are half size each way, so a 1280x720 frame uploads 640x360 U and V;
        // integer division drops the last column or row of an odd size.
        upload(0, y, w, h);
        upload(1, u, w / 2, h / 2);
        upload(2, v, w / 2, h / 2);
        drawQuad(yuvProgram, w, h, 3);
    }

    public void draw(Bitmap bitmap) {
        sourceType = 1;
        bind(0);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        drawQuad(rgbProgram, bitmap.getWidth(), bitmap.getHeight(), 1);
    }

    public void release() {
        GLES20.glDeleteTextures(3, textures, 0);
        GLES20.glDeleteProgram(yuvProgram);
        GLES20.glDeleteProgram(rgbProgram);
    }

    private void bind(int unit) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[unit]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    private void upload(int unit, ByteBuffer plane, int w, int h) {
        bind(unit);
        plane.position(0);
        // Rows are packed without padding: a 90-pixel-wide frame has 45-byte chroma rows, which
        // 4-byte alignment would misread.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
    }

    private void drawQuad(int program, int w, int h, int units) {
        srcWidth = w;
        srcHeight = h;
        GLES20.glUseProgram(program);
        String[] samplers = {"sY", "sU", "sV"};
        for (int i = 0; i < units; i++) {
            bind(i);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), i);
        }
        float sx = 1, sy = 1;
        // a compares source and view aspect: a 1280x720 frame in a 1000x1000 view gives 1.778, so
        // fit sets sy to 0.5625 and letterboxes, while fill sets sx to 1.778 and crops the sides.
        float a = (srcWidth / (float) srcHeight) / (width / (float) Math.max(height, 1));
        if (displayMode == 1) {
            if (a > 1) sy = 1 / a; else sx = a;
        } else if (displayMode == 2) {
            if (a > 1) sx = a; else sy = 1 / a;
        } else if (displayMode == 3) {
            sx = scaleX;
            sy = scaleY;
        }
        // Zoom and mirroring multiply whatever the mode chose; a negative factor flips that axis.
        sx *= zoom * ((mirrorMode & 1) != 0 ? -1 : 1);
        sy *= zoom * ((mirrorMode & 2) != 0 ? -1 : 1);
        double r = Math.toRadians(rotation);
        float c = (float) Math.cos(r), s = (float) Math.sin(r);
        // Read column-major with no transpose, the matrix rotates by rotation degrees
        // counter-clockwise after the x and y scaling.
        GLES20.glUniformMatrix2fv(GLES20.glGetUniformLocation(program, "uM"), 1, false, new float[]{c * sx, s * sx, -s * sy, c * sy}, 0);
        // The offset is added after rotation, so panning moves along the view's axes whatever the
        // angle.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uT"), offsetX + panX, panY);
        drawStrip(program, QUAD);
    }

    static void drawStrip(int program, FloatBuffer quad) {
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int tex = GLES20.glGetAttribLocation(program, "aTex");
        quad.position(0);
        // A stride of 16 bytes skips the four floats of a vertex; position 2 starts the texture
        // attribute at u.
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad);
        quad.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    static int program(String vertex, String fragment) {
        int program = GLES20.glCreateProgram();
        int[] types = {GLES20.GL_VERTEX_SHADER, GLES20.GL_FRAGMENT_SHADER};
        String[] sources = {vertex, fragment};
        for (int i = 0; i < 2; i++) {
            int shader = GLES20.glCreateShader(types[i]);
            GLES20.glShaderSource(shader, sources[i]);
            GLES20.glCompileShader(shader);
            GLES20.glAttachShader(program, shader);
            // Deleting after attach only marks the shader; it lives as long as the program it is
            // attached to.
            GLES20.glDeleteShader(shader);
        }
        GLES20.glLinkProgram(program);
        return program;
    }

    static FloatBuffer floats(float... values) {
        // Vertex data from client memory must be a direct buffer in native byte order; the
        // position is reset so readers start at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
