/*
 * Exercises the browse and meaning stages of ReadingScreen through Host. The tests open the deck
 * from the main menu's second button, swipe with horizontal drags from the screen centre, and tap
 * the centre to open a card's meaning pages. They then check the browse index, the CardCarousel
 * page window, scroll clamping, zoom and the flip between meaning sets.
 */
package com.prirovia.ocardscommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Browse the deck: swipe through it, open a card's meaning pages, scroll and zoom them, return. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	Host host;
	/**
	 * The screen centre, computed after Host has set the AppState screen sizes; every swipe and
	 * tap starts here.
	 */
	float midX, midY;

	@Before
	public void toTheDeck() {
		host = Host.atMainMenu();
		host.tap(MainMenu.buttons.get(1));
		assertEquals(ReadingScreen.StageId.browse, host.screen.stage);
		midX = AppState.screenWidth / 2.0f;
		midY = AppState.screenHeight / 2.0f;
	}

	/**
	 * A negative dx moves forward through the deck and a positive dx moves back; only drags longer
	 * than AppState.swipeThreshold count.
	 */
	void swipe(float dx) {
		host.drag(midX, midY, dx, 0);
	}

	@Test
	public void swipesMoveThroughTheDeckAndStopAtBothEnds() {
		assertEquals(0, host.screen.browseIndex);
		// Swiping back from card 0 stays at 0.
		swipe(AppState.swipeThreshold * 2);
		assertEquals(0, host.screen.browseIndex);
		swipe(-AppState.swipeThreshold * 2);
		assertEquals(1, host.screen.browseIndex);
		// The meaning pager follows the browse index.
		assertEquals(1, host.screen.meaningPager.pageIndex);
		// Half a threshold is too short to move.
		swipe(-AppState.swipeThreshold / 2);
		assertEquals(1, host.screen.browseIndex);
		// Two swipes more than the deck holds prove that the index clamps at the last card.
		for (int i = 0; i < AppState.totalCards + 2; i++)
			swipe(-AppState.swipeThreshold * 2);
		assertEquals(AppState.totalCards - 1, host.screen.browseIndex);
		swipe(AppState.swipeThreshold * 2);
		assertEquals(AppState.totalCards - 2, host.screen.browseIndex);
		host.tap(AppState.backButton);
		assertEquals(ReadingScreen.StageId.menu, host.screen.stage);
	}

	@Test
	public void aCardsMeaningPagesScrollZoomAndReturn() {
		host.tap(midX, midY);
		ReadingScreen screen = host.screen;
		assertEquals(ReadingScreen.StageId.meaning, screen.stage);
		CardCarousel pages = AppState.cardCarousel;
		assertEquals(7, pages.count);
		assertTrue(pages.textureNames.get(0).endsWith("3000_cardmeanings_1_1.png"));
		assertEquals(0, pages.windowStart);
		// a drag up across the text moves the five-page window on by the marks it passes
		float y = AppState.screenHeight / 2.0f - AppState.readingClipTop + AppState.readingClipHeight / 2.0f;
		host.drag(midX, y, 0, -screen.meaningPager.pageMarks.get(1) - 10);
		// Window start 2 to end 6 covers five of the seven pages.
		assertEquals(2, pages.windowStart);
		assertEquals(6, pages.windowEnd);
		// A large downward drag clamps the scroll at 0 and takes the window back to the first
		// page.
		host.drag(midX, y, 0, 10000);
		assertEquals(0.0f, screen.meaningPager.scrollPosition, 0.0f);
		assertEquals(0, pages.windowStart);

		host.tap(screen.zoomButton);
		// Forty frames let the zoom animation finish before the zoom state is read.
		host.frames(40);
		assertTrue(screen.meaningPager.zoomedIn);
		assertFalse(screen.meaningPager.zoomAnimating);
		// When zoomed, an oversized upward drag clamps at totalScrollExtent, which is larger than
		// the unzoomed scrollExtent.
		host.drag(midX, y, 0, -100000);
		assertEquals(screen.meaningPager.totalScrollExtent, screen.meaningPager.scrollPosition, 0.0f);
		assertTrue(screen.meaningPager.totalScrollExtent > screen.meaningPager.scrollExtent);
		host.tap(screen.zoomButton);
		host.frames(40);
		assertFalse(screen.meaningPager.zoomedIn);

		host.tap(screen.returnButton);
		assertEquals(ReadingScreen.StageId.browse, screen.stage);
	}

	@Test
	public void flippingShowsTheOtherMeaningSet() {
		host.tap(midX, midY);
		host.tap(AppState.flipButton);
		// One frame lets the flip reload the carousel textures before their names are read.
		host.frames(1);
		assertTrue(AppState.cardCarousel.textureNames.get(0).contains("3200_cardmeanings_challenger"));
		host.tap(AppState.flipButton);
		host.frames(1);
		assertTrue(AppState.cardCarousel.textureNames.get(0).contains("3100_cardmeanings_ally"));
	}
}
