/*
 * Checks start-up and the top-level controls, each test building its own Host. prefs writes a
 * boolean to the "AppData" preferences before a Host starts; Host.atMainMenu uses it to switch the
 * introduction off. Restart tests end the activity through its controller and build a new Host, so
 * a setting counts as saved only if the new screen shows it. Dialog tests take Robolectric's
 * latest AlertDialog, click a button and idle the main looper, so the click's work has run before
 * the asserts.
 */
package com.prirovia.ocardscommon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.prirovia.ocardsbafaeryforest_app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, introduction, main menu, toggles, licence refusal, pause and Back. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	static void prefs(String key, boolean value) {
		// commit writes at once, so the value is there when the next Host starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("AppData", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	@Test
	public void startsAtTheIntroductionAndGoesForwardToTheMainMenu() {
		Host host = new Host();
		assertEquals(ReadingScreen.StageId.intro, host.screen.stage);
		assertEquals(16, AppState.totalCards);
		assertNotNull(AppState.saveText);
		assertEquals(View.GONE, AppState.webView.getVisibility());
		assertEquals(2, InfoView.buttons.size());
		host.tap(host.screen.introForward);
		assertEquals(ReadingScreen.StageId.menu, host.screen.stage);
		assertEquals(4, MainMenu.buttons.size());
	}

	@Test
	public void eachMainMenuButtonReachesItsScreen() {
		Host host = Host.atMainMenu();
		assertEquals(ReadingScreen.StageId.menu, host.screen.stage);
		int[] stages = {ReadingScreen.StageId.spreads, ReadingScreen.StageId.browse, ReadingScreen.StageId.list,
				ReadingScreen.StageId.moreInfo};
		for (int i = 0; i < 4; i++) {
			host.tap(MainMenu.buttons.get(i));
			assertEquals(stages[i], host.screen.stage);
			// After each menu tap the menu must not still count a finger as down.
			assertFalse(host.screen.mainMenu.touchDown);
			host.tap(AppState.backButton);
			assertEquals(ReadingScreen.StageId.menu, host.screen.stage);
		}
	}

	@Test
	public void introToggleIsSavedAcrossARestart() {
		Host host = new Host();
		// Turning the introduction off switches the toggle's texture; after a restart the app must
		// open at the menu.
		host.tap(host.screen.introOnOff);
		assertFalse(AppState.introOn);
		assertTrue(host.screen.introOnOff.useSecondTexture);
		host.controller.pause().stop().destroy();
		assertEquals(ReadingScreen.StageId.menu, new Host().screen.stage);
	}

	@Test
	public void soundToggleIsSavedAndMutesSounds() {
		Host host = new Host();
		// Called directly rather than through a tap.
		host.screen.handleButton(AppState.ButtonId.BUTTON_SOUND);
		assertTrue(AppState.soundMuted);
		host.controller.pause().stop().destroy();
		new Host();
		assertTrue(AppState.soundMuted);
		// clearPlayed drops earlier plays; muted, playSound(0) must not play the shuffle resource.
		shadowOf(AppState.soundPool).clearPlayed();
		AppState.playSound(0);
		assertFalse(shadowOf(AppState.soundPool).wasResourcePlayed(R.raw.shuffle));
		// Toggling back unmutes, and the same call now plays the shuffle sound.
		AppState.currentMenu.handleButton(AppState.ButtonId.BUTTON_SOUND);
		AppState.playSound(0);
		assertTrue(shadowOf(AppState.soundPool).wasResourcePlayed(R.raw.shuffle));
	}

	@Test
	public void theLicenceServiceRefusesAndTheUnlicensedDialogShows() {
		Host host = new Host();
		// The licence stub posts its refusal to the main looper, which Host idles, so the
		// unlicensed dialog must already exist.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.run.getString(Res.StringIds.unlicensed_dialog_title), shadowOf(dialog).getTitle().toString());
		assertFalse(AppState.licenseFlag);
		assertEquals(host.run.getString(Res.StringIds.quit_button), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Quit finishes the activity.
		assertTrue(host.run.isFinishing());
	}

	@Test
	public void pauseAndResumeReloadTheScreenShown() {
		Host host = new Host();
		host.controller.pause();
		assertTrue(AppState.paused);
		host.controller.resume();
		assertTrue(AppState.resumedFromPause);
		// Resuming after a pause shows the progress bar until the surface is created again and a
		// frame drawn.
		assertEquals(View.VISIBLE, AppState.progressBar.getVisibility());
		host.screen.onSurfaceCreated(null, null);
		host.frames(1);
		assertFalse(AppState.resumedFromPause);
		assertEquals(View.GONE, AppState.progressBar.getVisibility());
		// The screen shown before the pause, the introduction, is the one reloaded.
		assertEquals(ReadingScreen.StageId.intro, host.screen.stage);
	}

	@Test
	public void backAsksBeforeLeaving() {
		Host host = new Host();
		host.run.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit the Application?", shadowOf(dialog).getTitle().toString());
		// The negative button keeps the activity running; a second Back and the positive button
		// finish it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(host.run.isFinishing());
		host.run.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.run.isFinishing());
	}
}
