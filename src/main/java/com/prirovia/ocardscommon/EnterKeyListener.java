/*
 * Saves the EditText's current text as a reading name when Enter is pressed down, then hides the
 * soft keyboard.
 */
package com.prirovia.ocardscommon;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public final class EnterKeyListener implements View.OnKeyListener {

	final ReadingScreen screen;
	public EnterKeyListener(ReadingScreen screen) {
		this.screen = screen;

	}
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		EditText target = (EditText)view;
		String newReadingName = target.getText().toString();

		if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			screen.saveReading(newReadingName);
			AppState.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		// Returning false leaves every key, Enter included, to the view's default handling.
		return false;
	}
}
