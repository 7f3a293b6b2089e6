/*
 * Marks the reading screen as leaving for the reading stage when an animation starts, and hides
 * the shared list view once it ends.
 */
package com.prirovia.ocardscommon;

import android.view.View;
import android.view.animation.Animation;

final class AnimationEndListener implements Animation.AnimationListener {
	final ReadingScreen screen;
	
	AnimationEndListener(ReadingScreen screen) {
		this.screen = screen;
	}
	public final void onAnimationEnd(Animation animation) {
		// The list is hidden only after the animation finishes, so it stays visible while the
		// animation plays.
		AppState.listView.setVisibility(View.INVISIBLE);
	}
	
	public final void onAnimationRepeat(Animation animation) {
		
	}
	
	/**
	 * The screen starts leaving toward reading as soon as the animation begins.
	 */
	public final void onAnimationStart(Animation animation) {
		screen.isShowingAbout		= true;
		screen.readingAlpha			= 0.0f;
		screen.leaving				= true;
		screen.nextAction			= ReadingScreen.StageId.reading;
	}

}
