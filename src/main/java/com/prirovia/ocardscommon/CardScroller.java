/*
 * Scrolls a vertical list of card sprites inside a clipped viewport over a full-screen background
 * quad, and turns a tap on a card into a menu button press. handleTouch tracks drags, keeps
 * scrollY within 0..maxScroll and moves each card's hit bounds by the same amount. draw translates
 * the list by scrollY and clips it with a scissor rectangle before it draws the page overlays.
 * setViewport must come before setItems, because the layout and maxScroll use viewTop and
 * viewHeight, and loadTexture must run before draw.
 */
package com.prirovia.ocardscommon;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES11;
import android.view.MotionEvent;

import java.util.ArrayList;

public final class CardScroller {
	
	Quad atlas;
	CardList items = new CardList();
	int selectedIndex = -1;
	/**
	 * scrollY stays between 0 and maxScroll; lastY is -1 until the first event; dragDistance sums
	 * movement since touch-down for the slop check.
	 */
	float scrollY, maxScroll, dragDistance, velocity, lastY=-1;
	int viewLeft, viewTop, viewWidth, viewHeight;
	float pendingScroll;
	/**
	 * Once itemClicked is set, every touch is swallowed until reset() clears it.
	 */
	boolean touchActive, itemClicked, tapCandidate;
	
	/**
	 * Goes back to the top and clears touch state; each card recomputes its bounds because drags
	 * have shifted them.
	 */
	public final void reset() {
		tapCandidate = false;
		pendingScroll = 0;
		scrollY = 0;
		selectedIndex = -1;
		lastY = -1;
		touchActive = false;
		itemClicked = false;
		for (int i=0;i<items.cards.size();i++) {
			Sprite item = items.cards.get(i);
			item.reset();
			item.updateBounds();
		}
	}
	
	public final void draw(float dt) {
		if (tapCandidate) {
			pendingScroll += dt;
		}

		atlas.draw();

		GLES11.glPushMatrix();
		GLES11.glTranslatef(0, scrollY, 0.5f);

		// Clip the card list to its viewport
		GLES11.glEnable(GLES11.GL_SCISSOR_TEST);
		// glScissor takes window coordinates; for example viewTop 100, viewHeight 300 and
		// screenHeight 800 give scissorY = (100 - 300) + 400 = 200.
		int scissorY = (int)((viewTop - viewHeight) + AppState.screenHeight/2.0f) ;
		GLES11.glScissor(viewLeft, scissorY, viewWidth, viewHeight);
		items.updateAll();
		GLES11.glDisable(GLES11.GL_SCISSOR_TEST);

		GLES11.glPopMatrix();
		
		// The page overlays are drawn after the pop, so they are neither scrolled nor clipped.
		for (int i=0;i<AppState.pageList.size();i++) {
			AppState.pageList.get(i).scaleZ = 1.0f;
			AppState.pageList.get(i).draw();
		}
	}
	
	public final void setViewport(int top, int width, int height) {
		viewLeft = 0;
		viewTop = top;
		viewWidth = width;
		viewHeight = height;
	}
	
	public final void loadTexture(Context context, String path) {
		atlas = new Quad(AppState.screenWidth, AppState.screenHeight);
		atlas.loadTexture(context, path);
	}

	public final void setItems(Context context, ArrayList<AppState.ButtonId> buttonIds, ArrayList<Float>buttonPositions, ArrayList<Float>buttonHeights, ArrayList<String>paths, ArrayList<String>texIds) {

		float total = 0;
		
		maxScroll = 0;
		
		items.layoutCards(context, viewTop, buttonIds, buttonPositions, buttonHeights, paths, texIds);

		for (int i=0;i<buttonHeights.size();i++) {
			total += buttonHeights.get(i);
		}
		
		// For example, cards totalling 900 in a view 600 tall give maxScroll 300; content shorter
		// than the view cannot scroll.
		maxScroll = total - viewHeight;
		if (maxScroll<0) {
			maxScroll = 0;
		}
	}

	public final boolean handleTouch(MotionEvent e) {
		float delta;

		if (itemClicked) {
			return true;
		}
		
		// Only the first pointer is handled; events from other pointers are consumed and ignored.
		if (e.getPointerId(0) != 0) {
			return true;
		}
		int action = e.getAction();
		float x = e.getX(0), y = e.getY(0);
		if (lastY == -1) {
			lastY = y;
		}
		if (action == MotionEvent.ACTION_DOWN && !touchActive) {
			touchActive = true;
			lastY = y;
			tapCandidate = true;
			dragDistance = 0;
			for (int i=0;i<items.cards.size();i++) {
				items.cards.get(i).useSecondTexture = false;
				items.cards.get(i).pressed = false;
			}
			// Hit-testing happens only inside the viewport band, after y is shifted by
			// touchOffsetY into the space of the card bounds; the first card hit is marked
			// pressed.
			if (y > (AppState.viewportHeight/2.0f)-viewTop && y < (AppState.viewportHeight/2.0f)-viewTop+viewHeight) {
				y -= AppState.touchOffsetY;
				for (int i=0;i<items.cards.size();i++) {
					Sprite item = items.cards.get(i);
					RectF rect = item.bounds;
					if (x>rect.left && x<rect.right) {
						if (y>rect.top && y<rect.bottom) {
		        			item.pressed = true;
		        			return true;
						}
					}
				}
			}
		} else if (action == MotionEvent.ACTION_UP) {
			pendingScroll = 0;
			lastY = y;
			touchActive = false;
			dragDistance = 0;
			// A tap fires only if a card is still pressed, since a drag past the slop clears it,
			// and the finger lifts inside that card's bounds.
			boolean itemMirrored = false;
			for (int i=0;i<items.cards.size();i++) {
				Sprite sprite = items.cards.get(i);
				if (sprite.pressed) {
					selectedIndex = i;
					itemMirrored = true;
					break;
				}
			}
			if (!itemMirrored) {
				selectedIndex = -1;
			}
			else {
				y -= AppState.touchOffsetY;
				Sprite item = items.cards.get(selectedIndex);
				RectF rect = item.bounds;
				if (x>rect.left && x<rect.right) {
					if (y>rect.top && y<rect.bottom) {
	        			AppState.currentMenu.handleButton(item.buttonId);
	        			itemClicked = true;
						item.useSecondTexture = true;
	        			return true;
					}
				}
			}
		} else {    	
			if (action == MotionEvent.ACTION_CANCEL) {
				touchActive = false;
			}
			// Cancel ends the drag, and any event other than a move during an active touch is
			// ignored.
			if (action != MotionEvent.ACTION_MOVE || !touchActive) {
				pendingScroll += velocity;
				return false;
			}
			delta = y-lastY;
			dragDistance += delta;
			// Ignore small movements so taps still register
			if (Math.abs(dragDistance)<AppState.touchSlop) {
				lastY = y;
				return false;
			}
			pendingScroll = 0;
			tapCandidate = false;

			scrollY += -delta;
			// At either limit only the part of delta that the content moved shifts the bounds
			if (scrollY<0) {
				// For example, with scrollY 10 and delta 30, scrollY becomes -20 and is clamped to
				// 0, and delta becomes 10, the distance the list actually moved.
				delta += scrollY;
				scrollY = 0;
			} 
			if (scrollY>maxScroll) {
				delta += scrollY - maxScroll;
				scrollY = maxScroll;
			}
			if (Math.abs(delta)>0) {
				for (int i=0;i<items.cards.size();i++) {
					Sprite sprite = items.cards.get(i); 
					sprite.useSecondTexture = false;
					sprite.pressed = false;
					sprite.offsetBounds(delta);
				}
			}
			lastY = y;
			return true;
		}
		pendingScroll += velocity;
		return false;
	}
}
