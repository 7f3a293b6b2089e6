package com.prirovia.ocardscommon;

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
		for (Sprite s : host.screen.spreadList.cards.cards)
			if (s.theme == spread)
				button = s;
		host.tap(button);
		assertEquals(ReadingScreen.StageId.pick, host.screen.stage);
		ArrayList<ReadingScreen.Item> picked = new ArrayList<ReadingScreen.Item>();
		while (host.screen.itemsB.size() < host.screen.answerCounter) {
			ReadingScreen.Item next = host.screen.deck.get(host.screen.deck.size() / 2);
			picked.add(next);
			host.tap(next.card.x, AppState.toScreenY(next.card.y));
		}
		host.tap(host.screen.goForward);
		assertEquals(ReadingScreen.StageId.stageEleven, host.screen.stage);
		// the cards lie in the order they were picked
		assertEquals(picked, host.screen.activeItems);
	}

	@Test
	public void aOneCardReadingOpensItsMeaningPages() {
		readSpread(host, AppState.ButtonId.BUTTON_1);
		ReadingScreen screen = host.screen;
		assertEquals(1, screen.activeItems.size());
		assertEquals(ReadingScreen.PageKind.TABLE_1, screen.currentPage);
		Card card = screen.activeItems.get(0).card;
		host.tap(AppState.toScreenX(card.x), AppState.toScreenY(card.y));
		assertEquals(ReadingScreen.StageId.meaning, screen.stage);
		assertTrue(AppState.currentSprite.textureNames.get(0).contains("_" + card.id + "_"));
		host.tap(screen.returnButton);
		assertEquals(ReadingScreen.StageId.stageEleven, screen.stage);
	}

	@Test
	public void aManyCardReadingMatchesWhatASavedReadingBuilds() {
		readSpread(host, AppState.ButtonId.BUTTON_7);
		ReadingScreen screen = host.screen;
		assertEquals(7, screen.answerCounter);
		assertEquals(7, AppState.cardCount);
		assertEquals(ReadingScreen.PageKind.TABLE_7, screen.currentPage);
		assertSame(AppState.cardsBack.get(AppState.backIndex7), screen.currentButtonData);
		assertSame(screen.itemsB, screen.activeItems);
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
	}

	@Test
	public void aPickedCardIsNotPickedAgainAndThePickStopsAtTheSpreadsCount() {
		host.screen.chooseSpread(AppState.spreadIds.indexOf("2"));
		host.screen.shuffle();
		host.screen.go(ReadingScreen.StageId.pick);
		host.settle();
		ReadingScreen.Item first = host.screen.deck.get(0);
		host.tap(first.card.x, AppState.toScreenY(first.card.y));
		host.tap(first.card.x, AppState.toScreenY(first.card.y));
		assertEquals(1, host.screen.itemsB.size());
		ReadingScreen.Item second = host.screen.deck.get(0);
		host.tap(second.card.x, AppState.toScreenY(second.card.y));
		assertEquals(2, host.screen.itemsB.size());
		assertTrue(host.screen.itemsB.get(0) != host.screen.itemsB.get(1));
		assertFalse(host.screen.pickAt(host.screen.deck.get(0).card.x, AppState.toScreenY(host.screen.deck.get(0).card.y)));
		assertEquals(2, host.screen.itemsB.size());
	}

	@Test
	public void theReadingScrollsSidewaysWithinItsEnds() {
		readSpread(host, AppState.ButtonId.BUTTON_3);
		ReadingScreen screen = host.screen;
		float start = screen.scrollOffset;
		host.drag(AppState.screenWidth / 2.0f, 50, -screen.cardSpacing / 2, 0);
		assertTrue(screen.scrollOffset > start);
		host.drag(AppState.screenWidth / 2.0f, 50, screen.cardSpacing * 10, 0);
		assertEquals(0.0f, screen.scrollOffset, 0.0f);
		assertEquals(AppState.screenWidth / 2.0f, screen.activeItems.get(0).card.x, 0.01f);
		assertNotNull(InfoView.buttons);
	}
}
