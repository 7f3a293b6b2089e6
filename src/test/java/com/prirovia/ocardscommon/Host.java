/*
 * Builds Run under Robolectric and stands in for the GL thread and touch input, so tests can drive
 * the app directly. The constructor sets a device id, sets up the activity, drains the main
 * looper, and takes AppState.currentMenu as the screen. It then makes the two surface calls at the
 * base size and draws until settled. frames and settle call onDrawFrame directly, while touch
 * turns coordinates into a MotionEvent for Run.onTouchEvent. tap and drag are built from touch and
 * end with settle, so every gesture leaves the screen at rest.
 */
package com.prirovia.ocardscommon;

import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import com.prirovia.ocardsbafaeryforest_app.Run;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** Starts Run as its host does and drives it: the layout pass, the renderer's surface calls, frames and touches. */
final class Host {
	final ActivityController<Run> controller;
	final Run run;
	final ReadingScreen screen;

	Host() {
		// the device id a phone has and Robolectric leaves unset
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c01d4e5b677");
		controller = Robolectric.buildActivity(Run.class).setup();
		run = controller.get();
		// Runs what setup posted to the main looper, so posted start-up work has run before
		// currentMenu is read.
		shadowOf(Looper.getMainLooper()).idle();
		screen = AppState.currentMenu;
		screen.onSurfaceCreated(null, null);
		screen.onSurfaceChanged(null, AppState.baseWidth, AppState.baseHeight);
		frames(1);
		settle();
	}

	/** Starts with the introduction switched off, so at the main menu. */
	static Host atMainMenu() {
		// prefs commits before the Host is built, so the new activity reads the introduction as
		// off.
		StartTest.prefs(AppState.introOnOffKey, false);
		return new Host();
	}

	/** How wide a text quad of this text is: a label's text, told by its width. */
	static float textWidth(String text, int size) {
		AppState.createTextTexture(RuntimeEnvironment.getApplication(), text, ReadingScreen.FONT, size, 0xffffffff);
		return AppState.textTextureWidth;
	}

	static float width(Quad q) {
		// Right minus left x, taking vertices[6] and vertices[0] as the x of opposite corners.
		return q.vertices[6] - q.vertices[0];
	}

	void frames(int n) {
		for (int i = 0; i < n; i++)
			screen.onDrawFrame(null);
	}

	/** Draws a frame, then until no screen change is under way. */
	void settle() {
		screen.onDrawFrame(null);
		// Capped at 200 frames so a transition that never ends cannot hang a test; a fade counts
		// as done once fadeAlpha3 reaches 1.
		for (int i = 0; i < 200 && (screen.leaving || screen.fadeAlpha3 < 1.0f); i++)
			screen.onDrawFrame(null);
	}

	boolean touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Callers give coordinates with AppState's touch offsets taken off; they are added back
		// here before the event reaches Run.
		MotionEvent e = MotionEvent.obtain(now, now, action, x + AppState.touchOffsetX, y + AppState.touchOffsetY, 0);
		try {
			return run.onTouchEvent(e);
		} finally {
			// obtain takes the event from a shared pool, so it goes back even when onTouchEvent
			// throws.
			e.recycle();
		}
	}

	/** A tap at touch coordinates, then the frames that carry out what it started. */
	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		settle();
	}

	void tap(Sprite s) {
		tap(s.bounds.centerX(), s.bounds.centerY());
	}

	void drag(float x, float y, float dx, float dy) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Ten even moves, e.g. dy = -100 gives y-10, y-20 … y-100, so move handling sees a gradual
		// drag rather than one jump.
		int steps = 10;
		for (int i = 1; i <= steps; i++)
			touch(MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps);
		touch(MotionEvent.ACTION_UP, x + dx, y + dy);
		settle();
	}
}
