/*
 * Drives readings from the main menu, by taps alone except in one test that calls chooseSpread,
 * shuffle and go directly. readSpread is the shared path, which SaveLoadTest uses too. Begin opens
 * the spread list, and the wanted button is found by buttonId and scrolled into the window if
 * needed. Cards are then taken from the deck's middle until itemsB reaches answerCounter, and
 * goForward starts the reading. The tests check the list's scroll limits, single picks, card
 * placement and labels, the meaning pages and sideways scrolling.
 */
package com.prirovia.ocardscommon;

import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Begin a reading: choose a spread, shuffle, pick its cards, read them, open a card's meaning. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
	Host host;

	@Before
	public void toTheMainMenu() {
		host = Host.atMainMenu();
	}

	/** From the main menu, taps alone: Begin, the spread's button, its cards, go forward. */
	static void readSpread(Host host, AppState.ButtonId spread) {
		host.tap(MainMenu.buttons.get(0));
		assertEquals(ReadingScreen.StageId.spreads, host.screen.stage);
		Sprite button = null;
		CardScroller2 list = host.screen.spreadList;
		// The last button with this id wins; if the spread is missing, button stays null and the
		// lines below throw.
		for (Sprite s : list.cards.cards)
			if (s.buttonId == spread)
				button = s;
		// a button below the list's window is scrolled to its middle first
		float top = AppState.screenHeight / 2.0f - list.viewY, middle = top + list.viewHeight / 2.0f;
		if (button.bounds.bottom > top + list.viewHeight)
			host.drag(button.bounds.centerX(), middle, 0, middle - button.bounds.centerY());
		host.tap(button);
		assertEquals(ReadingScreen.StageId.pick, host.screen.stage);
		ArrayList<ReadingScreen.Item> picked = new ArrayList<ReadingScreen.Item>();
		// The loop ends once itemsB holds answerCounter cards.
		while (host.screen.itemsB.size() < host.screen.answerCounter) {
			// Always the middle of what is left, e.g. 16 cards give index 8, then 15 give 7;
			// picked cards leave the deck, so each tap takes a new card.
			ReadingScreen.Item next = host.screen.deck.get(host.screen.deck.size() / 2);
			picked.add(next);
			// In the pick stage card.x is passed as it is and only y goes through toScreenY,
			// unlike the reading stage, where both are converted.
			host.tap(next.card.x, AppState.toScreenY(next.card.y));
		}
		host.tap(host.screen.goForward);
		assertEquals(ReadingScreen.StageId.reading, host.screen.stage);
		// the cards lie in the order they were picked
		assertEquals(picked, host.screen.activeItems);
	}

	@Test
	public void theSpreadListScrollsWithinItsEndsAndTakesTapsInItsWindowOnly() {
		host.tap(MainMenu.buttons.get(0));
		CardScroller2 list = host.screen.spreadList;
		Sprite first = list.cards.cards.get(0);
		float top = first.bounds.top, h = first.bounds.height(), x = first.bounds.centerX(), y = first.bounds.centerY();
		// one button's height on, the first spread's button lies above the list's window, where a
		// tap fires nothing
		host.drag(x, y, 0, -h);
		host.tap(x, top - h / 2.0f);
		assertEquals(ReadingScreen.StageId.spreads, host.screen.stage);
		// a last step past either end moves the buttons' bounds as far as the list moved
		for (float end : new float[] {list.maxScroll, 0.0f}) {
			// 40 past the whole scroll range, upward for end = maxScroll and downward for 0:
			// maxScroll 300 gives away = -340, overshooting that end from either position.
			float away = (end > 0 ? -1 : 1) * (40 + list.maxScroll);
			host.touch(MotionEvent.ACTION_DOWN, x, y);
			// Two moves, so the list sees a move in between before the one that overshoots.
			host.touch(MotionEvent.ACTION_MOVE, x, y + away / 2);
			host.touch(MotionEvent.ACTION_MOVE, x, y + away);
			host.touch(MotionEvent.ACTION_UP, x, y + away);
			// scrollOffset must clamp exactly at the end, and the first button's top must lie end
			// pixels above its start, within 0.01.
			assertEquals(end, list.scrollOffset, 0.0f);
			assertEquals(top - end, first.bounds.top, 0.01f);
		}
		// pulled past the near end and released off its button, a press fires nothing and leaves
		// the next tap free to fire
		host.drag(x, y, 0, 40);
		assertEquals(ReadingScreen.StageId.spreads, host.screen.stage);
		// Tapping the second spread shows the earlier press left nothing pending.
		host.tap(list.cards.cards.get(1));
		assertEquals(ReadingScreen.StageId.pick, host.screen.stage);
	}

	@Test
	public void aOneCardReadingOpensItsMeaningPages() {
		readSpread(host, AppState.ButtonId.BUTTON_1);
		ReadingScreen screen = host.screen;
		assertEquals(1, screen.activeItems.size());
		assertEquals(ReadingScreen.PageKind.TABLE_1, screen.currentPage);
		Card card = screen.activeItems.get(0).card;
		// In the reading both coordinates go through toScreenX and toScreenY.
		host.tap(AppState.toScreenX(card.x), AppState.toScreenY(card.y));
		assertEquals(ReadingScreen.StageId.meaning, screen.stage);
		// A first texture name holding _id_ shows the carousel loaded this card's meaning.
		assertTrue(AppState.cardCarousel.textureNames.get(0).contains("_" + card.id + "_"));
		host.tap(screen.returnButton);
		assertEquals(ReadingScreen.StageId.reading, screen.stage);
	}

	@Test
	public void aManyCardReadingMatchesWhatASavedReadingBuilds() {
		readSpread(host, AppState.ButtonId.BUTTON_7);
		ReadingScreen screen = host.screen;
		assertEquals(7, screen.answerCounter);
		assertEquals(7, AppState.cardCount);
		assertEquals(ReadingScreen.PageKind.TABLE_7, screen.currentPage);
		// Checked by identity: the back data is the very object at backIndex7.
		assertSame(AppState.cardsBack.get(AppState.backIndex7), screen.currentButtonData);
		// The picked list is the list in use, not a copy.
		assertSame(screen.itemsB, screen.activeItems);
		// A set catches a card dealt twice: seven items must give seven distinct ids.
		HashSet<Integer> ids = new HashSet<Integer>();
		for (ReadingScreen.Item item : screen.activeItems) {
			ids.add(item.card.id);
			assertEquals(1.0f, item.card.scale, 0.0f);
			assertEquals(0.0f, item.movement, 0.0f);
			assertFalse(screen.deck.contains(item));
		}
		assertEquals(7, ids.size());
		assertEquals(AppState.totalCards - 7, screen.deck.size());
		// the middle card at the centre, as ReadingsAdapter places a saved reading
		assertEquals(screen.cardSpacing * 3, screen.scrollOffset, 0.01f);
		assertEquals(AppState.screenWidth / 2.0f, screen.activeItems.get(3).card.x, 0.01f);
		assertEquals(7, screen.labels.size());
		// the last of the reading's buttons is let go like the others at the next press
		Sprite flip = InfoView.buttons.get(InfoView.buttons.size() - 1);
		host.tap(flip);
		assertTrue(AppState.cardFlipped);
		// A press at (1, 1), away from the buttons, must release flip and drop its second texture.
		host.touch(MotionEvent.ACTION_DOWN, 1, 1);
		assertFalse(flip.pressed || flip.useSecondTexture);
	}

	@Test
	public void aPickedCardIsNotPickedAgainAndThePickStopsAtTheSpreadsCount() {
		// The spread whose id in spreadIds is "2", set up by direct calls instead of taps.
		host.screen.chooseSpread(AppState.spreadIds.indexOf("2"));
		host.screen.shuffle();
		host.screen.go(ReadingScreen.StageId.pick);
		host.settle();
		ReadingScreen.Item first = host.screen.deck.get(0);
		host.tap(first.card.x, AppState.toScreenY(first.card.y));
		// Tapping the same place again must not pick the first card twice: itemsB stays at one.
		host.tap(first.card.x, AppState.toScreenY(first.card.y));
		assertEquals(1, host.screen.itemsB.size());
		ReadingScreen.Item second = host.screen.deck.get(0);
		host.tap(second.card.x, AppState.toScreenY(second.card.y));
		assertEquals(2, host.screen.itemsB.size());
		assertTrue(host.screen.itemsB.get(0) != host.screen.itemsB.get(1));
		// With two picked, pickAt refuses a third and returns false, leaving itemsB at two.
		assertFalse(host.screen.pickAt(host.screen.deck.get(0).card.x, AppState.toScreenY(host.screen.deck.get(0).card.y)));
		assertEquals(2, host.screen.itemsB.size());
	}

	@Test
	public void theReadingScrollsSidewaysWithinItsEnds() {
		readSpread(host, AppState.ButtonId.BUTTON_3);
		ReadingScreen screen = host.screen;
		float start = screen.scrollOffset;
		// At y 50, dragging left by half a spacing raises scrollOffset.
		host.drag(AppState.screenWidth / 2.0f, 50, -screen.cardSpacing / 2, 0);
		assertTrue(screen.scrollOffset > start);
		// Ten spacings to the right overshoot the start: the offset clamps to 0 and item 0 sits at
		// the centre.
		host.drag(AppState.screenWidth / 2.0f, 50, screen.cardSpacing * 10, 0);
		assertEquals(0.0f, screen.scrollOffset, 0.0f);
		assertEquals(AppState.screenWidth / 2.0f, screen.activeItems.get(0).card.x, 0.01f);
		assertNotNull(InfoView.buttons);
	}
}
