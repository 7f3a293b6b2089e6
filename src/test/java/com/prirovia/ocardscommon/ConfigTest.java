/*
 * Checks how ConfigLoader turns CSV text into rows and rows into AppState fields. The private
 * parseCsvLines is reached through reflection and fed literal text, while readCsvAsset reads real
 * assets. applySettings takes a key-to-value map built by settings, and applyLayoutSettings scales
 * pixel values by x and y factors that the tests trace to exact results.
 */
package com.prirovia.ocardscommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The config rules: readCsvAsset, applySettings, applyLayoutSettings. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
	@Before
	public void context() {
		// ConfigLoader reads its assets through this context.
		AppState.context = RuntimeEnvironment.getApplication();
	}

	@SuppressWarnings("unchecked")
	static ArrayList<ArrayList<String>> parse(String text) throws Exception {
		Method parse = ConfigLoader.class.getDeclaredMethod("parseCsvLines", BufferedReader.class, ArrayList.class);
		parse.setAccessible(true);
		return (ArrayList<ArrayList<String>>) parse.invoke(null, new BufferedReader(new StringReader(text)), new ArrayList<ArrayList<String>>());
	}

	@Test
	public void csvRows() throws Exception {
		// Traced: the header line, the comment line and the blank line are dropped, cells are
		// trimmed, "url,x//y" loses everything from "//" but a publickey value keeps it, and "k,
		// a, b, c" becomes k, "a b", b, c.
		ArrayList<ArrayList<String>> rows = parse("key,value\n a , b \n// note\nurl,x//y\npublickey,ab//cd\nk, a, b, c\n\n");
		assertEquals(4, rows.size());
		assertEquals(Arrays.asList("a", "b"), rows.get(0));
		assertEquals(Arrays.asList("url", "x"), rows.get(1));
		assertEquals(Arrays.asList("publickey", "ab//cd"), rows.get(2));
		assertEquals(Arrays.asList("k", "a b", "b", "c"), rows.get(3));
		assertEquals(0, parse("key,value\n").size());

		ArrayList<ArrayList<String>> config = ConfigLoader.readCsvAsset("config/config.csv");
		// The real asset's header row is skipped as well, and a missing asset gives an empty list
		// rather than an exception.
		assertFalse(config.get(0).get(0).equals("key"));
		assertEquals(0, ConfigLoader.readCsvAsset("config/none.csv").size());
	}

	/**
	 * Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException on the
	 * last key.
	 */
	static HashMap<String, String> settings(String... pairs) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put(pairs[i], pairs[i + 1]);
		return map;
	}

	@Test
	public void settingsReachTheirFields() {
		// Preset to the opposite of what the map should produce: "TRUE" turns reading3 on, while
		// "yes" turns usesetally off.
		AppState.reading3Enabled = false;
		AppState.useSetAlly = true;
		ConfigLoader.applySettings(settings("deckname", "deck", "reading3", "TRUE", "usesetally", "yes", "readingorder", "2|1",
				"abouturls", "a|b|", "reading8_selection8", "EIGHT", "reading13_selection5", "FIVE", "reading14_selection14", "LAST",
				"reading12_selection5", "MAY", "reading3b_title", "Three", "selectacard3btext", "Pick three",
				"nummoreinfobuttons", "4", "emailservice", "127.0.0.1:1"));
		assertEquals("deck", AppState.deckName);
		assertTrue(AppState.reading3Enabled);
		assertFalse(AppState.useSetAlly);
		assertEquals(Arrays.asList("2", "1"), AppState.readingOrder);
		// "a|b|" splits on the bar, and its empty last piece is dropped.
		assertArrayEquals(new String[] {"a", "b"}, AppState.websiteUrls);
		assertEquals("EIGHT", AppState.reading8Selection8);
		assertEquals("FIVE", AppState.reading13Selection5);
		assertEquals("LAST", AppState.reading14Selection14);
		assertEquals("MAY", AppState.mayLabel);
		assertEquals("Three", AppState.spreadTitle3b);
		assertEquals("Pick three", AppState.spreadDescription3b);
		assertEquals(4, AppState.buttonCount);
		assertEquals("http://127.0.0.1:1", AppState.affirmHost);

		AppState.totalCards = 16;
		try {
			// "many" throws NumberFormatException; totalCards keeps 16, and useSetAlly stays false
			// despite "true" in the same map.
			ConfigLoader.applySettings(settings("numtotalcards", "many", "usesetally", "true"));
			fail();
		} catch (NumberFormatException e) {
			assertEquals(16, AppState.totalCards);
			assertFalse(AppState.useSetAlly);
		}
	}

	@Test
	public void layoutValuesScaleToTheView() {
		AppState.baseWidth = 1200;
		AppState.baseHeight = 1800;
		AppState.touchOffsetY = 10;
		AppState.cardTexture = new int[] {5};
		// Traced with x scale 2 and y scale 3: smallcardpos 150 becomes 450, buttonsize 90 becomes
		// 180, readingcliptop 300 becomes 600, readingclipheight 600 becomes 1800,
		// listviewtopmargin 100 becomes 300 plus touchOffsetY 10, which is 310, and cardnameoffset
		// -300 becomes -600.
		ConfigLoader.applyLayoutSettings(settings("smallcardpos", "150", "buttonsize", "90", "readingcliptop", "300",
				"readingclipheight", "600", "listviewtopmargin", "100", "listviewleftmargin", "30", "cardnameoffset", "-300",
				"readinglistclipheight", "640"), 2.0f, 3.0f);
		assertEquals(450.0f, AppState.smallCardPos, 0.0f);
		assertEquals(180.0f, AppState.buttonSize, 0.0f);
		assertEquals(600, AppState.readingClipTop);
		assertEquals(1800, AppState.readingClipHeight);
		assertEquals(310, AppState.listViewTopMargin);
		assertEquals(60, AppState.listViewLeftMargin);
		assertEquals(1920, AppState.readingListClipHeight);
		assertEquals(-600.0f, AppState.cardNameLabel.positionY, 0.0f);
		// Card width is 0.277 of baseWidth, which gives 332.4, and the card texture slot is reset
		// to -1.
		assertEquals(1200 * 0.277f, AppState.cardWidth, 0.01f);
		assertEquals(-1, AppState.cardTexture[0]);
		// a value whose key is absent is scaled again by each call
		ConfigLoader.applyLayoutSettings(settings(), 2.0f, 3.0f);
		// 450 times 3 is 1350, so repeated calls compound an absent value.
		assertEquals(1350.0f, AppState.smallCardPos, 0.0f);
	}
}
