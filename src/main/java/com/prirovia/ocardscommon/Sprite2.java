/*
 * Draws a rectangle centred on its own origin and moved to positionX, offsetY and depth, whose
 * texture is split into equal-width frames side by side. setType maps a page kind to a frame
 * count, setFrame picks a frame, and both rewrite the texture coordinates that draw passes to GL.
 * The strip is worked out from typeIndex and frameIndex together, so setFrame uses whichever
 * typeIndex setType last stored. draw fades the sprite through the shared ReadingScreen.fadeAlpha3
 * value.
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

public final class Sprite2 {

    /**
     * Starts at the horizontal screen centre; draw translates the origin-centred quad to this
     * point.
     */
    float positionX = AppState.screenWidth / 2.0f;
    float offsetY;
    int type;
    float depth;
    private int[] textureIds = new int[1];
    float scaleX = 1.0f;
    float scaleY = 1.0f;
    float scaleZ = 1.0f;
    private float[] vertices;
    private float[] texCoords;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texBuffer;
    FloatBuffer scratchBuffer;
    /**
     * Number of frames minus one; it stays 0 until setType maps a known kind, which makes a single
     * frame span the whole texture.
     */
    int typeIndex;
    /**
     * Zero-based frame chosen by setFrame.
     */
    int frameIndex;
    
    public Sprite2(final float width, final float height) {
        // These corners from AppState.cardSize are all replaced below by plus or minus width/2 and
        // height/2; only the z values, all 0, remain.
        this.vertices = new float[] { -AppState.cardSize / 2.0f, -AppState.cardSize * AppState.zoomMinScale / 2.0f, 0.0f, -AppState.cardSize / 2.0f, AppState.cardSize * AppState.zoomMinScale / 2.0f, 0.0f, AppState.cardSize / 2.0f, -AppState.cardSize * AppState.zoomMinScale / 2.0f, 0.0f, AppState.cardSize / 2.0f, AppState.cardSize * AppState.zoomMinScale / 2.0f, 0.0f };
        this.texCoords = new float[] { 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f };
        // Vertex order is left-bottom, left-top, right-bottom, right-top for the strip; for
        // example, width 100 and height 60 give x from -50 to 50 and y from -30 to 30.
        this.vertices[0] = -width / 2.0f;
        this.vertices[1] = -height / 2.0f;
        this.vertices[3] = -width / 2.0f;
        this.vertices[4] = height / 2.0f;
        this.vertices[6] = width / 2.0f;
        this.vertices[7] = -height / 2.0f;
        this.vertices[9] = width / 2.0f;
        this.vertices[10] = height / 2.0f;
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
        final ByteBuffer byteBuffer3 = ByteBuffer.allocateDirect(64);
        byteBuffer3.order(ByteOrder.nativeOrder());
        this.scratchBuffer = byteBuffer3.asFloatBuffer();
    }

    // Selects the horizontal strip of the texture for the current frame
    private void updateTexCoords() {
        // Example: typeIndex 3 splits u into four strips of 0.25, so frame 2 spans u 0.5 to 0.75;
        // with typeIndex 0 the single strip covers the whole texture.
        final float step = 1.0f / (typeIndex + 1);
        final float start = frameIndex * step;
        texCoords[0] = start;
        texCoords[1] = 1.0f;
        texCoords[2] = start;
        texCoords[3] = 0.0f;
        texCoords[4] = start + step;
        texCoords[5] = 1.0f;
        texCoords[6] = start + step;
        texCoords[7] = 0.0f;
        // Because the position is reset to 0 after every write, each put starts at the beginning
        // and replaces the old coordinates.
        this.texBuffer.put(this.texCoords);
        this.texBuffer.position(0);
    }
    
    public final void draw() {
        // A fade below 1 scales all four channels so the sprite dims toward transparent; at or
        // above 1 it is drawn in plain white.
        if (ReadingScreen.fadeAlpha3 < 1.0f) {
            GLES11.glColor4f(ReadingScreen.fadeAlpha3, ReadingScreen.fadeAlpha3, ReadingScreen.fadeAlpha3, ReadingScreen.fadeAlpha3);
        }
        else {
            GLES11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        }
        GLES11.glEnable(GLES11.GL_BLEND);
        GLES11.glTexEnvi(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE, GLES11.GL_MODULATE);
        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA is premultiplied blending, which matches a colour
        // scaled equally on every channel.
        GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, this.textureIds[0]);
        GLES11.glFrontFace(GLES11.GL_CW);
        GLES11.glPushMatrix();
        GLES11.glTranslatef(this.positionX, this.offsetY, this.depth);
        GLES11.glScalef(this.scaleX, this.scaleY, this.scaleZ);
        GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, this.vertexBuffer);
        GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, this.texBuffer);
        GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, this.vertices.length / 3);
        GLES11.glPopMatrix();
    }
    
    /**
     * Several page kinds share a frame count; for example, TABLE_4, TABLE_4B and TABLE_4C all give
     * 4.
     */
    public final void setType(final int type) {
        this.type = type;
        int typeIndex;
        if (this.type == ReadingScreen.PageKind.TABLE_1) {
            typeIndex = 1;
        }
        else if (this.type == ReadingScreen.PageKind.TABLE_2) {
            typeIndex = 2;
        }
        else if (this.type == ReadingScreen.PageKind.TABLE_3 || this.type == ReadingScreen.PageKind.TABLE_3B) {
            typeIndex = 3;
        }
        else if (this.type == ReadingScreen.PageKind.TABLE_4 || this.type == ReadingScreen.PageKind.TABLE_4B || this.type == ReadingScreen.PageKind.TABLE_4C) {
            typeIndex = 4;
        }
        else if (this.type == ReadingScreen.PageKind.TABLE_5 || this.type == ReadingScreen.PageKind.TABLE_5B || this.type == ReadingScreen.PageKind.TABLE_5C) {
            typeIndex = 5;
        }
        else if (this.type == ReadingScreen.PageKind.TABLE_6 || this.type == ReadingScreen.PageKind.TABLE_6B) {
            typeIndex = 6;
        }
        else if (this.type == ReadingScreen.PageKind.TABLE_7 || this.type == ReadingScreen.PageKind.TABLE_7B) {
            typeIndex = 7;
        }
        else if (this.type == ReadingScreen.PageKind.TABLE_8) {
            typeIndex = 8;
        }
        else if (this.type == ReadingScreen.PageKind.TABLE_9) {
            typeIndex = 9;
        }
        else if (this.type == ReadingScreen.PageKind.TABLE_10) {
            typeIndex = 10;
        }
        else if (this.type == ReadingScreen.PageKind.TABLE_11) {
            typeIndex = 11;
        }
        else if (this.type == ReadingScreen.PageKind.TABLE_12 || this.type == ReadingScreen.PageKind.TABLE_12B) {
            typeIndex = 12;
        }
        else if (this.type == ReadingScreen.PageKind.TABLE_13) {
            typeIndex = 13;
        }
        else {
            // A kind not listed keeps the previous typeIndex but still refreshes the coordinates,
            // so the current frame is drawn with the old strip width.
            if (this.type != ReadingScreen.PageKind.TABLE_14) {
                this.updateTexCoords();
                return;
            }
            typeIndex = 14;
        }
        this.typeIndex = typeIndex;
        this.updateTexCoords();
    }
    
    public final void loadTexture(final Context context, final String name) {
        // The name is looked up under images/other/ in the app's assets.
        final String path = "images/other/".concat(name);
        // The texture name is generated before the asset is opened, so a load failure still leaves
        // a new name with no image.
        GLES11.glGenTextures(1, this.textureIds, 0);
        try {
            final InputStream stream = context.getAssets().open(path);
            final byte[] data = new byte[stream.available()];
            stream.read(data, 0, data.length);
            stream.close();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            Bitmap.Config config;
            // Because of the images/other/ prefix, any ".png" in the name sits past position 0 and
            // selects ARGB_8888; otherwise RGB_565 is used.
            if (path.indexOf(".png") > 0) {
                config = Bitmap.Config.ARGB_8888;
            }
            else {
                config = Bitmap.Config.RGB_565;
            }
            options.inPreferredConfig = config;
            final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // Only the filters are set here; the wrap modes stay at GL's defaults.
            GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, this.textureIds[0]);
            GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
            GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
            GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
        }
        catch (IOException ex) {}
    }
    
    /**
     * Frames from 0 to typeIndex stay within the texture; a higher frame yields u values past 1.
     */
    public final void setFrame(final int frameIndex) {
        this.frameIndex = frameIndex;
        this.updateTexCoords();
    }
}
