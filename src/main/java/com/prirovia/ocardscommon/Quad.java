/*
 * Draws a textured rectangle centred horizontally on the screen as a four-vertex triangle strip in
 * fixed-function OpenGL ES 1.1. The constructor builds native-ordered direct buffers for positions
 * and texture coordinates once, and draw applies position and scale as a pushed transform, so the
 * geometry itself never changes. loadTexture decodes an asset image and uploads it into
 * textureIds[0], either into a new texture or into the existing one when reuseTexture is set.
 * Colour follows one of three modes: flat tint, additive, or premultiplied-alpha blending.
 */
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

public final class Quad {
    
    /**
     * Holds one GL texture name; it is -1 until a texture is generated or set.
     */
    public int[] textureIds;
    /**
     * When true and a texture already exists, loadTexture replaces that texture's image instead of
     * generating a new name.
     */
    public boolean reuseTexture;
    public float alpha = 1.0f;
    float positionX;
    public float positionY;
    float positionZ;
    float scaleX = 1.0f;
    float scaleY = 1.0f;
    float scaleZ = 1.0f;
    float[] vertices = { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f };
    /**
     * Bottom vertices take v 1 and top ones v 0; since texImage2D puts the bitmap's top row at v
     * 0, the image shows upright in this y-up space.
     */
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
        // Example: screenWidth 800 and width 200 give x from 300 to 500, with y running from
        // -height/2 to height/2 about the origin.
        final float left = AppState.screenWidth / 2.0f + -width / 2.0f;
        this.vertices[0] = left;
        this.vertices[3] = left;
        final float bottom = -height / 2.0f;
        this.vertices[1] = bottom;
        this.vertices[7] = bottom;
        final float right = AppState.screenWidth / 2.0f + width / 2.0f;
        // The order is left-bottom, left-top, right-bottom, right-top, as the strip requires.
        this.vertices[6] = right;
        this.vertices[9] = right;
        final float top = height / 2.0f;
        this.vertices[10] = top;
        this.vertices[4] = top;
        // Four bytes per float, in native byte order so that GL reads the floats correctly.
        final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(this.vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.vertexBuffer = byteBuffer.asFloatBuffer();
        this.vertexBuffer.put(this.vertices);
        this.vertexBuffer.position(0);
        final ByteBuffer byteBuffer2 = ByteBuffer.allocateDirect(this.texCoords.length * 4);
        byteBuffer2.order(ByteOrder.nativeOrder());
        this.texBuffer = byteBuffer2.asFloatBuffer();
        this.texBuffer.put(this.texCoords);
        this.texBuffer.position(0);
        final ByteBuffer byteBuffer3 = ByteBuffer.allocateDirect(this.texCoords.length * 4);
        byteBuffer3.order(ByteOrder.nativeOrder());
        this.flippedTexBuffer = byteBuffer3.asFloatBuffer();
        this.flippedTexBuffer.put(this.flippedTexCoords);
        this.flippedTexBuffer.position(0);
        final ByteBuffer byteBuffer4 = ByteBuffer.allocateDirect(64);
        byteBuffer4.order(ByteOrder.nativeOrder());
        this.matrixBuffer = byteBuffer4.asFloatBuffer();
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
           // Every channel gets alpha times the fade, which scales the texture's colour and alpha
           // alike through GL_MODULATE; with GL_ONE, GL_ONE the quad only adds light, and adds
           // nothing at 0.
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
            // GL_ONE with GL_ONE_MINUS_SRC_ALPHA expects colour already multiplied by alpha, and
            // scaling all four channels by the same factor keeps that true while fading.
            GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
            GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureIds[0]);
        }
        GLES11.glFrontFace(GLES11.GL_CW);
        GLES11.glPushMatrix();
        GLES11.glTranslatef(this.positionX, this.positionY, this.positionZ);
        GLES11.glScalef(this.scaleX, this.scaleY, this.scaleZ);
        GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, vertexBuffer);
        GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, texBuffer);
        // vertices.length / 3 is 4 vertices, which make two triangles.
        GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, this.vertices.length / 3);
        GLES11.glPopMatrix();
        if (tinted) {
            GLES11.glEnable(GLES11.GL_TEXTURE_2D);
        }
    }
    
    public final void setTextureId(final int textureId) {
        this.textureIds[0] = textureId;
    }
    
    final boolean loadTexture(final Context context, final String path) {
        try {
            final InputStream stream = context.getAssets().open(path);
            // The whole asset is read into memory using its available() size, then decoded from
            // the byte array.
            final byte[] data = new byte[stream.available()];
            stream.read(data, 0, data.length);
            stream.close();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            Bitmap.Config config;
            // A ".png" found after the first character selects 32-bit ARGB with alpha; any other
            // name, such as "a.jpg", decodes to 16-bit RGB_565 without alpha.
            if (path.indexOf(".png") > 0) {
                config = Bitmap.Config.ARGB_8888;
            }
            else {
                config = Bitmap.Config.RGB_565;
            }
            options.inPreferredConfig = config;
            final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // A reused texture keeps its earlier filter and wrap settings; a new one gets linear
            // filtering and edge clamping.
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
            GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bitmap, 0);
            // The pixels are in GL after the upload, so the bitmap is recycled at once.
            bitmap.recycle();
            return true;
        }
        catch (IOException ex) {
            // For a missing or unreadable asset nothing is uploaded and textureIds stays as it
            // was.
            return false;
        }
    }
}
