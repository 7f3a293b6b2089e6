/*
 * Shows a full-screen background with a vertical stack of textured buttons and turns touches on
 * them into button presses. The constructor adds the active buttons to the static `buttons` list,
 * which is shared by every instance. `loadButtons` then gives each button its textures, id and
 * position. `draw` renders the same set each frame. `onTouchEvent` runs a press cycle: DOWN marks
 * a button as held and lights it, MOVE can cancel the hold, and UP calls
 * `AppState.currentMenu.handleButton` with that button's id. `findPressedButton` links these steps
 * by finding the held button through its `pressed` flag.
 */
package com.prirovia.ocardscommon;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Full-screen menu of 2 to 11 stacked buttons. A button is "held" while its pressed flag is set,
 * and a press fires only if the touch is released inside that button's padded bounds.
 */
public final class MoreInfoMenu 
{
	// Members
	static ArrayList<Sprite> buttons = new ArrayList<Sprite>();
	/**
	 * Menu-level flag set by any ACTION_DOWN. While it is set, further DOWN events are ignored
	 * until an ACTION_UP clears it.
	 */
	boolean pressed;
	
	// Buttons.
	Sprite button1 = new Sprite();
	Sprite button2 = new Sprite();
	Sprite button3 = new Sprite();
	Sprite button4 = new Sprite();
	Sprite button5 = new Sprite();
	Sprite button6 = new Sprite();
	Sprite button7 = new Sprite();
	Sprite button8 = new Sprite();
	Sprite button9 = new Sprite();
	Sprite button10 = new Sprite();
	Sprite button11 = new Sprite();

	/**
	 * Index into `buttons` of the held button, or -1 when none is held. It is only kept up to date
	 * by `findPressedButton`.
	 */
	int selectedIndex = -1;
	
	/**
	 * Sized to the whole screen. `draw` renders it first, so it sits behind the buttons.
	 */
	private Quad background = new Quad(AppState.screenWidth, AppState.screenHeight);
	
	/**
	 * Buttons 1 and 2 are always added. Button n (3 to 11) is added only when
	 * `AppState.buttonCount` > n-1, so a count of 5 appends buttons 1 to 5 in order. List order
	 * matters because the touch hit tests and `findPressedButton` scan from index 0.
	 */
	public MoreInfoMenu()
	{
		buttons.add(button1);
		buttons.add(button2);
		
		if(AppState.buttonCount > 2)
		buttons.add(button3);
		if(AppState.buttonCount > 3)
		buttons.add(button4);
		if(AppState.buttonCount > 4)
		buttons.add(button5);
		if(AppState.buttonCount > 5)
		buttons.add(button6);
		if(AppState.buttonCount > 6)
		buttons.add(button7);
		if(AppState.buttonCount > 7)
		buttons.add(button8);
		if(AppState.buttonCount > 8)
		buttons.add(button9);
		if(AppState.buttonCount > 9)
		buttons.add(button10);
		if(AppState.buttonCount > 10)
		buttons.add(button11);
	}
	
	/**
	 * Takes the first button with pressed set as the held one. It returns false and resets
	 * selectedIndex to -1 when none is set.
	 */
	private boolean findPressedButton()
	{
		for(int i=0; i < buttons.size(); i++)
		{
			if(buttons.get(i).pressed)
			{
				selectedIndex = i;
				return true;
			}
		}
		
		selectedIndex = -1;
		
		return false;
	}
	
	/**
	 * Uses the same `buttonCount` thresholds as the constructor and `loadButtons`, so only the
	 * configured buttons are drawn.
	 */
	final void draw()
	{
		background.draw();
		
		// Begin drawing buttons

		button1.draw();
		button2.draw();
		if(AppState.buttonCount > 2)
		button3.draw();
		if(AppState.buttonCount > 3)
		button4.draw();
		if(AppState.buttonCount > 4)
		button5.draw();
		if(AppState.buttonCount > 5)
		button6.draw();
		if(AppState.buttonCount > 6)
		button7.draw();
		if(AppState.buttonCount > 7)
		button8.draw();
		if(AppState.buttonCount > 8)
		button9.draw();
		if(AppState.buttonCount > 9)
		button10.draw();
		if(AppState.buttonCount > 10)
		button11.draw();
	}
	
	final void loadButtons(Context context)
	{
		// Every button is centred horizontally and shares one width, `AppState.buttonWidth`.
		float x = AppState.screenWidth / 2.0f;
		float height = AppState.moreInfoButtonHeightRatio * AppState.buttonWidth;
		// Step between stacked buttons: the button height plus 30% gap, scaled by the tighten
		// factor. For example, height 100 and factor 1.0 give yvar = 130.
		float yvar = AppState.moreInfoButtonTightenFactor * (0.3f * height + height);
		// Position of the first button, with half of (height + yvar) added to the two offsets.
		// With height 100 and yvar 130 this is offsets + 115.
		float y = AppState.moreInfoButtonsOffset + (height + yvar) * 0.5f + AppState.moreInfoButtonOffset;

		// Buttons base layer
		
		button1.loadTextures(context, "btnmoreinfosub1.png", "btnmoreinfosub1lit.png");
		button1.buttonId = AppState.ButtonId.BUTTON_6100;
		button1.setGeometry(AppState.buttonWidth, height, x, y);
		button1.posZ = 0.5f;

		button2.loadTextures(context, "btnmoreinfosub2.png", "btnmoreinfosub2lit.png");
		button2.buttonId = AppState.ButtonId.BUTTON_6200;
		// Each later button n is placed at y - yvar*(n-1), so button 2 sits one step below button
		// 1 and button 11 sits ten steps below.
		button2.setGeometry(AppState.buttonWidth, height, x, y - yvar);
		button2.posZ = 0.5f;
		
		// Background
		
		background.loadTexture(context, "images/other/moreinfo.jpg");
		
		if(AppState.buttonCount > 2)
		{
			button3.loadTextures(context, "btnmoreinfosub3.png", "btnmoreinfosub3lit.png");
			button3.buttonId = AppState.ButtonId.BUTTON_6300;
			button3.setGeometry(AppState.buttonWidth, height, x, y - yvar * 2.0f);
			button3.posZ = 0.5f;
		}

		if(AppState.buttonCount > 3)
		{
			button4.loadTextures(context, "btnmoreinfosub4.png", "btnmoreinfosub4lit.png");
			button4.buttonId = AppState.ButtonId.BUTTON_6400;
			button4.setGeometry(AppState.buttonWidth, height, x, y - yvar * 3.0f);
			button4.posZ = 0.5f;
		}

		if(AppState.buttonCount > 4)
		{
			button5.loadTextures(context, "btnmoreinfosub5.png", "btnmoreinfosub5lit.png");
			button5.buttonId = AppState.ButtonId.BUTTON_6500;
			button5.setGeometry(AppState.buttonWidth, height, x, y - yvar * 4.0f);
			button5.posZ = 0.5f;
		}
		
		if(AppState.buttonCount > 5)
		{
			button6.loadTextures(context, "btnmoreinfosub6.png", "btnmoreinfosub6lit.png");
			button6.buttonId = AppState.ButtonId.BUTTON_6600;
			button6.setGeometry(AppState.buttonWidth, height, x, y - yvar * 5.0f);
			button6.posZ = 0.5f;
		}

		if(AppState.buttonCount > 6)
		{
			button7.loadTextures(context, "btnmoreinfosub7.png", "btnmoreinfosub7lit.png");
			button7.buttonId = AppState.ButtonId.BUTTON_6700;
			button7.setGeometry(AppState.buttonWidth, height, x, y - yvar * 6.0f);
			button7.posZ = 0.5f;
		}

		if(AppState.buttonCount > 7)
		{
			button8.loadTextures(context, "btnmoreinfosub8.png", "btnmoreinfosub8lit.png");
			button8.buttonId = AppState.ButtonId.BUTTON_6800;
			button8.setGeometry(AppState.buttonWidth, height, x, y - yvar * 7.0f);
			button8.posZ = 0.5f;
		}

		if(AppState.buttonCount > 8)
		{
			button9.loadTextures(context, "btnmoreinfosub9.png", "btnmoreinfosub9lit.png");
			button9.buttonId = AppState.ButtonId.BUTTON_6900;
			button9.setGeometry(AppState.buttonWidth, height, x, y - yvar * 8.0f);
			button9.posZ = 0.5f;
		}

		if(AppState.buttonCount > 9)
		{
			button10.loadTextures(context, "btnmoreinfosub10.png", "btnmoreinfosub10lit.png");
			button10.buttonId = AppState.ButtonId.BUTTON_7000;
			button10.setGeometry(AppState.buttonWidth, height, x, y - yvar * 9.0f);
			button10.posZ = 0.5f;
		}
		
		if(AppState.buttonCount > 10)
		{
			button11.loadTextures(context, "btnmoreinfosub11.png", "btnmoreinfosub11lit.png");
			button11.buttonId = AppState.ButtonId.BUTTON_7100;
			button11.setGeometry(AppState.buttonWidth, height, x, y - yvar * 10.0f);
			button11.posZ = 0.5f;
		}
	}
	
	/**
	 * Returns true when the event was consumed by a button press, hold or release, and false
	 * otherwise.
	 */
	public final boolean onTouchEvent(MotionEvent event)
	{
		// Handle only the primary touch pointer
		if(event.getPointerId(0) != 0)
			return true;

		int action = event.getAction();
		float tx = event.getX(0) - AppState.touchOffsetX;
		float ty = event.getY(0) - AppState.touchOffsetY;
		
		// A new press is only considered when no press cycle is already in progress.
		if(action == MotionEvent.ACTION_DOWN && pressed == false)
		{
			pressed = true;
			for(int i=0; i < buttons.size(); i++)
			{
				Sprite button = buttons.get(i);
				RectF bounds = button.bounds;
				// The tests are strict, so a touch exactly on an edge misses. DOWN uses the
				// unpadded `bounds`, while MOVE and UP use `paddedBounds`.
				if(tx > bounds.left && tx < bounds.right)
				{
					if(ty > bounds.top && ty < bounds.bottom)
					{
						// Switches to the lit texture and marks the button held so that later MOVE
						// and UP events can find it.
						button.useSecondTexture = true;
						button.pressed = true;
						return true;
					}
				}
			}

			// No button was hit. The menu-level `pressed` flag stays set until an ACTION_UP
			// arrives.
			return false;
		}
		else if(action == MotionEvent.ACTION_UP)
		{
			// Fires only if a held button exists and the release lands inside its padded bounds.
			if(findPressedButton())
			{
				Sprite button = buttons.get(selectedIndex);
				RectF bounds = button.paddedBounds;
				if(tx > bounds.left && tx < bounds.right)
				{
					if(ty > bounds.top && ty < bounds.bottom)
					{
						// Dispatches the button's id to the current menu before its held state is
						// cleared.
						AppState.currentMenu.handleButton(button.buttonId);
						button.pressed = false;
						pressed = false;
						return true;
					}
				}
			}
			
			// Any release outside the padded bounds, or with no held button, ends the press cycle
			// and returns false.
			pressed = false;
		}
		else if(action == MotionEvent.ACTION_MOVE)
		{
			// With no held button, MOVE falls through and returns false.
			if(findPressedButton())
			{
				Sprite button = buttons.get(selectedIndex);
				RectF bounds = button.paddedBounds;
				// Leaving the padded bounds cancels the hold. It restores the plain texture and
				// brightness, and clearing pressed keeps a later UP from firing it.
				if(tx < bounds.left || tx > bounds.right)
				{
					button.useSecondTexture = false;
					button.brightness = 1;
					button.pressed = false;
					return true;
				}	
				else if(ty < bounds.top || ty > bounds.bottom)
				{
					button.useSecondTexture = false;
					button.brightness = 1;
					button.pressed = false;
					return true;
				}
				
				// Still inside the padded bounds, so the hold and lit texture are kept.
				return true;
			}
		}
		
		return false;
	}
}
