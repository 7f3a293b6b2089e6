/*
 * Draws one card as a textured quad with OpenGL ES 1.1 fixed-function calls. It picks the texture
 * from kind and scale, then skews, shrinks and pushes the card sideways as swipeOffset grows, and
 * can add a darkened upside-down reflection. When showFooter is set, draw also renders the name
 * label and a small card, then the zoomable text page: it advances the zoom animation held in the
 * shared CardMeaningPager model, derives zoom level, clip box and scroll position from the
 * progress, and draws the carousel inside a scissor box. toggleZoom only flips the target and
 * starts the animation, so draw must keep running each frame for the animation to move. scroll,
 * onTouch and loadBackground read and write the same model and AppState fields.
 */
package com.prirovia.ocardscommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLUtils;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class CardRenderer {
  /**
   * Shared page state: its scale feeds the draw alpha, and draw writes zoom, clip and scroll
   * fields back into it.
   */
  CardMeaningPager model;
  /**
   * Chooses texture and quad in draw: 0 takes the card texture above scale 1 and the model texture
   * otherwise, while 1 and 2 take background textures 0 and 1; any other value binds no new
   * texture.
   */
  int kind;
  /**
   * Horizontal drag summed by addSwipeOffset; its sign sets the skew direction, and its size times
   * baseScale sets the shrink and push.
   */
  float swipeOffset;
  float scale;
  float fadeScale;
  float baseScale;
  float rotationAngle;
  /**
   * Set by loadBackground once the images load; invalidate clears it so the next non-forced call
   * loads again.
   */
  boolean loaded;
  boolean useBackSide;
  private FloatBuffer shadowVertexBuffer;
  private FloatBuffer cardVertexBuffer;
  private FloatBuffer texCoordBuffer;
  private FloatBuffer flippedTexCoordBuffer;
  private FloatBuffer mirroredTexCoordBuffer;
  boolean showFooter;
  /**
   * Z of the reflection; the card itself sits 0.02 in front of it.
   */
  float depthZ;
  /**
   * Vertical shift of the extra quad drawn while model.dragging.
   */
  float bottomOffset;
  private float[] cardVertices;
  private float[] shadowVertices;
  private float[] texCoords;
  private float[] flippedTexCoords;
  private float[] mirroredTexCoords;
  int[] textureIds;
  /**
   * Holds 16 floats, reused on every draw to pass the skew matrix to glMultMatrixf.
   */
  FloatBuffer matrixBuffer;

  /**
   * Builds fixed geometry centred on the origin in triangle-strip order: a card quad from
   * AppState.cardWidth and cardAspect, and a square of side quadSize. AppState sizes must be set
   * before construction, because they are read only here.
   */
  public CardRenderer() {
    this.scale = 1.0F;
    this.fadeScale = 1.0F;
    this.baseScale = 1.0F;
    this.cardVertices = new float[] {
      -AppState.cardWidth / 2.0F, (-AppState.cardWidth * AppState.cardAspect) / 2.0F, 0.0F,
      -AppState.cardWidth / 2.0F,  (AppState.cardWidth * AppState.cardAspect) / 2.0F, 0.0F,
       AppState.cardWidth / 2.0F, (-AppState.cardWidth * AppState.cardAspect) / 2.0F, 0.0F,
       AppState.cardWidth / 2.0F,  (AppState.cardWidth * AppState.cardAspect) / 2.0F, 0.0F };

    this.shadowVertices = new float[] {
      -AppState.quadSize / 2.0F, -AppState.quadSize / 2.0F, 0.0F,
      -AppState.quadSize / 2.0F,  AppState.quadSize / 2.0F, 0.0F,
       AppState.quadSize / 2.0F, -AppState.quadSize / 2.0F, 0.0F,
       AppState.quadSize / 2.0F,  AppState.quadSize / 2.0F, 0.0F };

    // The top vertices get v 0, which is the bitmap's first row, so the image shows upright.
    this.texCoords = new float[] {
      0.0F, 1.0F,
      0.0F, 0.0F,
      1.0F, 1.0F,
      1.0F, 0.0F
    };

    // v is reversed, which draws the image upside down for the reflection.
    this.flippedTexCoords = new float[] {
      0.0F, 0.0F,
      0.0F, 1.0F,
      1.0F, 0.0F,
      1.0F, 1.0F
    };

    // Both u and v are reversed compared with texCoords, which turns the image 180 degrees.
    this.mirroredTexCoords = new float[] {
      1.0F, 0.0F,
      1.0F, 1.0F,
      0.0F, 0.0F,
      0.0F, 1.0F
    };

    this.textureIds = new int[3];

    // Buffer of vertex coords
    ByteBuffer tempByteBuffer = ByteBuffer.allocateDirect(shadowVertices.length * 4);
    // GL reads the floats in native byte order, and position(0) rewinds each buffer so GL reads
    // from its first element.
    tempByteBuffer.order(ByteOrder.nativeOrder());
    this.shadowVertexBuffer = tempByteBuffer.asFloatBuffer();
    this.shadowVertexBuffer.put(this.shadowVertices);
    this.shadowVertexBuffer.position(0);
    // Buffer of vertex coords
    tempByteBuffer = ByteBuffer.allocateDirect(shadowVertices.length * 4);
    tempByteBuffer.order(ByteOrder.nativeOrder());
    this.cardVertexBuffer = tempByteBuffer.asFloatBuffer();
    this.cardVertexBuffer.put(this.cardVertices);
    this.cardVertexBuffer.position(0);
    // Buffer of texture coords
    tempByteBuffer = ByteBuffer.allocateDirect(texCoords.length * 4);
    tempByteBuffer.order(ByteOrder.nativeOrder());
    this.texCoordBuffer = tempByteBuffer.asFloatBuffer();
    this.texCoordBuffer.put(this.texCoords);
    this.texCoordBuffer.position(0);

    tempByteBuffer = ByteBuffer.allocateDirect(texCoords.length * 4);
    tempByteBuffer.order(ByteOrder.nativeOrder());
    this.flippedTexCoordBuffer = tempByteBuffer.asFloatBuffer();
    this.flippedTexCoordBuffer.put(this.flippedTexCoords);
    this.flippedTexCoordBuffer.position(0);

    tempByteBuffer = ByteBuffer.allocateDirect(texCoords.length * 4);
    tempByteBuffer.order(ByteOrder.nativeOrder());
    this.mirroredTexCoordBuffer = tempByteBuffer.asFloatBuffer();
    this.mirroredTexCoordBuffer.put(this.mirroredTexCoords);
    this.mirroredTexCoordBuffer.position(0);

    // 16 floats of 4 bytes each hold one 4x4 matrix.
    tempByteBuffer = ByteBuffer.allocateDirect(64);
    tempByteBuffer.order(ByteOrder.nativeOrder());
    matrixBuffer = tempByteBuffer.asFloatBuffer();

    // Copies the id value at construction, so a later change to AppState.backgroundTextures is not seen here.
    this.textureIds[0] = AppState.backgroundTextures[1];
  }

  /**
   * Shifts AppState.pageContent by speed through offsetBounds and sets the label's positionY to
   * the same value.
   */
  public static void setScrollSpeed(float speed) {
    AppState.pageContent.offsetBounds(speed);
    AppState.cardNameLabel.positionY = speed;
  }

  public final void invalidate() {
    this.loaded = false;
  }

  public final void addSwipeOffset(float x) {
    this.swipeOffset += x;
  }

  /**
   * Renders one frame of the card; delta is added to or taken from model.zoomProgress, and
   * withReflection adds the mirrored copy below.
   */
  public final void draw(float delta, boolean withReflection) {
    // The quad's alpha is the model's scale times the global fade.
    GLES11.glColor4f(1.0F, 1.0F, 1.0F, this.model.scale * ReadingScreen.fadeAlpha3);
    GLES11.glEnable(GLES11.GL_BLEND);
    GLES11.glTexEnvi(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE, GLES11.GL_MODULATE);
    GLES11.glBlendFunc(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);
    int useCardQuad = 0;

    if (this.kind == 0) {
      if (this.scale > 1.0F) {
        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, AppState.cardTexture[0]);
        useCardQuad = 1;
      } else {
        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, this.model.textureIds[0]);
        useCardQuad = 0;
      }
    } else {
      if (this.kind == 1) {
        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, AppState.backgroundTextures[0]);
        useCardQuad = 0;
      } else if (this.kind == 2) {
        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, AppState.backgroundTextures[1]);
        useCardQuad = 1;
      }
    }

    // The strip order winds its triangles clockwise, so the front face is set to match.
    GLES11.glFrontFace(GLES11.GL_CW);
    GLES11.glPushMatrix();

    // Skew, shrink and push the card further the more it is swiped
    float offsetX = this.swipeOffset * this.baseScale;
    // Example with screenWidth 480: a swipe of 150 caps skewDistance at 120, so skew becomes
    // 0.00175; pushDistance caps at 96, so the extra push is 54 * (-350 * 0.00175) = -33.075 and
    // offsetX becomes 116.925.
    float skewDistance = Math.abs(this.swipeOffset * this.baseScale);
    if (skewDistance > AppState.screenWidth / 4.0F) {
      skewDistance = AppState.screenWidth / 4.0F;
    }
    // matrix[3] multiplies x, measured in pixels, into w, so scaling by 480 / screenWidth keeps
    // the perspective taper the same at any width.
    float widthRatio = 480.0F / AppState.screenWidth;
    float skew;
    float pushDistance;
    if (this.swipeOffset < 0.0F) {
      skew = -0.00175F * skewDistance / (AppState.screenWidth / 4.0F);
    }
    else {
      skew = 0.00175F * skewDistance / (AppState.screenWidth / 4.0F);
    }
    skew *= widthRatio;

    if (skewDistance > AppState.screenWidth / 5.0F) {
      pushDistance = AppState.screenWidth / 5.0F;
    } else {
      pushDistance = skewDistance;
    }
    float pushFactor;
    if (this.swipeOffset < 0.0F) {
      pushFactor = -0.00175F * pushDistance / (AppState.screenWidth / 5.0F);
    }
    else {
      pushFactor = 0.00175F * pushDistance / (AppState.screenWidth / 5.0F);
    }
    pushFactor *= widthRatio;
    // The push applies only once the fifth-width cap is reached, and it pulls the card back toward
    // the centre as the swipe goes further.
    if (pushDistance == AppState.screenWidth / 5.0F) {
      offsetX += (Math.abs(this.swipeOffset * this.baseScale) - AppState.screenWidth / 5.0F) * (-350.0F * pushFactor);
    }
    // Column-major matrix: element 3 makes w depend on x, which tapers one side of the card, and
    // element 0 narrows x by the same amount.
    float[] matrix = new float[16];
    matrix[0] = 1.0F;
    matrix[5] = 1.0F;
    matrix[10] = 1.0F;
    matrix[15] = 1.0F;
    matrix[3] = (-skew);
    matrix[0] = (1.0F - Math.abs(matrix[3]));

    // At the quarter-width cap both factors reach 0.75.
    float shrinkX = -0.25F * skewDistance / (AppState.screenWidth / 4.0F) + 1.0F;
    float shrinkY = -0.25F * skewDistance / (AppState.screenWidth / 4.0F) + 1.0F;

    GLES11.glTranslatef(AppState.screenWidth / 2.0F + offsetX, 0.0F, this.depthZ + 0.02F);
    // Only the card-texture path of kind 0 turns by rotationAngle, so a back side shows at 180
    // degrees.
    if ((this.kind == 0) && (useCardQuad != 0)) {
      GLES11.glRotatef(this.rotationAngle, 0.0F, 0.0F, 1.0F);
    }
    GLES11.glScalef(shrinkX * this.scale, this.scale * shrinkY, 1.0F);

    // put leaves the position at 16, so each draw rewinds the buffer before GL reads it and before
    // the next put.
    this.matrixBuffer.put(matrix);
    this.matrixBuffer.position(0);
    GLES11.glMultMatrixf(this.matrixBuffer);

    int vertexCount;
    if (useCardQuad != 0) {
      // The card quad is drawn fully opaque, whatever the fade.
      GLES11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
      GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, this.cardVertexBuffer);
      GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, this.texCoordBuffer);
      vertexCount = this.cardVertices.length / 3;
    } else {
      GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, this.shadowVertexBuffer);
      FloatBuffer coords;
      if (this.useBackSide) {
        coords = this.mirroredTexCoordBuffer;
      } else {
        coords = this.texCoordBuffer;
      }
      GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, coords);
      vertexCount = this.shadowVertices.length / 3;
    }
    GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, vertexCount);

    GLES11.glColor4f(1.0F, 1.0F, 1.0F, this.model.scale * ReadingScreen.fadeAlpha3);

    // The reflection restarts from identity, so it gets only translation, shrink and skew, with no
    // scale or rotation; it then moves down one card height and draws flipped texture coordinates
    // tinted 0.22 grey.
    if (withReflection) {
      GLES11.glPushMatrix();
      GLES11.glColor4f(0.22F, 0.22F, 0.22F, ReadingScreen.fadeAlpha3);

      GLES11.glLoadIdentity();
      GLES11.glTranslatef(AppState.screenWidth / 2.0F + offsetX, 0.0F, this.depthZ);
      GLES11.glScalef(shrinkX, shrinkY, 1.0F);

      GLES11.glMultMatrixf(this.matrixBuffer);

      GLES11.glTranslatef(0.0F, -AppState.cardWidth * AppState.cardAspect, 0.0F);

      GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, this.flippedTexCoordBuffer);
      GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, this.shadowVertices.length / 3);
      GLES11.glPopMatrix();
    }

    // Draws a further copy inside the card's transform, shifted by bottomOffset and scaled by
    // fadeScale; once fadeScale is 0.02 or less it is skipped.
    if ((this.model.dragging) && (this.fadeScale > 0.02)) {
      GLES11.glColor4f(1.0F, 1.0F, 1.0F, this.model.scale * ReadingScreen.fadeAlpha3);
      GLES11.glTranslatef(0.0F, this.bottomOffset, -0.0F);
      GLES11.glScalef(shrinkX * this.fadeScale, shrinkY * this.fadeScale, 1.0F);

      GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, this.texCoordBuffer);
      GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, this.shadowVertices.length / 3);
    }
    GLES11.glPopMatrix();

    if ((this.showFooter)) {
      AppState.cardNameLabel.alpha = 0.5F;
      AppState.cardNameLabel.draw();
      GLES11.glPushMatrix();
      GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, AppState.cardTexture[0]);
      GLES11.glTranslatef(AppState.screenWidth / 2.0F, AppState.smallCardPos, 1.0F);
      GLES11.glScalef(AppState.smallCardScale, AppState.smallCardScale, 1.0F);
      GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, this.cardVertexBuffer);
      GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, this.texCoordBuffer);
      GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, this.cardVertices.length / 3);
      GLES11.glPopMatrix();

      // Uses the zoomLevel from the previous frame, so the menu is enabled only when that level is
      // exactly 1.
      AppState.currentMenu.setEnabled(model.zoomLevel == 1.0f);

      // While zoomAnimating, zoomProgress moves by delta per frame, toward zoomDuration when
      // zoomedIn and toward 0 otherwise. The animation ends at the limit.
      if ((model.zoomAnimating)) {
        if ((model.zoomedIn)) {
          model.zoomProgress += delta;
          if (model.zoomProgress > model.zoomDuration) {
            model.zoomProgress = model.zoomDuration;
            model.zoomAnimating = false;
          }
        } else {
          model.zoomProgress -= delta;
          if (model.zoomProgress < 0.0F) {
            model.zoomProgress = 0.0F;

            model.zoomAnimating = false;
          }
        }
      }
      // progress runs from 0 to 1, provided zoomDuration is positive.
      float progress = model.zoomProgress / model.zoomDuration;
      // The zoom overlay fades in with alpha equal to progress and is skipped at 0.
      if (progress > 0.0F) {
        GLES11.glPushMatrix();
        GLES10.glColor4f(1.0F, 1.0F, 1.0F, progress);
        GLES11.glEnable(GLES11.GL_BLEND);
        GLES11.glTexEnvi(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE, GLES11.GL_MODULATE);
        GLES11.glBlendFunc(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);
        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, AppState.zoomTexture[0]);
        GLES11.glTranslatef(AppState.screenWidth / 2.0F, 0.0F, 1.0F);
        GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, model.vertexBuffer);
        GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, model.texCoordBuffer);
        GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, model.vertexCoords.length / 3);
        GLES11.glPopMatrix();

        GLES11.glDisable(GLES11.GL_BLEND);
        GLES10.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
      }
      // Example: progress 0.5 and readingZoomWidthScaleFactor 1 give zoomLevel 1.5.
      model.zoomLevel = (1.0F + progress * AppState.readingZoomWidthScaleFactor);
      model.scrollOffset = (-(model.zoomLevel * model.pageHeight - model.pageHeight) / 2.0F);

      // The clip box grows from its start values by the configured amounts as progress goes from 0
      // to 1; the int casts truncate.
      model.clipY = (int)(model.startClipY + AppState.readingZoomClipTop * progress);

      model.clipHeight = (int)(model.startClipHeight + AppState.readingZoomClipHeight * progress);

      // Example: zoomLevel 1.5 and pageHeight 800 give scrollOffset -280.
      model.scrollOffset = (-(model.zoomLevel - 1.0F) * model.pageHeight * 0.7F);
      // During the animation, marks are rescaled from their unscaled copies on every frame, so the
      // scaling never adds up across frames.
      if ((model.zoomAnimating)) {
        model.animating = true;
        model.totalScrollExtent = (model.scrollExtent * model.zoomLevel + AppState.readingZoomClipHeight * progress);

        // pageWidth holds the scrollPosition that toggleZoom saved when zooming in.
        model.scrollPosition = (model.pageWidth + AppState.readingZoomClipTop * progress);
        if (model.scrollPosition < 0.0F) {
          model.scrollPosition = 0.0F;
        }
        if (model.scrollPosition > model.totalScrollExtent) {
          model.scrollPosition = model.totalScrollExtent;
        }
        // Flooring keeps the scroll on whole pixels.
        model.scrollPosition = ((float)Math.floor(model.scrollPosition));
        for (int index = 0; index < model.pageMarks.size(); index++) {
          model.pageMarks.set(index, (int)(model.pageMarkCopies.get(index) * model.zoomLevel));
        }
        model.checkPageCrossings(model.context);
      } else {
        model.animating = false;
      }
      GLES11.glPushMatrix();
      GLES11.glLoadIdentity();
      // Starts from identity: x is shifted by scrollOffset, y by startOffset plus scrollPosition,
      // and the result is scaled by zoomLevel.
      GLES11.glTranslatef(model.scrollOffset, model.startOffset + model.scrollPosition, 0.5F);
      GLES11.glScalef(model.zoomLevel, model.zoomLevel, 1.0F);
      GLES11.glEnable(GLES11.GL_SCISSOR_TEST);
      // The scissor y is clipY minus clipHeight plus half the screen height; for example
      // screenHeight 800, clipY 300 and clipHeight 200 give 500.
      GLES11.glScissor(model.clipX, (int)(model.clipY - model.clipHeight + AppState.screenHeight / 2.0F), model.clipWidth, model.clipHeight);
      AppState.cardCarousel.draw();
      GLES11.glDisable(GLES11.GL_SCISSOR_TEST);
      GLES11.glPopMatrix();
    }
  }

  /**
   * Reacts only when the first pointer has id 0 and the action is ACTION_DOWN; every other event
   * changes nothing.
   */
  public final void onTouch(MotionEvent event) {
    if (event.getPointerId(0) == 0) {
      int action = event.getAction();
      float eventY = event.getY(0) - AppState.touchOffsetY;
      // Every down sets selected, and touchInText records whether it
      // landed inside the text band.
      if (action == MotionEvent.ACTION_DOWN) {
        model.selected = true;
        // Example: screenHeight 800, clipY 100, touchOffsetY 20 and margin 10 give centerY 270;
        // with clipHeight 200 the band runs strictly between 270 and 530.
        float centerY = AppState.screenHeight / 2.0F - (model.clipY + AppState.touchOffsetY + model.margin);
        if ((eventY > centerY) && (eventY < centerY + model.clipHeight + AppState.touchOffsetY * 2.0F + model.margin * 2.0F)) {
          AppState.touchInText = true;
          return;
        }
        AppState.touchInText = false;
      }
    }
  }

  /**
   * Does nothing unless AppState.useSetAlly is set. The back side turns the quad 180 degrees and
   * picks meaning set 2; the front uses angle 0 and set 1.
   */
  public final void setBackSide(boolean backSide) {
    if (!AppState.useSetAlly) {
      return;
    }
    this.useBackSide = backSide;
    if ((backSide)) {
      this.rotationAngle = 180.0F;
      this.model.cardMeaningSet = 2;
    } else {
      this.rotationAngle = 0.0F;
      this.model.cardMeaningSet = 1;
    }
  }

  /**
   * Returns false only when the images are already loaded and force is false. Page index 0 maps to
   * file number 1.
   */
  public final boolean loadBackground(Context context, boolean force) {
    if ((this.loaded) && (!force)) {
      return false;
    }
    // pageIndex 0 loads "<deckName>-1.jpg".
    String path = "images/backgrounds/" + AppState.deckName + "-" + String.valueOf(this.model.pageIndex + 1) + ".jpg";

    try {
      InputStream stream = context.getAssets().open(path);
      int size = stream.available();
      byte[] data = new byte[size];
      stream.read(data, 0, size);
      stream.close();
      Bitmap.Config config = null;
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inDither = false;
      // The path ends in .jpg, which gives RGB_565: 16 bits per pixel and no alpha.
      if (path.indexOf(".png") > 0) {
        config = Bitmap.Config.ARGB_8888;
      } else {
        config = Bitmap.Config.RGB_565;
      }
      options.inPreferredConfig = config;
      Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, size, options);
      // A non-forced load reuses the existing cardTexture id; a forced load generates a new id and
      // sets linear filtering on it.
      if ((AppState.cardTexture[0] >= 0)&&(!force)) {
        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, AppState.cardTexture[0]);
      } else {
        GLES11.glGenTextures(1, AppState.cardTexture, 0);
        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, AppState.cardTexture[0]);
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
      }
      // GL keeps its own copy of the pixels after the upload, so the bitmap can be recycled.
      GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bitmap, 0);
      bitmap.recycle();

      // Both label images for the page go through the same shared label, the second with the
      // suffix _00.
      String namePath = "images/pdf/4000_cardname/4000_cardname_" + String.valueOf(this.model.pageIndex + 1) + "_0.png";
      AppState.cardNameLabel.loadTexture(context, namePath);

      namePath = "images/pdf/4000_cardname/4000_cardname_" + String.valueOf(this.model.pageIndex + 1) + "_00.png";
      AppState.cardNameLabel.loadTexture(context, namePath);
      this.loaded = true;
    } catch (IOException e) { return true; }
    return true;
  }

  public final void clearSelected() {
    this.model.selected = false;
  }

  /**
   * Ignored while the zoom animation runs. Otherwise the scroll moves opposite to y, is clamped to
   * 0..totalScrollExtent and floored; for example position 10 with y 25 gives -15, which clamps to
   * 0.
   */
  public final void scroll(float y) {
    if (!model.animating) {
      model.scrollPosition += -y;
      if (model.scrollPosition < 0.0F) {
        model.scrollPosition = 0.0F;
      }
      if (model.scrollPosition > model.totalScrollExtent) {
        model.scrollPosition = model.totalScrollExtent;
      }
      model.scrollPosition = ((float)Math.floor(model.scrollPosition));
    }
  }

  public final void resetMeaningSet() {
    this.model.cardMeaningSet = 0;
  }

  public final boolean isBackSide() {
    return this.useBackSide;
  }

  public final boolean isSelected() {
    return this.model.selected;
  }

  /**
   * Zooming in saves scrollPosition into pageWidth, which draw uses as the base scroll position
   * while zoomed.
   */
  public final void toggleZoom() {
    // zoomedIn is the zoom target read by draw, and zoomAnimating starts the animation there.
    this.model.zoomedIn = (!this.model.zoomedIn);
    this.model.zoomAnimating = true;
    if ((this.model.zoomedIn))
      this.model.pageWidth = this.model.scrollPosition;
  }
}
