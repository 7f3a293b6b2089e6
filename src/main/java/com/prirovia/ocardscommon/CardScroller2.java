/*
 * Scrolls a clipped vertical list of card sprites by dragging, and turns a tap on a card into a
 * button action. Touch events update shared state such as the drag distance, scrollOffset and the
 * cards' pressed flags, and draw reads scrollOffset to translate the cards inside a scissor box
 * that matches the viewport. Card bounds are kept in touch coordinates, so each scroll shifts them
 * by the same amount the content moved. setViewport is needed before loadCards and draw, since
 * both read viewY and viewHeight, and loadBackground is needed before draw. Once a card fires,
 * touches are swallowed until reset.
 */
package com.prirovia.ocardscommon;

import android.content.Context;
import android.opengl.GLES11;
import android.view.MotionEvent;

import java.util.ArrayList;

public final class CardScroller2 {

    CardList cards = new CardList();
    /**
     * Index of the pressed card found on release, or -1 when there is none.
     */
    int selectedIndex = -1;
    /**
     * -1 means no touch seen yet; the first event then seeds it with its own y.
     */
    float lastY = -1;
    boolean dragging;
    float dragDistance;
    /**
     * Set when a card fires; every later event returns true at once until reset clears it.
     */
    boolean touchLocked;
    /**
     * Set on each down and cleared once a drag passes the touch slop; while it is set, draw adds
     * frame time to idleTime.
     */
    boolean tapPending;
    float idleTime;
    /**
     * Added to idleTime at the end of each event that does not return early.
     */
    float idleStep;
    float scrollOffset;
    /**
     * Largest scrollOffset: total card height minus viewport height, never below 0.
     */
    float maxScroll;
    Quad background;
    int viewX;
    int viewY;
    int viewWidth;
    int viewHeight;
    
    /**
     * Selects the first card whose pressed flag is set. With no marked card or an empty list,
     * selectedIndex goes back to -1 and this returns false.
     */
    private boolean findSelected() {
        for (int q = 0; q < cards.cards.size(); ++q) {
            if ((this.cards.cards.get(q)).pressed) {
                this.selectedIndex = q;
                return true;
            }
        }
        this.selectedIndex = -1;
        return false;
    }
    
    /**
     * reset is the one place that clears touchLocked, so it must run before the list accepts taps
     * again after a card has fired.
     */
    public final void reset() {
        this.tapPending = false;
        this.idleTime = 0.0f;
        this.scrollOffset = 0.0f;
        this.selectedIndex = -1;
        this.lastY = -1.0f;
        this.dragging = false;
        this.touchLocked = false;
        for (int q = 0; q < this.cards.cards.size(); ++q) {
            (this.cards.cards.get(q)).reset();
        }
    }
    
    public final void draw(final float delta) {
        if (this.tapPending) {
            this.idleTime += delta;
        }
        this.background.draw();
        GLES11.glPushMatrix();
        // A positive scrollOffset lifts the cards in GL's y-up space, while a finger moving up
        // gives a negative deltaY, so the content follows the finger.
        GLES11.glTranslatef(0.0f, this.scrollOffset, 0.5f);
        GLES11.glEnable(GLES11.GL_SCISSOR_TEST);
        // GL scissor rows count up from the bottom. With screenHeight 800, viewY 300 and
        // viewHeight 500, the box spans rows 200 to 700, which matches the touch rows 100 to 600
        // tested on down.
        final int scissorY = (int)(this.viewY - this.viewHeight + AppState.screenHeight / 2.0f);
        GLES11.glScissor(this.viewX, scissorY, this.viewWidth, this.viewHeight);

        this.cards.updateAll();
        GLES11.glDisable(GLES11.GL_SCISSOR_TEST);

        GLES11.glPopMatrix();
        
        // Pages are drawn after the scissor is off and outside the scroll translation, so they are
        // neither clipped nor scrolled.
        for (int q = 0; q < AppState.pageList.size(); ++q) {
            (AppState.pageList.get(q)).depth = 1.0f;
            (AppState.pageList.get(q)).draw();
        }
    }
    
    public final void setViewport(final int viewY, final int viewWidth, final int viewHeight) {
        this.viewX = 0;
        this.viewY = viewY;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }
    
    public final void loadBackground(final Context context, final String textureName) {
        this.background = new Quad(AppState.screenWidth, AppState.screenHeight);
        this.background.loadTexture(context, textureName);
    }
    
    public final void loadCards(final Context context, final ArrayList<AppState.ButtonId> list, final ArrayList<Float> list2, final ArrayList<Float> list3, final ArrayList<String> list4, final ArrayList<String> list5) {
        this.cards.layoutCards(context, this.viewY, list, list2, list3, list4, list5);
        this.maxScroll = 0.0f;
        for (int q = 0; q < list3.size(); ++q) {
            this.maxScroll += list3.get(q);
        }
        // Example: three cards 200 high in a 500 high view give maxScroll 100; content shorter
        // than the view gives 0, so it cannot scroll.
        this.maxScroll -= this.viewHeight;
        if (this.maxScroll < 0.0f) {
            this.maxScroll = 0.0f;
        }
    }
    
    public final boolean onTouchEvent(final MotionEvent motionEvent) {
        if (this.touchLocked) {
            return true;
        }
        // Only the pointer with id 0 drives the list; events led by any other pointer are
        // swallowed.
        if (motionEvent.getPointerId(0) != 0) {
            return true;
        }
        final int action = motionEvent.getAction();
        // A second down during a drag is ignored, so the gesture under way keeps its lastY and its
        // press.
        if (action == MotionEvent.ACTION_DOWN && this.dragging) {
            return true;
        }
        final float touchX = motionEvent.getX(0) - AppState.touchOffsetX;
        final float touchY = motionEvent.getY(0) - AppState.touchOffsetY;
        if (this.lastY == -1.0f) {
            this.lastY = touchY;
        }
        if (action == MotionEvent.ACTION_DOWN && !this.dragging) {
            this.dragging = true;
            this.lastY = touchY;
            this.tapPending = true;
            this.dragDistance = 0.0f;
            // A down outside the clipped viewport marks nothing, so a scrolled-out card can't fire.
            final float viewTop = AppState.screenHeight / 2.0f - this.viewY;
            for (int q = 0; q < this.cards.cards.size() && touchY > viewTop && touchY < viewTop + this.viewHeight; ++q) {
                final Sprite sprite = this.cards.cards.get(q);
                // The first card whose bounds strictly contain the touch is marked and the event
                // is consumed; a down on no card falls through and returns false.
                if (touchX > sprite.bounds.left && touchX < sprite.bounds.right && touchY > sprite.bounds.top && touchY < sprite.bounds.bottom) {
                    sprite.pressed = true;
                    return true;
                }
            }
        }
        else if (action == MotionEvent.ACTION_UP) {
            this.idleTime = 0.0f;
            this.lastY = touchY;
            this.dragging = false;
            this.dragDistance = 0.0f;
            // The tap fires only if the release is still inside the bounds of the card marked on
            // down, and it fires once because touchLocked then blocks further events.
            if (this.findSelected()) {
                final Sprite sprite2 = this.cards.cards.get(this.selectedIndex);
                if (touchX > sprite2.bounds.left && touchX < sprite2.bounds.right && touchY > sprite2.bounds.top && touchY < sprite2.bounds.bottom) {
                    AppState.currentMenu.handleButton(sprite2.buttonId);
                    this.touchLocked = true;
                    sprite2.useSecondTexture = true;
                    return true;
                }
                // A release off the marked card ends its press.
                sprite2.pressed = false;
            }
        }
        else if (action == MotionEvent.ACTION_MOVE && this.dragging) {
            float deltaY = touchY - this.lastY;
            this.dragDistance += deltaY;
            // Ignore small movements until the drag threshold is passed
            if (Math.abs(this.dragDistance) < AppState.touchSlop) {
                // Sub-slop moves still advance lastY, so their distance counts toward dragDistance
                // but is never scrolled.
                this.lastY = touchY;
                return false;
            }
            this.idleTime = 0.0f;
            this.tapPending = false;
            this.scrollOffset += -deltaY;
            // Example: scrollOffset 10 and a finger moving down 30 give -20; deltaY becomes 10 and
            // the offset 0, so the bounds move the 10 units the content did.
            if (this.scrollOffset < 0.0f) {
                // Hitting either limit keeps only the part of deltaY that the content moved, so
                // card bounds follow the clamped offset.
                deltaY += this.scrollOffset;
                this.scrollOffset = 0.0f;
            }
            if (this.scrollOffset > this.maxScroll) {
                deltaY += this.scrollOffset - this.maxScroll;
                this.scrollOffset = this.maxScroll;
            }
            if (Math.abs(deltaY) > 0.0f) {
                // A real scroll clears every card's press and second texture, so a drag can no
                // longer end in a tap.
                for (int q2 = 0; q2 < this.cards.cards.size(); ++q2) {
                    final Sprite sprite3 = this.cards.cards.get(q2);
                    sprite3.useSecondTexture = false;
                    sprite3.pressed = false;
                    sprite3.offsetBounds(deltaY);
                }
            }
            this.lastY = touchY;
            return true;
        }
        else if (action == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture ends the drag, so the next down is taken.
            this.dragging = false;
        }
        this.idleTime += this.idleStep;
        return false;
    }
}
