/*
 * Each test starts at the main menu and taps into More Info, then opens pages by tapping
 * MoreInfoMenu buttons through Host. It checks stage changes and which texture folder the carousel
 * loaded. Web links are checked through Robolectric's WebView shadow, which records the last URL
 * loaded and the WebViewClient the screen installed. The tests call that client's callbacks by
 * hand to act out a followed link, a finished page and a failed load. Link labels are recognised
 * by width, against a freshly measured texture of the expected text.
 */
package com.prirovia.ocardscommon;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More Info: its menu, its pages, the about pages and their web links. */
@RunWith(RobolectricTestRunner.class)
public class MoreInfoTest {
	Host host;

	@Before
	public void toMoreInfo() {
		host = Host.atMainMenu();
		// MainMenu button 3 is More Info; the assert stops every test here if that tap does not
		// reach it.
		host.tap(MainMenu.buttons.get(3));
		assertEquals(ReadingScreen.StageId.moreInfo, host.screen.stage);
	}

	void open(int button) {
		host.tap(MoreInfoMenu.buttons.get(button));
	}

	@Test
	public void eachButtonOpensItsOwnPages() {
		assertEquals(AppState.buttonCount, MoreInfoMenu.buttons.size());
		String[] folders = {"6100_moreinfo", "6200_moreinfo", AppState.aboutPageName, "6400_moreinfo", "6500_moreinfo"};
		for (int i = 0; i < folders.length; i++) {
			open(i);
			// The tapped button must be released once its pages are open.
			assertFalse(MoreInfoMenu.buttons.get(i).pressed);
			// Indices 1 to 3 lead to the about stage, 0 and 4 to plain pages, in the folder order
			// above.
			assertEquals(i >= 1 && i <= 3 ? ReadingScreen.StageId.about : ReadingScreen.StageId.pages, host.screen.stage);
			// A first texture name holding folder + "/" shows the carousel loaded from that
			// button's folder.
			assertTrue(AppState.cardCarousel.textureNames.get(0).contains(folders[i] + "/"));
			host.tap(host.screen.returnButton);
			assertEquals(ReadingScreen.StageId.moreInfo, host.screen.stage);
		}
		host.tap(AppState.backButton);
		assertEquals(ReadingScreen.StageId.menu, host.screen.stage);
	}

	@Test
	public void pagesScrollMovingTheWindowAndZoomWithinTheirEnds() {
		open(0);
		PdfViewer viewer = host.screen.pdfViewer;
		// A y inside the pages' clip area: half the screen height, less instructionsClipTop, plus
		// half instructionsClipHeight.
		float y = AppState.screenHeight / 2.0f - AppState.instructionsClipTop + AppState.instructionsClipHeight / 2.0f;
		// Dragging up by the first page mark plus 10 goes just past it, which must move the
		// carousel's windowStart to 1.
		host.drag(AppState.screenWidth / 2.0f, y, 0, -viewer.pageMarks.get(0) - 10);
		assertEquals(1, AppState.cardCarousel.windowStart);
		host.tap(host.screen.zoomButton);
		// Forty frames give the zoom animation time to finish; progress must stop exactly at
		// animLength.
		host.frames(40);
		assertEquals(viewer.animLength, viewer.animProgress, 0.0f);
		assertTrue(viewer.scale > 1.0f);
		// A drag far past the end must leave scrollPos clamped at maxScroll, within one pixel;
		// once zoomed, maxScroll exceeds contentHeight.
		host.drag(AppState.screenWidth / 2.0f, y, 0, -100000);
		assertEquals(viewer.maxScroll, viewer.scrollPos, 1.0f);
		assertTrue(viewer.maxScroll > viewer.contentHeight);
	}

	void assertLinkText(String text) {
		assertEquals(1, host.screen.labels.size());
		// The one label must be exactly as wide as a texture of the expected text at 0.18 of
		// buttonSize, truncated to int.
		assertEquals(Host.textWidth(text, (int) (AppState.buttonSize * 0.18f)), Host.width(host.screen.labels.get(0)), 0.0f);
	}

	@Test
	public void anAboutPagesLinkOpensInTheWebViewAndReturns() {
		open(1);
		assertNotNull(host.screen.webLinkButton);
		assertLinkText(AppState.authorWebText);
		host.tap(host.screen.webLinkButton);
		assertEquals(View.VISIBLE, AppState.webView.getVisibility());
		assertEquals(AppState.websiteUrls[0], shadowOf(AppState.webView).getLastLoadedUrl());
		WebViewClient client = shadowOf(AppState.webView).getWebViewClient();
		// true means the screen handled the URL itself, and the next assert shows it loaded it in
		// the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(AppState.webView, "http:localhost/next"));
		assertEquals("http:localhost/next", shadowOf(AppState.webView).getLastLoadedUrl());
		client.onPageFinished(AppState.webView, "http:localhost/next");
		assertEquals(View.VISIBLE, AppState.imageView.getVisibility());
		// The card rectangle's centre with the offsets taken off, since tap adds them back; this
		// tap closes the web view and hides imageView.
		host.tap(AppState.cardRect.centerX() - AppState.touchOffsetX, AppState.cardRect.centerY() - AppState.touchOffsetY);
		assertEquals(View.GONE, AppState.webView.getVisibility());
		assertEquals(View.INVISIBLE, AppState.imageView.getVisibility());
		host.tap(host.screen.returnButton);
		assertEquals(ReadingScreen.StageId.moreInfo, host.screen.stage);
		// the company's page has no link; the publisher's has the second
		open(2);
		assertNull(host.screen.webLinkButton);
		assertTrue(host.screen.labels.isEmpty());
		host.tap(host.screen.returnButton);
		open(3);
		assertLinkText(AppState.authorWebText2);
		host.tap(host.screen.webLinkButton);
		assertEquals(AppState.websiteUrls[1], shadowOf(AppState.webView).getLastLoadedUrl());
	}

	@Test
	public void aFailedLoadShowsTheErrorAndOkResetsTheOmButton() {
		// Starting in the second texture lets the test see OK switch the om button back.
		host.screen.omButton.useSecondTexture = true;
		host.screen.openLink("http:localhost/om");
		WebViewClient client = shadowOf(AppState.webView).getWebViewClient();
		client.onReceivedError(AppState.webView, -2, "Host not found", "http:localhost/om");
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Host not found", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the click posted before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(host.screen.omButton.useSecondTexture);
		assertEquals(View.GONE, AppState.webView.getVisibility());
	}

	@Test
	public void linksOtherThanHttpGoThroughAlertController() {
		host.screen.openLink("url:localhost/page");
		Intent intent = shadowOf(host.run).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/page", intent.getDataString());
		assertEquals(View.GONE, AppState.webView.getVisibility());
		// Offline, openLink must return false and start nothing; finally restores the static flag
		// for later tests.
		AppState.offline = true;
		try {
			assertFalse(AlertController.openLink("url:localhost/page", 0));
			assertNull(shadowOf(host.run).getNextStartedActivity());
		} finally {
			AppState.offline = false;
		}
	}
}
