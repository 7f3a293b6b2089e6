/*
 * Draws a textured quad for UI elements and keeps screen-space hit rectangles for it. setGeometry
 * sizes and places the quad, and updateBounds converts its extents to screen rectangles through
 * AppState. loadTextures uploads up to two images from images/other/, and draw binds whichever one
 * useSecondTexture selects. draw premultiplies its colour by brightness and alpha to match its
 * GL_ONE source blend. offsetBounds moves only the hit rectangles, not the drawn quad.
 */
package com.prirovia.ocardscommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.opengl.GLES11;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class Sprite {
  float rotation;
  float posX;
  float posY;
  float posZ;

  private FloatBuffer vertexBuffer;
  private FloatBuffer texCoordBuffer;

  float scaleY;
  float scaleZ;
  /**
   * When set and slot 1 holds a texture, draw binds slot 1 instead of slot 0.
   */
  boolean useSecondTexture;
  float scaleX;
  float alpha;
  AppState.ButtonId buttonId;
  /**
   * Screen-space hit rectangle, rebuilt by updateBounds.
   */
  RectF bounds;
  /**
   * bounds grown by half its width and height on each side, making it twice as wide and twice as
   * tall.
   */
  RectF paddedBounds;
  private float[] quadVertices;
  /**
   * Scales the red, green and blue channels but not alpha, so it darkens without fading.
   */
  float brightness;
  private float[] uvCoords;
  /**
   * -1 marks an empty slot; draw returns early while both slots are empty.
   */
  private int[] textureIds;
  FloatBuffer matrixBuffer;
  boolean pressed;

  /**
   * Starts as a card-sized quad with full scale, alpha and brightness, and both texture slots set
   * to -1.
   */
  public Sprite() {
    this.scaleX = 1.0F;
    this.scaleY = 1.0F;
    this.scaleZ = 1.0F;
    this.alpha = 1.0F;
    this.bounds = new RectF();
    this.paddedBounds = new RectF();
    this.brightness = 1.0F;
    this.quadVertices = new float[] {
      -AppState.cardWidth / 2.0F, (-AppState.cardWidth * AppState.cardAspect) / 2.0F, 0.0F,
      -AppState.cardWidth / 2.0F,  (AppState.cardWidth * AppState.cardAspect) / 2.0F, 0.0F,
       AppState.cardWidth / 2.0F, (-AppState.cardWidth * AppState.cardAspect) / 2.0F, 0.0F,
       AppState.cardWidth / 2.0F,  (AppState.cardWidth * AppState.cardAspect) / 2.0F, 0.0F };

    this.uvCoords = new float[] {
      0.0F, 1.0F,
      0.0F, 0.0F,
      1.0F, 1.0F,
      1.0F, 0.0F
    };

    this.textureIds = new int[2];

    // Buffer of vertex coords
    ByteBuffer tempByteBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4);
    tempByteBuffer.order(ByteOrder.nativeOrder());
    this.vertexBuffer = tempByteBuffer.asFloatBuffer();
    this.vertexBuffer.put(this.quadVertices);
    this.vertexBuffer.position(0);
    // Buffer of texture coords
    tempByteBuffer = ByteBuffer.allocateDirect(uvCoords.length * 4);
    tempByteBuffer.order(ByteOrder.nativeOrder());
    this.texCoordBuffer = tempByteBuffer.asFloatBuffer();
    this.texCoordBuffer.put(this.uvCoords);
    this.texCoordBuffer.position(0);

    tempByteBuffer = ByteBuffer.allocateDirect(64);
    tempByteBuffer.order(ByteOrder.nativeOrder());
    matrixBuffer = tempByteBuffer.asFloatBuffer();

    this.textureIds[0] = -1;
    this.textureIds[1] = -1;
  }

  /**
   * Restores the press, texture choice, fade and depth state; position and scale stay as they are.
   */
  public final void reset() {
    this.brightness = 1.0F;
    this.pressed = false;
    this.useSecondTexture = false;
    this.alpha = 1.0F;
    this.posZ = 0.0F;
  }

  /**
   * Moves only the vertical edges of both rectangles; posY stays the same, so the drawn quad does
   * not move.
   */
  public final void offsetBounds(float y) {
    this.bounds.bottom += y;
    this.bounds.top += y;
    this.paddedBounds.bottom += y;
    this.paddedBounds.top += y;
  }

  /**
   * width sets the x extent and depth the y extent; z stays 0. Example: width 100 and depth 40
   * give corners at ±50, ±20. Changes the bounds and vertex buffer, which is rewound so GL reads
   * it from the start.
   */
  public final void setGeometry(float width, float depth, float posX, float posY) {
    this.posX = posX;
    this.posY = posY;
    this.quadVertices[0] = (-width / 2.0F);
    this.quadVertices[1] = (-depth / 2.0F);
    this.quadVertices[3] = (-width / 2.0F);
    this.quadVertices[4] = (depth / 2.0F);
    this.quadVertices[6] = (width / 2.0F);
    this.quadVertices[7] = (-depth / 2.0F);
    this.quadVertices[9] = (width / 2.0F);
    this.quadVertices[10] = (depth / 2.0F);
    this.updateBounds();
    this.vertexBuffer.put(this.quadVertices);
    this.vertexBuffer.position(0);
  }

  /**
   * Returns at once when fileName is null. Each image goes into its own slot with linear filtering
   * and clamp-to-edge wrap. The second image is tried only when secondFileName is non-null. An
   * IOException from either image is caught and ignored.
   */
  public final void loadTextures(Context context, String fileName, String secondFileName) {
    if (fileName == null) {
      return;
    }
    String path = "images/other/" + fileName;
    try {
      GLES11.glGenTextures(1, this.textureIds, 0);
      // glGetError reads and clears any pending GL error flag.
      GLES11.glGetError();
      InputStream stream = context.getAssets().open(path);
      int size = stream.available();
      byte[] data = new byte[size];
      stream.read(data, 0, size);
      stream.close();
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inDither = false;
      int pngIndex = path.indexOf(".png");
      // Because every path starts with images/, any .png match has an index above 0; PNGs keep
      // alpha with ARGB_8888.
      options.inPreferredConfig = (pngIndex > 0 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
      Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, size, options);
      GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, this.textureIds[0]);
      GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
      GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
      GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
      GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
      GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bitmap, 0);
      bitmap.recycle();
    }
    catch (IOException e) {}
    if (secondFileName == null) {
      return;
    }
    String secondPath = "images/other/" + secondFileName;
    try {
      GLES11.glGenTextures(1, this.textureIds, 1);
      InputStream stream = context.getAssets().open(secondPath);
      int size = stream.available();
      byte[] data = new byte[size];
      stream.read(data, 0, size);
      stream.close();
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inDither = false;
      int pngIndex = secondPath.indexOf(".png");
      options.inPreferredConfig = (pngIndex > 0 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
      Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, size, options);
      GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, this.textureIds[1]);
      GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
      GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
      GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
      GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
      GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bitmap, 0);
      bitmap.recycle();
    }
    catch (IOException e) {}
  }

  /**
   * quadVertices[6] holds the half width and [4] the half height, so the rectangles span posX and
   * posY plus or minus those halves, converted by AppState. Example: screen bounds 100 by 40 give
   * padded bounds 200 by 80.
   */
  final void updateBounds() {
    this.bounds.left = AppState.toScreenX(this.posX - this.quadVertices[6]);
    this.bounds.right = AppState.toScreenX(this.posX + this.quadVertices[6]);
    this.bounds.bottom = AppState.toScreenY(this.posY - this.quadVertices[4]);
    this.bounds.top = AppState.toScreenY(this.posY + this.quadVertices[4]);
    float halfWidth = (this.bounds.right - this.bounds.left) / 2.0F;
    float halfHeight = (this.bounds.bottom - this.bounds.top) / 2.0F;
    this.paddedBounds.left = (this.bounds.left - halfWidth);
    this.paddedBounds.right = (this.bounds.right + halfWidth);
    this.paddedBounds.bottom = (this.bounds.bottom + halfHeight);
    this.paddedBounds.top = (this.bounds.top - halfHeight);
  }

  public final float getAlpha() {
    return this.alpha;
  }

  public final void draw() {
    if ((this.textureIds[0] == -1) && (this.textureIds[1] == -1)) {
      return;
    }
    // Premultiplied colour: with alpha 0.5, brightness 0.8 and fade 1, RGB is 0.4 and alpha 0.5,
    // which the GL_ONE source factor expects.
    float red = this.brightness * this.alpha * ReadingScreen.fadeAlpha3;
    float green = this.brightness * this.alpha * ReadingScreen.fadeAlpha3;
    float blue = this.brightness * this.alpha * ReadingScreen.fadeAlpha3;
    float alphaValue = this.alpha * ReadingScreen.fadeAlpha3;
    GLES11.glColor4f(red, green, blue, alphaValue);
    GLES11.glEnable(GLES11.GL_BLEND);
    GLES11.glTexEnvi(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE, GLES11.GL_MODULATE);
    GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
    // Falls back to slot 0 when slot 1 is empty.
    if ((this.useSecondTexture) && (this.textureIds[1] != -1)) {
      GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, this.textureIds[1]);
    } else {
      GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, this.textureIds[0]);
    }
    GLES11.glFrontFace(GLES11.GL_CW);
    GLES11.glPushMatrix();

    // Translating before scaling makes scaleX, scaleY and scaleZ act around the sprite's centre.
    GLES11.glTranslatef(this.posX, this.posY, this.posZ);
    GLES11.glScalef(this.scaleX, this.scaleY, this.scaleZ);
    GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, this.vertexBuffer);
    GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, this.texCoordBuffer);
    GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, this.quadVertices.length / 3);

    GLES11.glPopMatrix();
  }
}
