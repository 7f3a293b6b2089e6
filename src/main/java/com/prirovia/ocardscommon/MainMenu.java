/*
 * Lays out and draws a main menu of four stacked buttons over a full-screen backdrop, and turns
 * touches on them into button actions. layoutButtons must run before touches are handled, since it
 * assigns each sprite's textures, id and geometry. onTouch marks a sprite pressed on down and
 * cancels the press when a move leaves its paddedBounds. On an up inside those bounds, it passes
 * the sprite's id to AppState.currentMenu.handleButton.
 */
package com.prirovia.ocardscommon;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Main menu with four stacked buttons; a press is tracked through each sprite's pressed flag.
 */
public final class MainMenu {
	// ===========================================================
	// Static
	// ===========================================================

	static ArrayList<Sprite>	buttons		= new ArrayList<Sprite>();

	// ===========================================================
	// Fields
	// ===========================================================

	Sprite						beginButton	= new Sprite();
	Sprite						browseButton	= new Sprite();
	Sprite						loadButton	= new Sprite();
	Sprite						infoButton	= new Sprite();
	/**
	 * Scales the gap between buttons; a lower value packs them closer.
	 */
	float						spacingFactor	= 0.820f;

	boolean						touchDown;
	/**
	 * Index in buttons of the first pressed sprite, or -1; findPressedButton sets it.
	 */
	int							pressedIndex	= -1;

	private Quad				backdrop;

	// ===========================================================
	// Constructors
	// ===========================================================

	public MainMenu() {
		backdrop = new Quad(AppState.screenWidth, AppState.screenHeight);

		buttons.add(beginButton);
		buttons.add(browseButton);
		buttons.add(loadButton);
		buttons.add(infoButton);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private boolean findPressedButton() {
		// The first button with pressed set is taken.
		for (int i = 0; i < buttons.size(); i++) {
			Sprite s = buttons.get(i);

			if (s.pressed) {
				pressedIndex = i;
				return true;
			}
		}

		pressedIndex = -1;

		return false;
	}

	final void draw() {
		backdrop.draw();
		beginButton.draw();
		browseButton.draw();
		loadButton.draw();
		infoButton.draw();
	}

	final void layoutButtons(Context context) {
		// Begin Button
		float widx, widy;
		float posx, posy;
		float step;

		posx = (AppState.screenWidth / 2.0f);

		widx = AppState.buttonWidth;
		widy = widx * 0.341f;

		// vertical distance between two buttons
		step = (widy + (widy * 0.300f)) * spacingFactor;

		// With buttonWidth 400, each button is 136.4 high and step = 136.4 × 1.3 × 0.82 ≈ 145.4,
		// so the buttons sit at posy, posy-145.4, posy-290.8 and posy-436.2. posy adds 1.95 button
		// heights to the screen-based offset.
		posy = -AppState.screenHeight * AppState.mainMenuButtonsOffsetFactor + (widy * 0.45000002f) + (widy * 1.5f);

		beginButton.loadTextures(context, "btnbegin.png", "btnbeginlit.png");
		beginButton.buttonId = AppState.ButtonId.BUTTON_BEGIN;
		beginButton.setGeometry(widx, widy, posx, posy);
		beginButton.posZ = 0.5f;

		// Browse Button
		browseButton.loadTextures(context, "btnbrowse.png", "btnbrowselit.png");

		browseButton.buttonId = AppState.ButtonId.BUTTON_BROWSE;

		browseButton.setGeometry(widx, widy, posx, posy - step);
		browseButton.posZ = 0.5f;

		// Load Reading Button
		loadButton.loadTextures(context, "btnloadreading.png", "btnloadreadinglit.png");
		loadButton.buttonId = AppState.ButtonId.BUTTON_LOADAREADING;

		loadButton.setGeometry(widx, widy, posx, posy - 2.0f * step);
		loadButton.posZ = 0.5f;

		// More Info Button
		infoButton.loadTextures(context, "btnmoreinfo.png", "btnmoreinfolit.png");
		infoButton.buttonId = AppState.ButtonId.BUTTON_MOREINFO;

		infoButton.setGeometry(widx, widy, posx, posy - step * 3.0f);
		infoButton.posZ = 0.5f;

		backdrop.loadTexture(context, "images/other/mainmenu.jpg");
	}

	public final boolean onTouch(MotionEvent event) {
		if (event.getPointerId(0) != 0)
			return true;

		Sprite s;
		int action = event.getAction();
		float x = event.getX(0) - AppState.touchOffsetX;
		float y = event.getY(0) - AppState.touchOffsetY;

		// touchDown stops a second down from pressing another button before the first touch is
		// released.
		if (action == MotionEvent.ACTION_DOWN && touchDown == false) {
			touchDown = true;

			for (int i = 0; i < buttons.size(); i++) {
				s = buttons.get(i);
				RectF bounds = s.bounds;

				if (x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom) {
					s.useSecondTexture = true;
					s.pressed = true;
					return true;
				}
			}

			return false;
		} else if (action == MotionEvent.ACTION_UP) {
			if (findPressedButton()) {
				s = buttons.get(pressedIndex);
				RectF bounds = s.paddedBounds;

				if (x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom) {
					// Only a release inside paddedBounds fires the button. In either case
					// touchDown is cleared, so the next down is accepted.
					AppState.currentMenu.handleButton(s.buttonId);
					s.pressed = false;
					touchDown = false;
					return true;
				}
			}

			touchDown = false;
			return false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (findPressedButton()) {
				s = buttons.get(pressedIndex);
				RectF bounds = s.paddedBounds;

				// Leaving the padded area un-presses the sprite, so the following up finds no
				// pressed button and fires nothing.
				if (x < bounds.left || x > bounds.right || y < bounds.top || y > bounds.bottom) {
					s.useSecondTexture = false;
					s.brightness = 1.0f;
					s.pressed = false;
				}

				// The move counts as handled whenever a button was pressed when it began.
				return true;
			}
		}

		return false;
	}
}
