/*
 * Draws and drives an information screen: a full-screen backdrop, the shared button sprites, an
 * overlay quad and a scrolling, clipped strip of pages drawn by AppState.cardCarousel. setClip
 * must run before loadPdfPages, because the scroll limit comes from clipHeight, and setOverlay
 * must run before draw. onTouch tracks a press through each sprite's pressed flag from down to up
 * and hands a completed press to AppState.currentMenu.handleButton. After that, pressed blocks
 * touches until releaseAll clears it.
 */
package com.prirovia.ocardscommon;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.RectF;
import android.opengl.GLES11;
import android.view.MotionEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public final class InfoView {

	// =====================================================
	// Static Fields
	// =====================================================

	static ArrayList<Sprite>	buttons					= new ArrayList<Sprite>();

	// =====================================================
	// Fields
	// =====================================================

	ArrayList<Integer>			pageOffsets				= new ArrayList<Integer>();
	Quad						backdrop;
	Quad						overlay;
	boolean						dragging;
	float						dragOffset;
	float						scrollY;
	float						maxScroll;
	int							startY;
	int							selected				= -1;

	int							clipX;
	int							clipY;

	int							clipWidth;
	int							clipHeight;

	float						buttonHeight;

	boolean						pressed;

	// =====================================================
	// Constructors
	// =====================================================

	public InfoView() {
		backdrop = new Quad(AppState.screenWidth, AppState.screenHeight);
	}

	// =====================================================
	// Methods
	// =====================================================

	private boolean findPressedButton() {
		// The first button whose pressed flag is set wins.
		for (int i = 0; i < buttons.size(); i++) {
			Sprite s = buttons.get(i);

			if (s.pressed) {
				selected = i;
				return true;
			}
		}

		selected = -1;

		return false;
	}

	public final void releaseAll() {
		for (int i = 0; i < buttons.size(); i++) {
			Sprite btn = buttons.get(i);
			btn.reset();
		}

		pressed = false;
	}

	public final void scroll(float amount) {
		// The input is inverted, clamped to 0..maxScroll and floored to whole pixels. For example,
		// scrollY 10 with amount 15.7 gives -5.7, which is clamped to 0.
		scrollY += -amount;

		if (scrollY < 0)
			scrollY = 0;

		if (scrollY > maxScroll)
			scrollY = maxScroll;

		scrollY = (float) Math.floor(scrollY);
	}

	public final void setClip(int y, int width, int height) {
		clipX = 0;
		clipY = y;
		clipWidth = width;
		clipHeight = height;

		// Scales marginUnit by screen height relative to 900; at 1800 pixels high it doubles.
		buttonHeight = AppState.marginUnit * (AppState.screenHeight / 900.0f);
	}

	public final void populate(Context context) {
		backdrop.loadTexture(context, "images/about/infoview_main.jpg");

		// buttons is static, so clearing it affects every InfoView. The add order below sets both
		// hit-test priority and draw order.
		buttons.clear();

		if (AppState.omHidden == false)
			buttons.add(AppState.omButton);

		buttons.add(AppState.saveButton);
		buttons.add(AppState.soundButton);

		if(AppState.cardCount > 3)
			buttons.add(AppState.emailButton);

		buttons.add(AppState.backButton);
		buttons.add(AppState.flipButton);
	}

	final void loadPdfPages(Context context, String category) {
		AssetManager am = context.getAssets();

		try {
			String[] fileList = am.list("images/pdf/" + category);
			ArrayList<String> filePaths = new ArrayList<String>();
			ArrayList<Float> pdfHeights = new ArrayList<Float>();
			ArrayList<Float> pdfWidths = new ArrayList<Float>();
			float pdfWidth = AppState.screenWidth * 0.9f;

			pageOffsets.clear();

			for (int i = 0; i < fileList.length; i++)
				if (fileList[i].indexOf(category) != -1 && fileList[i].indexOf(".txt") == -1) {
					fileList[i] = "images/pdf/" + category + "/" + fileList[i];
					filePaths.add(fileList[i]);
					pdfWidths.add(pdfWidth);
					pdfHeights.add(pdfWidth);
				}

			for (int i = 0; i < filePaths.size(); i++) {
				// Offsets are recorded only for indices 2 through size-2. With five pages these
				// are 2w and 3w, where w is the page width truncated to int.
				if (i > 1 && i < filePaths.size() - 1)
					pageOffsets.add((int) pdfWidth * i);
			}

			// Sorting only the paths still keeps them aligned with the size lists, because every
			// entry in those lists is equal.
			Collections.sort(filePaths);

			dragOffset = 0;
			maxScroll = 0;

			AppState.cardCarousel.load(context, pdfWidths, pdfHeights, filePaths);
			AppState.cardCarousel.setAlpha(1.0f);

			for (int i = 0; i < pdfHeights.size(); i++)
				maxScroll += pdfHeights.get(i);

			// The scroll limit is total page height minus the visible clip. Four 648-pixel pages
			// with clipHeight 1000 give 1592; content shorter than the clip gives 0.
			maxScroll -= clipHeight;

			if (maxScroll < 0)
				maxScroll = 0;

			startY = clipY;
			scrollY = 0;
		} catch (IOException e) {
			// pages stay unloaded when the folder cannot be listed
		}
	}

	public final void setOverlay(Quad quad) {
		overlay = quad;
	}

	public final boolean onTouch(MotionEvent event, Context context) {
		// Events whose first pointer is not pointer 0 are consumed without action.
		if (event.getPointerId(0) != 0)
			return true;

		// Once a press has completed, every touch is swallowed until releaseAll resets pressed.
		if (pressed)
			return true;

		Sprite s = null;
		int action = event.getAction();
		float x = event.getX(0) - AppState.touchOffsetX;
		float y = event.getY(0) - AppState.touchOffsetY;

		if (action == MotionEvent.ACTION_DOWN && dragging == false) {
			dragging = true;

			// touchInText is set when the down lands in a vertical band around the clip area,
			// widened by the touch offset and the button height.
			float clipBottom = AppState.screenHeight / 2.0f - (clipY + AppState.touchOffsetY + buttonHeight);

			if (y > clipBottom && y < (clipBottom + clipHeight + AppState.touchOffsetY * 2) + buttonHeight * 2)
				AppState.touchInText = true;
			else
				AppState.touchInText = false;

			for (int i = 0; i < buttons.size(); i++) {
				s = buttons.get(i);
				RectF bounds = s.bounds;

				if (x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom) {
					// the intro toggle is not highlighted on press
					if (s.buttonId != AppState.ButtonId.BUTTON_INTROONOFF) {
						s.brightness = AppState.pressedBrightness;
						s.useSecondTexture = true;
					}
					s.pressed = true;
					return true;
				}
			}

			return false;
		} else if (action == MotionEvent.ACTION_UP) {
			// The release is tested against paddedBounds rather than bounds, and only a release
			// inside them triggers the button.
			if (findPressedButton()) {
				s = buttons.get(selected);
				RectF bounds = s.paddedBounds;

				if (x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom) {
					if (s.buttonId != AppState.ButtonId.BUTTON_INTROONOFF) {
						AppState.currentMenu.handleButton(s.buttonId);
						pressed = true;
					} else {
						// toggle and save the intro setting
						SharedPreferences prefs = context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
						SharedPreferences.Editor prefsEdit = prefs.edit();
						AppState.introOn = !AppState.introOn;
						prefsEdit.putBoolean(AppState.introOnOffKey, AppState.introOn);
						prefsEdit.commit();

						// The intro toggle does not set pressed, so the screen keeps taking
						// touches after it.
						s.useSecondTexture = !s.useSecondTexture;
					}

					dragging = false;
					return true;
				}
			}

			dragging = false;
			return false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (findPressedButton()) {
				s = buttons.get(selected);
				RectF bounds = s.paddedBounds;

				// Dragging off any button other than the intro toggle cancels its press, so a
				// later release does nothing.
				if (s.buttonId != AppState.ButtonId.BUTTON_INTROONOFF) {
					if (x < bounds.left || x > bounds.right || y < bounds.top || y > bounds.bottom) {
						s.useSecondTexture = false;
						s.brightness = 1.0f;
						s.pressed = false;

						return true;
					}
				}
			}
		}

		return false;
	}

	public final void draw() {
		backdrop.draw();

		for (int i = 0; i < buttons.size(); i++) {
			Sprite btn = buttons.get(i);
			btn.draw();
		}

		overlay.draw();

		GLES11.glPushMatrix();
		GLES11.glTranslatef(0, startY + scrollY, 0.5f);
		GLES11.glEnable(GLES11.GL_SCISSOR_TEST);

		// Converts the clip, whose top sits clipY above the screen's middle, into bottom-origin
		// window coordinates. For example, screenHeight 1600, clipY 300 and clipHeight 900 give
		// 200, so rows 200 to 1100 are drawn.
		int scissorY = (int) (clipY - clipHeight + AppState.screenHeight / 2.0f);

		GLES11.glScissor(clipX, scissorY, clipWidth, clipHeight);
		AppState.cardCarousel.draw();
		GLES11.glDisable(GLES11.GL_SCISSOR_TEST);

		GLES11.glPopMatrix();
	}
}
