/*
 * Saved readings are kept as one string under "Readings" in the "AppData" preferences, and saved
 * and store read and write it directly. That lets tests inspect the format or seed it. As the
 * seeded strings show, fields are split by !{$|$}! with the name first, readings by !{$$$}!, and
 * card ids by !}|$|{!, a negative id marking a reversed card. openList reaches the list through
 * the main menu's third button. open clicks a row's icon, then runs the list view's fade by hand
 * through getTransformation before settling.
 */
package com.prirovia.ocardscommon;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Save a reading; load, open and delete saved readings. */
@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {
	Host host;

	@Before
	public void toTheMainMenu() {
		host = Host.atMainMenu();
	}

	static String saved() {
		// Empty when nothing has been saved, which the cancel check relies on.
		return RuntimeEnvironment.getApplication().getSharedPreferences("AppData", Context.MODE_PRIVATE).getString("Readings", "");
	}

	static void store(String readings) {
		RuntimeEnvironment.getApplication().getSharedPreferences("AppData", Context.MODE_PRIVATE).edit().putString("Readings", readings).commit();
	}

	static ArrayList<Integer> signedIds(ReadingScreen screen) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (ReadingScreen.Item item : screen.activeItems)
			ids.add(item.reversed ? -item.card.id : item.card.id);
		return ids;
	}

	/** Load a Reading, then the row's table image, and the list's fade as the view system runs it. */
	static View openList(Host host) {
		host.tap(MainMenu.buttons.get(2));
		assertEquals(ReadingScreen.StageId.list, host.screen.stage);
		// Null for an empty adapter; otherwise row 0, built fresh by getView with no view to
		// reuse.
		return AppState.readingsAdapter.getCount() == 0 ? null : AppState.readingsAdapter.getView(0, null, AppState.listView);
	}

	static void open(Host host, View row) {
		row.findViewById(Res.ViewIds.imgIcon).performClick();
		Animation fade = AppState.listView.getAnimation();
		long now = SystemClock.uptimeMillis();
		// The first call at now starts the fade and the second, a second later, ends it, provided
		// it lasts under a second; so its end has run before settle.
		fade.getTransformation(now, new Transformation());
		fade.getTransformation(now + 1000, new Transformation());
		host.settle();
	}

	@Test
	public void aSavedReadingOpensAfterARestartWithTheSameCards() {
		ReadingTest.readSpread(host, AppState.ButtonId.BUTTON_3);
		// Reversing the second card makes orientation part of what must survive.
		host.screen.activeItems.get(1).reversed = true;
		ArrayList<Integer> ids = signedIds(host.screen);
		host.tap(AppState.saveButton);
		assertEquals(View.VISIBLE, AppState.saveText.getVisibility());
		AppState.saveText.setText("Morning");
		host.tap(host.screen.doneSave);
		assertEquals(View.GONE, AppState.saveText.getVisibility());
		// Ends the activity through its controller; the new Host must find the reading in what was
		// saved.
		host.controller.pause().stop().destroy();

		host = new Host();
		View row = openList(host);
		assertEquals(1, AppState.readingsAdapter.getCount());
		String title = ((TextView) row.findViewById(Res.ViewIds.txtTitle)).getText().toString();
		// Row titles hold the name, then the spread title, each on its own line.
		assertTrue(title.startsWith("Morning\n" + AppState.spreadTitle3 + "\n"));
		open(host, row);
		assertEquals(View.INVISIBLE, AppState.listView.getVisibility());
		assertEquals(ReadingScreen.StageId.reading, host.screen.stage);
		assertEquals(ReadingScreen.PageKind.TABLE_3, host.screen.currentPage);
		assertEquals(ids, signedIds(host.screen));
	}

	@Test
	public void enterSavesAndCancelSavesNothing() {
		ReadingTest.readSpread(host, AppState.ButtonId.BUTTON_2);
		host.tap(AppState.saveButton);
		host.tap(host.screen.cancelSave);
		assertEquals(View.GONE, AppState.saveText.getVisibility());
		// Cancel writes nothing, so the preference is still the empty default.
		assertEquals("", saved());
		host.tap(AppState.saveButton);
		AppState.saveText.setText("Evening");
		// Enter arrives as a key down and up, instead of a tap on done.
		AppState.saveText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		AppState.saveText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertTrue(saved().startsWith("Evening!{$|$}!"));
		// One save only: no separator between readings appears.
		assertFalse(saved().contains("!{$$$}!"));
		// The separator is escaped for the regex split; field 2 is the two-card spread's page
		// kind.
		assertEquals(ReadingScreen.PageKind.TABLE_2 + "", saved().split("!\\{\\$\\|\\$\\}!")[2]);
	}

	@Test
	public void aTwelveMonthReadingTurnsByTheMonthsSinceItWasSaved() {
		Time now = new Time(Time.getCurrentTimezone());
		now.setToNow();
		// Two months back, wrapped; Time months run 0 to 11, so now.month 1 gives (1 + 10) % 12 =
		// 11.
		int month = (now.month + 10) % 12;
		StringBuilder ids = new StringBuilder();
		// Ids 1 to 12 joined by !}|$|{!, with no separator before 1.
		for (int id = 1; id <= 12; id++)
			ids.append(id == 1 ? "" : "!}|$|{!").append(id);
		store("Year!{$|$}!d!{$|$}!16!{$|$}!" + month + "!{$|$}!" + ids);
		open(host, openList(host));
		ReadingScreen screen = host.screen;
		assertEquals(12, screen.activeItems.size());
		// two months on: slot 0 shows the card saved in slot 2
		assertEquals(3, screen.activeItems.get(0).card.id);
		// The turn wraps: slot 11 shows the card saved in slot 1, id 2.
		assertEquals(2, screen.activeItems.get(11).card.id);
		// labelled from this month on, in the reading and in the text the email sends
		for (int k = 0; k < 12; k++)
			assertEquals(Host.textWidth(ReadingScreen.monthName(now.month + k), (int) (20 * ReadingScreen.widthFactor())),
					Host.width(screen.labels.get(k)), 0.0f);
		// The second line of readingText begins with this month and card 3, the same turn as the
		// slots.
		assertTrue(screen.readingText().split("\n")[1].startsWith(ReadingScreen.monthName(now.month) + ": card 3"));
		screen.saveReading("Again");
		// A second save keeps the stored month and id order, so it does not turn the reading
		// again.
		assertTrue(saved().endsWith("!{$|$}!16!{$|$}!" + month + "!{$|$}!" + ids));
	}

	@Test
	public void deletingTheMiddleOfThreeKeepsTheOthers() {
		// Three readings A, B and C, each with one id, C's negative.
		store("A!{$|$}!a!{$|$}!1!{$|$}!5!{$$$}!B!{$|$}!b!{$|$}!1!{$|$}!6!{$$$}!C!{$|$}!c!{$|$}!1!{$|$}!-7");
		openList(host);
		assertEquals(3, AppState.readingsAdapter.getCount());
		View row = AppState.readingsAdapter.getView(1, null, AppState.listView);
		row.findViewById(Res.ViewIds.imgdelete).performClick();
		// Delete asks first: the positive button confirms, and idling runs what the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only B and one separator are gone; A and C stay exactly as stored.
		assertEquals("A!{$|$}!a!{$|$}!1!{$|$}!5!{$$$}!C!{$|$}!c!{$|$}!1!{$|$}!-7", saved());
		assertEquals(2, AppState.readingsAdapter.getCount());
		View second = AppState.readingsAdapter.getView(1, null, AppState.listView);
		assertTrue(((TextView) second.findViewById(Res.ViewIds.txtTitle)).getText().toString().startsWith("C\n"));
		host.tap(AppState.backButton);
		assertEquals(ReadingScreen.StageId.menu, host.screen.stage);
		assertEquals(View.INVISIBLE, AppState.listView.getVisibility());
	}

	@Test
	public void anEmptyListShowsNoRows() {
		assertEquals(null, openList(host));
		assertEquals(View.VISIBLE, AppState.listView.getVisibility());
		assertEquals(0, AppState.listView.getAdapter().getCount());
	}
}
