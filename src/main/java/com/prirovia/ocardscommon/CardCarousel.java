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
import java.util.ArrayList;

public final class CardCarousel {
  ArrayList<Quad> cards = new ArrayList<Quad>();
  int count;
  ArrayList<String> textureNames = new ArrayList<String>();
  int windowStart;
  int windowEnd;
  int slotCount = 5;
  public int[] textureIds = new int[slotCount];

  public CardCarousel() {
    int i;

    // -1 marks a slot with no GL texture name yet.
    for(i = 0; i < textureIds.length; i++)
      textureIds[i] = -1;
  }

  private void loadTexture(Context context, String filename, int index) {
    try {
      InputStream stream = context.getAssets().open(filename);
      int size = stream.available();

      byte[] buffer = new byte[size];
      stream.read(buffer, 0, size);
      stream.close();

      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.inDither = false; 
      // Keeps the asset's own pixel size instead of scaling by screen density.
      opts.inScaled = false;
      // PNG assets are decoded with alpha; other assets use the smaller 16-bit format without
      // alpha.
      opts.inPreferredConfig = filename.indexOf(".png") > 0 ?
        Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
      Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, size, opts);

      // A non-negative ID means this slot already owns a GL texture name, so its image is replaced
      // in place rather than a new name being generated.
      if(textureIds[index] >= 0){
        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureIds[index]);
      }else{
        // Writes the generated name straight into textureIds[index], so later callers and cards
        // see it.
        GLES11.glGenTextures(1, textureIds, index);
        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureIds[index]);
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D,
          GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D,
          GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D,
          GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D,
          GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
      }

      GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bitmap, 0);
      // GL holds its own copy after the upload, so the bitmap's pixels can be released.
      bitmap.recycle();
    } catch (IOException e) {}
  }

  public final void reset() {
    if(cards.size() > 0){

      for(int i = 0; i < cards.size(); i++){
        Quad card = cards.get(i);
        card.vertexBuffer = null;
        card.matrixBuffer = null;
        card.byteBuffer = null;
        card.textureIds = null;
        card.texCoords = null;
        card.flippedTexBuffer = null;
        card.flippedTexCoords = null;
        cards.set(i, null);
      }

      cards.clear();
    }

    textureNames.clear();
    // Fresh -1 slots make the next load generate new texture names.
    textureIds = new int[slotCount];

    for(int i = 0; i < textureIds.length; i++)
      textureIds[i] = -1;
  }

  public final void setAlpha(float alpha) {
    for(int i = 0; i < cards.size(); i++)
      cards.get(i).alpha = alpha;
  }

  public final void load(Context context, ArrayList<Float> widths,
    ArrayList<Float> heights, ArrayList<String> textureNames) {

    count = cards.size();
    this.textureNames.clear();

    for(int i = 0; i < textureNames.size(); i++){
      // Round the height up to an even number.
      int cardHeight = (int)Math.floor(heights.get(i));

      if(cardHeight % 2 != 0)
        cardHeight++;

      int cardWidth = (int)Math.floor(widths.get(i));
      Quad card = null;

      if(i < count){
        // Card already exists.  Just change the size.
        card = cards.get(i);

        card.vertices[0] = -cardWidth / 2.0f + AppState.screenWidth / 2.0f;
        card.vertices[1] = -cardHeight / 2.0f;
        card.vertices[3] = -cardWidth / 2.0f + AppState.screenWidth / 2.0f;
        card.vertices[4] = cardHeight / 2.0f;
        card.vertices[6] = (cardWidth) / 2.0f + AppState.screenWidth / 2.0f;
        card.vertices[7] = -cardHeight / 2.0f;
        card.vertices[9] = (cardWidth) / 2.0f + AppState.screenWidth / 2.0f;
        card.vertices[10] = cardHeight / 2.0f;

        // GL reads vertices from a direct buffer in native byte order.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(
          card.vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        card.vertexBuffer = byteBuffer.asFloatBuffer();
        card.vertexBuffer.put(card.vertices);
        card.vertexBuffer.position(0);
      }else{
        // New card.
        card = new Quad(cardWidth, cardHeight);
        card.reuseTexture = true;
        card.positionZ = 0.5f;
        cards.add(card);
      }

      // Stack the rectangles vertically.
      card.positionY = 0.0f - cardHeight / 2.0f - cardHeight * i;

      // Fill the on-screen slots.
      if(i < slotCount){
        loadTexture(context, textureNames.get(i), i);
        card.textureIds[0] = textureIds[i];
      }

      this.textureNames.add(textureNames.get(i));
    }

    count = this.textureNames.size();

    windowStart = 0;
    // Inclusive end index. With no names it is -1, so draw renders nothing.
    windowEnd = count < slotCount ? count - 1 : slotCount - 1;
  }

  public final void scroll(Context context, boolean down) {
    if(down && windowEnd < count - 1){
      // Scrolling downward.  Window of which cards are on screen moves up;
      // list of visible textures starts one lower and ends one lower.
      windowEnd++;
      windowStart++;

      // Shift the texture assignment toward the front, so the same textures
      // carry across as the cards move up.  But first hold the top texture ID.
      int topOld = textureIds[0];

      // Rotate rather than reload: with IDs [a,b,c,d,e] this gives [b,c,d,e,a], so the four cards
      // still visible keep their uploaded images and only one image is decoded per step.
      for(int i = 0; i < slotCount - 1; i++)
        textureIds[i] = textureIds[i + 1];

      textureIds[slotCount - 1] = topOld;

      // Load the bottom texture.
      loadTexture(context, textureNames.get(windowEnd), slotCount - 1);
      Quad card = cards.get(windowEnd);
      card.textureIds[0] = textureIds[slotCount - 1];
    }else if(!down && windowStart > 0){
      // Scrolling upward.  Window of which cards are on screen moves down;
      // list of visible textures starts one higher and ends one higher.
      windowEnd--;
      windowStart--;

      // Shift the texture assignment up (starting with the last), so the
      // same textures are to carry across, as the cards move down.  But first
      // hold the bottom texture ID.
      int bottomOld = textureIds[slotCount - 1];

      // Mirror of the downward case: [a,b,c,d,e] becomes [e,a,b,c,d], and e is reused for the card
      // entering at the top.
      for(int i = slotCount - 1; i > 0; i--)
        textureIds[i] = textureIds[i - 1];

      textureIds[0] = bottomOld;

      loadTexture(context, textureNames.get(windowStart), 0);
      Quad card = cards.get(windowStart);
      card.textureIds[0] = textureIds[0];
    }
  }

  public final void draw() {
    GLES11.glPushMatrix();

    // windowEnd is inclusive.
    for(int i = windowStart; i < windowEnd + 1; i++)
      cards.get(i).draw();

    GLES11.glPopMatrix();
  }
}
