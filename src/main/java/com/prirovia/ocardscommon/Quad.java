package com.prirovia.ocardscommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Textured rectangle baked around the horizontal screen centre and y = 0. It draws flat-tinted, or
 * textured with one of two blend setups.
 */
public final class Quad {
    
    public int[] textureIds;
    public boolean reuseTexture;
    public float alpha = 1.0f;
    float positionX;
    public float positionY;
    float positionZ;
    float scaleX = 1.0f;
    float scaleY = 1.0f;
    float scaleZ = 1.0f;
    float[] vertices = { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f };
    float[] texCoords = { 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f };
    float[] flippedTexCoords = { 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f };
    FloatBuffer vertexBuffer;
    private FloatBuffer texBuffer;
    FloatBuffer flippedTexBuffer;
    FloatBuffer matrixBuffer;
    ByteBuffer byteBuffer;
    boolean tinted;
    float red;
    float green;
    float blue;
    boolean additive;
    
    public Quad(final float width, final float height) {
        this.textureIds = new int[1];
        this.positionX = 0.0f;
        this.positionY = 0.0f;
        this.positionZ = 0.0f;
        final float[] vertices = this.vertices;
        // Example: width 200 on a 1080-wide screen spans x 440 to 640. At positionX 0 the quad is
        // therefore horizontally centred.
        final float left = AppState.screenWidth / 2.0f + -width / 2.0f;
        vertices[0] = left;
        this.vertices[6] = (this.vertices[3] = left);
        final float[] vertices2 = this.vertices;
        final float bottom = -height / 2.0f;
        vertices2[1] = bottom;
        this.vertices[9] = (this.vertices[7] = bottom);
        final float[] vertices3 = this.vertices;
        final float right = AppState.screenWidth / 2.0f + width / 2.0f;
        // Indices 6 and 9 were set just above and are overwritten here. The final order is
        // left-bottom, left-top, right-bottom, right-top, as the strip requires.
        vertices3[6] = right;
        this.vertices[9] = right;
        final float[] vertices4 = this.vertices;
        final float top = height / 2.0f;
        vertices4[10] = top;
        this.vertices[4] = top;
        final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(this.vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        (this.vertexBuffer = byteBuffer.asFloatBuffer()).put(this.vertices);
        this.vertexBuffer.position(0);
        final ByteBuffer byteBuffer2 = ByteBuffer.allocateDirect(this.texCoords.length * 4);
        byteBuffer2.order(ByteOrder.nativeOrder());
        (this.texBuffer = byteBuffer2.asFloatBuffer()).put(this.texCoords);
        this.texBuffer.position(0);
        // Sized from texCoords; both coordinate arrays hold 8 floats.
        final ByteBuffer byteBuffer3 = ByteBuffer.allocateDirect(this.texCoords.length * 4);
        byteBuffer3.order(ByteOrder.nativeOrder());
        (this.flippedTexBuffer = byteBuffer3.asFloatBuffer()).put(this.flippedTexCoords);
        this.flippedTexBuffer.position(0);
        final ByteBuffer byteBuffer4 = ByteBuffer.allocateDirect(64);
        byteBuffer4.order(ByteOrder.nativeOrder());
        this.matrixBuffer = byteBuffer4.asFloatBuffer();
        // -1 means no texture yet. loadTexture reuses the name only when this is non-negative.
        this.textureIds[0] = -1;
    }
    
    public final void draw() {
        // The tinted path switches texturing and blending off and binds no texture; it turns
        // texturing back on after drawing. The other paths turn blending back on.
        if (tinted) {
            GLES11.glDisable(GLES11.GL_TEXTURE_2D);
            GLES11.glDisable(GLES11.GL_BLEND);
            GLES11.glColor4f(this.red, this.green, this.blue, 1.0f);
        }
        else if (additive) {
           // Differs from the last branch only in the blend factors.
           GLES11.glColor4f(alpha * ReadingScreen.fadeAlpha3,
                               alpha * ReadingScreen.fadeAlpha3,
                               alpha * ReadingScreen.fadeAlpha3,
                               alpha * ReadingScreen.fadeAlpha3);
            GLES11.glEnable(GLES11.GL_BLEND);
            GLES11.glTexEnvi(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE, GLES11.GL_MODULATE);
            GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE);
            GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureIds[0]);
        }
        else {
            GLES11.glColor4f(alpha * ReadingScreen.fadeAlpha3,
                    alpha * ReadingScreen.fadeAlpha3,
                    alpha * ReadingScreen.fadeAlpha3,
                    alpha * ReadingScreen.fadeAlpha3);
            GLES11.glEnable(GLES11.GL_BLEND);
            GLES11.glTexEnvi(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE, GLES11.GL_MODULATE);
            GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
            GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureIds[0]);
        }
        GLES11.glFrontFace(GLES11.GL_CW);
        GLES11.glPushMatrix();
        GLES11.glTranslatef(this.positionX, this.positionY, this.positionZ);
        GLES11.glScalef(this.scaleX, this.scaleY, this.scaleZ);
        GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, vertexBuffer);
        GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, texBuffer);
        GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, this.vertices.length / 3);
        GLES11.glPopMatrix();
        if (tinted) {
            GLES11.glEnable(GLES11.GL_TEXTURE_2D);
        }
    }
    
    /**
     * Shares an existing GL texture. With reuseTexture set, a later load uploads into this name.
     */
    public final void setTextureId(final int textureId) {
        this.textureIds[0] = textureId;
    }
    
    /**
     * The path is used as given. Returns false only on IOException.
     */
    final boolean loadTexture(final Context context, final String str) {
        try {
            final InputStream open = context.getAssets().open(str);
            final byte[] array = new byte[open.available()];
            open.read(array, 0, array.length);
            open.close();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            Bitmap.Config rgb_565;
            if (str.indexOf(".png") > 0) {
                rgb_565 = Bitmap.Config.ARGB_8888;
            }
            else {
                rgb_565 = Bitmap.Config.RGB_565;
            }
            options.inPreferredConfig = rgb_565;
            final Bitmap decodeByteArray = BitmapFactory.decodeByteArray(array, 0, array.length, options);
            // A reused name keeps its existing parameters. A new one gets linear filtering and
            // edge clamping.
            if (this.reuseTexture && this.textureIds[0] >= 0) {
                GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, this.textureIds[0]);
            }
            else {
                GLES11.glGenTextures(1, this.textureIds, 0);
                GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, this.textureIds[0]);
                GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
                GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
                GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
                GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
            }
            GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, decodeByteArray, 0);
            decodeByteArray.recycle();
            return true;
        }
        catch (IOException ex) {
            return false;
        }
    }
}
