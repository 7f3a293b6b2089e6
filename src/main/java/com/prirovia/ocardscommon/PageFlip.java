/*
 * Applies a page-turn transform to the current GL matrix: the page rotates about the vertical axis
 * through the screen centre while it shrinks and tapers. The amount of turn comes from an
 * accumulated drag offset divided by AppState.flipRange, and the reverse flag picks the sign of
 * the rotation. The caller gets the resulting angle back.
 */
package com.prirovia.ocardscommon;

import android.opengl.GLES11;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class PageFlip
{
    float angle;
    boolean reverse;
    float zoom;
    float skew;
    float progress;
    /**
     * Direct, native-ordered buffer holding the 16-float matrix passed to glMultMatrixf.
     */
    FloatBuffer matrixBuffer;
    ByteBuffer matrixBytes;
    float dragOffset;
    
    public PageFlip() {
        this.angle = 0.0f;
        this.matrixBytes = ByteBuffer.allocateDirect(64);
        this.matrixBytes.order(ByteOrder.nativeOrder());
        this.matrixBuffer = this.matrixBytes.asFloatBuffer();
    }
    
    public final float applyTurn(final float dragOffset) {
        GLES11.glTranslatef(AppState.screenWidth / 2.0f, 0.0f, 0.0f);
        this.zoom = 1.0f;
        this.skew = 0.0f;
        this.progress = 1.0f;
        if (this.reverse) {
            // Example with flipRange 100 and a stored offset of 50: progress 0.5, angle 45, zoom
            // 0.825, skew 0.0005. Past a quarter turn the angle jumps by 180 and zoom climbs back
            // up from 0.65.
            this.progress = this.dragOffset / AppState.flipRange;
            this.angle = this.progress * 90.0f;
            this.zoom = 1.0f - this.progress * 0.35f;
            this.skew = this.progress * 0.001f;
            if (this.angle > 90.0f) {
                this.angle += 180.0f;
                this.zoom = (this.progress - 1.0f) * 0.35f + 0.65f;
                this.skew = (this.progress - 2.0f) * 0.001f;
            }
        }
        else {
            this.progress = this.dragOffset / AppState.flipRange;
            this.angle = this.progress * -90.0f;
            this.zoom = 1.0f - this.progress * 0.35f;
            this.skew = this.progress * -0.001f;
            if (this.angle < -90.0f) {
                this.angle -= 180.0f;
                this.zoom = (this.progress - 1.0f) * 0.35f + 0.65f;
                this.skew = (this.progress - 2.0f) * -0.001f;
            }
        }
        final float[] array = new float[16];
        array[0] = 1.0f;
        array[5] = 1.0f;
        array[10] = 1.0f;
        array[15] = 1.0f;
        // In column-major order, element 3 feeds x into w, so w changes across the width of the
        // page and gives the tapered, perspective look.
        array[3] = -this.skew;
        array[0] = 1.0f - Math.abs(this.skew);
        this.matrixBuffer.put(array);
        this.matrixBuffer.position(0);
        // The rotation, scale and taper all sit between translations by half the screen width, so
        // they pivot about the screen's vertical centre line.
        GLES11.glRotatef(this.angle, 0.0f, 1.0f, 0.0f);
        GLES11.glScalef(this.zoom, this.zoom, 1.0f);
        GLES11.glMultMatrixf(this.matrixBuffer);
        GLES11.glTranslatef(-AppState.screenWidth / 2.0f, 0.0f, 0.0f);
        // The offset passed in is added only after this frame's angle is computed, so it takes
        // effect on the next call.
        this.dragOffset += dragOffset;
        return this.angle;
    }
}
