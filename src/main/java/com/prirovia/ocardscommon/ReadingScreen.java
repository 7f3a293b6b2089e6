/*
 * Drives every screen of the reading app from one GL renderer, with work split between two
 * threads. The GL thread calls onDrawFrame, which advances the fades, enters screens and draws
 * them. The UI thread calls handleTouch and handleButton, which only set fields, call go or post
 * view changes, while flags such as reloadMeanings and pendingBrowseLoad defer texture loads to
 * drawStage. A reading flows from chooseSpread and shuffle through pick and startReading into the
 * reading screen, where it can be saved, emailed or opened card by card.
 */
package com.prirovia.ocardscommon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES11;
import android.opengl.GLSurfaceView;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The app's one renderer. GLSurfaceView draws every frame through it, Run hands it every touch, and
 * every button of every screen ends in handleButton. A screen (stage) is left by fading out
 * (fadeAlpha3 down to 0), entered on the GL thread, where its textures load, and faded in.
 */
public final class ReadingScreen implements GLSurfaceView.Renderer {

	/**
	 * A spread's table: its number is also the kind a saved reading stores and the strip type of
	 * its Sprite2 graphic.
	 */
	public static final class PageKind {
		public static final int TABLE_1 = 1, TABLE_2 = 2, TABLE_3 = 3, TABLE_3B = 4, TABLE_4 = 5, TABLE_4B = 6,
				TABLE_5 = 7, TABLE_5B = 8, TABLE_6 = 9, TABLE_6B = 10, TABLE_7 = 11, TABLE_7B = 12, TABLE_9 = 13,
				TABLE_10 = 14, TABLE_11 = 15, TABLE_12 = 16, TABLE_12B = 17, TABLE_8 = 18, TABLE_13 = 19,
				TABLE_4C = 20, TABLE_5C = 21, TABLE_14 = 22;
	}

	/**
	 * The screens, as nextAction names them; busy while the screen it named is being entered and
	 * faded in.
	 */
	public static final class StageId {
		public static final int busy = -1, none = 0, intro = 1, menu = 2, spreads = 3, pick = 4, meaning = 5, browse = 6,
				list = 7, moreInfo = 8, pages = 9, about = 10, reading = 11;
	}

	/** currentMode: STATE_PLAY while cards are being dealt, picked or moved between screens. */
	public static final class Phase {
		public static final int STATE_IDLE = 0, STATE_PLAY = 1;
	}

	/** One card of a reading, whether it lies reversed, and the sideways movement it has left. */
	static final class Item {
		final Card card;
		boolean reversed;
		/**
		 * Fling speed in pixels per second; handleTouch sets it on the first item, and drawReading
		 * scrolls by it and decays it each frame.
		 */
		float movement;

		Item(Card card) {
			this.card = card;
		}

		final void shift(float amount) {
			// A positive amount moves the card left; scrollBy and startReading shift every item by
			// the same amount, so the spacing between cards is kept.
			card.x -= amount;
		}
	}

	/** Base of the web view's client; WebScreenClient fills it in. */
	class LinkWebViewClient extends WebViewClient {
	}

	/** Spread kinds and card counts, in AppState.spreadIds order. */
	static final int[] SPREAD_KINDS = {1, 2, 3, 4, 5, 6, 20, 7, 8, 21, 9, 10, 11, 12, 18, 13, 14, 15, 16, 17, 19, 22};
	/**
	 * Parallel to SPREAD_KINDS by spread index: index 6, for example, is kind 20 (TABLE_4C), dealt
	 * with 4 cards.
	 */
	static final int[] SPREAD_CARDS = {1, 2, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 7, 7, 8, 9, 10, 11, 12, 12, 13, 14};
	static final String INTRO_PAGES = "1000_introduction";
	static final String FONT = "lora_bold";

	/** The whole screen's fade: 0 is black, 1 fully shown. */
	public static float fadeAlpha3;

	final Context context;
	/**
	 * Screen entered last; none until the first frame chooses intro or menu.
	 */
	int stage = StageId.none;
	public int nextAction = StageId.none;
	public int currentMode = Phase.STATE_IDLE;
	/**
	 * True from go until the fade out reaches 0; while it is set, go, touches and buttons are all
	 * ignored.
	 */
	boolean leaving;
	boolean isShowingAbout;
	boolean flipPending;
	boolean animating;
	boolean hasPendingSave;
	boolean enabled = true;
	boolean soundEnabled = true;
	/**
	 * Starts true so the first onDrawFrame enters a screen; onSurfaceCreated sets it again so a
	 * new surface reloads the shown screen.
	 */
	boolean surfaceLost = true;
	float readingAlpha = 1.0f;
	Sprite omButton;
	ArrayList<Item> itemsA = new ArrayList<Item>();
	ArrayList<Item> itemsB = new ArrayList<Item>();
	/**
	 * The reading's cards in spread order; scrollBy, drawReading, readingText and saveReading all
	 * walk it.
	 */
	List<Item> activeItems = itemsB;
	/**
	 * Cards not yet picked, in shuffled order; pick removes from it.
	 */
	ArrayList<Item> deck = new ArrayList<Item>();
	int currentMonth;
	/**
	 * Added to currentMonth when naming the positions of a TABLE_12 reading; shuffle and pick
	 * reset it to 0.
	 */
	int monthShift;
	int currentPage;
	int answerCounter;
	Sprite2 currentButtonData;
	float cardSpacing;
	/**
	 * How far the row has been shifted left. scrollBy keeps it between 0 and cardSpacing*(n-1),
	 * and a value of j*cardSpacing puts card j at the screen centre.
	 */
	float scrollOffset;
	Animation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);

	MainMenu mainMenu;
	MoreInfoMenu moreInfoMenu;
	InfoView infoView;
	PdfViewer pdfViewer;
	CardScroller2 spreadList;
	CardRenderer cardRenderer;
	CardMeaningPager meaningPager;
	Quad backdrop;
	Quad selectText;
	ArrayList<Quad> labels = new ArrayList<Quad>();
	ArrayList<Sprite> stageButtons = new ArrayList<Sprite>();
	Sprite introOnOff, introForward, goForward, returnButton, zoomButton, webLinkButton;
	Sprite doneSave, cancelSave, sendEmail, cancelEmail, picker0, picker1;
	Item meaningItem;
	/**
	 * Where BUTTON_RETURN leads from the meaning screen: the reading, or browse when the card was
	 * opened there.
	 */
	int meaningFrom = StageId.reading;
	int browseIndex;
	int moreInfoPage;
	String webLink;
	/**
	 * pendingBrowseLoad and reloadMeanings are set while handling touches and buttons, and are
	 * consumed by drawStage so that the loading happens on the GL thread.
	 */
	boolean saving, emailing, tapCandidate, pendingBrowseLoad, reloadMeanings;
	Quad cardBack;
	/**
	 * The reading screen's own buttons, kept so that useFieldButtons can restore them after the
	 * save or email fields close.
	 */
	Sprite[] readingButtons = new Sprite[0];
	float downX, downY, lastX, lastY;

	public ReadingScreen(Context context) {
		this.context = context;
		// every card of the deck, in id order; a reading takes its cards from here
		AppState.cards = new ArrayList<Card>();
		for (int id = 1; id <= AppState.totalCards; id++) {
			Card card = new Card(id);
			AppState.cards.add(card);
			// One Item per card, reused by every reading; shuffle copies these into the deck.
			itemsA.add(new Item(card));
		}
		// Built now, before any surface exists, so chooseSpread can find the graphics;
		// onSurfaceCreated rebuilds them and loads their textures.
		buildSpreadGraphics();
		AppState.omButton = omButton = new Sprite();
		AppState.saveButton = new Sprite();
		AppState.soundButton = new Sprite();
		AppState.emailButton = new Sprite();
		AppState.backButton = new Sprite();
		AppState.flipButton = new Sprite();
	}

	/** One spread graphic per spread, its frames the positions being picked. */
	final void buildSpreadGraphics() {
		// Cleared first, so a second call from onSurfaceCreated replaces the graphics instead of
		// appending to them.
		AppState.cardsBack.clear();
		for (int i = 0; i < AppState.spreadIds.size(); i++) {
			Sprite2 graphic = new Sprite2(AppState.spreadReadingGraphicsSize, AppState.spreadReadingGraphicsSize * 0.5f);
			graphic.setType(SPREAD_KINDS[i]);
			AppState.cardsBack.add(graphic);
			// Stores index i in AppState's backIndex<id> field by reflection, where chooseSpread
			// reads it back; a missing field is skipped without error.
			setField("backIndex" + AppState.spreadIds.get(i), i);
		}
		// Re-points currentButtonData at the rebuilt graphic of the spread in use, since the
		// previous object is no longer in cardsBack.
		if (currentPage != 0)
			currentButtonData = AppState.cardsBack.get(spreadOfKind(currentPage));
	}

	// ===========================================================
	// Settings read by name
	// ===========================================================

	static Object setting(String name) {
		// Reads a public static AppState field by name. Any failure, such as no such field, gives
		// null, which positionName turns into "" and enabledSpreads treats as switched off.
		try {
			return AppState.class.getField(name).get(null);
		} catch (Exception e) {
			return null;
		}
	}

	static void setField(String name, int value) {
		try {
			// The same lookup used for writing an int field; failures are ignored.
			AppState.class.getField(name).setInt(null, value);
		} catch (Exception e) {
		}
	}

	/** Index of a spread id in AppState.spreadIds, or -1. */
	static int spreadIndex(String id) {
		return AppState.spreadIds.indexOf(id);
	}

	/** Index of the spread whose kind is given, or -1. */
	static int spreadOfKind(int kind) {
		for (int i = 0; i < SPREAD_KINDS.length; i++)
			if (SPREAD_KINDS[i] == kind)
				return i;
		return -1;
	}

	/** The name of position k (from 1) of the spread at index i, from its readingN_selectionK setting. */
	static String positionName(int i, int k) {
		String id = AppState.spreadIds.get(i);
		Object name;
		// Spread "1" uses the single-card title, and spread "12" names position k by month, so
		// position 1 is monthName(0); every other spread reads reading<id>Selection<k>.
		if (id.equals("1"))
			name = AppState.yourCardTitle;
		else if (id.equals("12"))
			name = monthName(k - 1);
		else
			name = setting("reading" + id + "Selection" + k);
		return name == null ? "" : (String) name;
	}

	static String monthName(int month) {
		String[] names = {AppState.januaryLabel, AppState.februaryLabel, AppState.marchLabel, AppState.aprilLabel,
				AppState.mayLabel, AppState.juneLabel, AppState.julyLabel, AppState.augustLabel,
				AppState.septemberLabel, AppState.octoberLabel, AppState.novemberLabel, AppState.decemberLabel};
		// Wraps any int, negatives included, into 0..11: -1 gives 11 and 13 gives 1.
		return names[((month % 12) + 12) % 12];
	}

	static float widthFactor() {
		// Scales against a 600 by 900 design size: a baseWidth of 1200 gives 2.0, so a text size
		// of 24 becomes 48.
		return AppState.baseWidth / 600.0f;
	}

	static float heightFactor() {
		return AppState.baseHeight / 900.0f;
	}

	private void runOnUi(Runnable r) {
		// Without an Activity context, the runnable runs at once on the calling thread.
		if (context instanceof Activity)
			((Activity) context).runOnUiThread(r);
		else
			r.run();
	}

	// ===========================================================
	// GLSurfaceView.Renderer
	// ===========================================================

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Sets the GL state every draw relies on: no depth test, 2D textures, and vertex and
		// texture-coordinate arrays.
		GLES11.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES11.glDisable(GLES11.GL_DEPTH_TEST);
		GLES11.glEnable(GLES11.GL_TEXTURE_2D);
		GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
		GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
		AppState.loadBackgroundTextures(context);
		AppState.loadZoomTexture(context);
		// Rebuilds the spread graphics and loads each one's table image for this surface.
		buildSpreadGraphics();
		for (int i = 0; i < AppState.cardsBack.size(); i++)
			AppState.cardsBack.get(i).loadTexture(context, "table_normal_reading_" + AppState.spreadIds.get(i) + ".png");
		AppState.quadSize = AppState.screenWidth * 0.6f;
		cardRenderer = new CardRenderer();
		AppState.zoomCard = cardRenderer;
		// Makes the next frame re-enter the shown screen, so its textures load on this surface.
		surfaceLost = true;
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES11.glViewport(0, 0, width, height);
		GLES11.glMatrixMode(GLES11.GL_PROJECTION);
		GLES11.glLoadIdentity();
		// x from 0 to screenWidth, y from -screenHeight/2 to screenHeight/2 (see AppState.toScreenX/Y)
		GLES11.glOrthof(0, AppState.screenWidth, -AppState.screenHeight / 2.0f, AppState.screenHeight / 2.0f, -10.0f, 10.0f);
		GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
		GLES11.glLoadIdentity();
	}

	public void onDrawFrame(GL10 gl) {
		// Each frame advances by the fixed frame delay, not by measured time: with a 20 ms delay
		// and a 0.5 s fadeOutDuration, the fade out takes 25 frames.
		float dt = AppState.frameDelayMillis / 1000.0f;
		if (surfaceLost) {
			// first frame, or a new surface after a pause: (re)load the screen shown
			surfaceLost = false;
			AppState.resumedFromPause = false;
			// The first screen is the intro when it is switched on, else the menu; after a new
			// surface, the screen already shown is entered again.
			enterStage(stage == StageId.none ? (AppState.introOn ? StageId.intro : StageId.menu) : stage);
		}
		if (leaving) {
			fadeAlpha3 -= dt / AppState.fadeOutDuration;
			if (fadeAlpha3 <= 0.0f) {
				fadeAlpha3 = 0.0f;
				leaving = false;
				// nextAction is set to busy before enterStage, so it reads busy while the new
				// screen is entered and faded in; it returns to none when the fade in completes.
				int target = nextAction;
				nextAction = StageId.busy;
				enterStage(target);
			}
		} else if (fadeAlpha3 < 1.0f) {
			fadeAlpha3 += dt / AppState.fadeInDuration;
			if (fadeAlpha3 >= 1.0f) {
				fadeAlpha3 = 1.0f;
				if (nextAction == StageId.busy)
					nextAction = StageId.none;
				// The pick screen stays in STATE_PLAY while cards are picked; every other screen
				// turns idle once fully shown.
				if (stage != StageId.pick)
					currentMode = Phase.STATE_IDLE;
			}
		}
		GLES11.glClear(GLES11.GL_COLOR_BUFFER_BIT);
		GLES11.glLoadIdentity();
		drawStage(dt);
	}

	/** Starts leaving the screen shown for another. */
	final void go(int target) {
		// A second request during a fade out is dropped, so the first target wins.
		if (leaving)
			return;
		leaving = true;
		nextAction = target;
		currentMode = Phase.STATE_PLAY;
	}

	// ===========================================================
	// Entering a screen (GL thread)
	// ===========================================================

	private Sprite button(String name, AppState.ButtonId id, float width, float height, float x, float y) {
		Sprite s = new Sprite();
		loadButton(s, name, id, width, height, x, y);
		return s;
	}

	private void loadButton(Sprite s, String name, AppState.ButtonId id, float width, float height, float x, float y) {
		loadButton(s, name + ".png", name + "lit.png", id, width, height, x, y);
	}

	/**
	 * Calls reset before loading, so a Sprite reused across entries, such as the AppState reading
	 * buttons, starts over. posZ 0.5 places buttons just below text quads, which sit at 0.6.
	 */
	private void loadButton(Sprite s, String image, String secondImage, AppState.ButtonId id, float width, float height,
			float x, float y) {
		s.reset();
		s.loadTextures(context, image, secondImage);
		s.buttonId = id;
		s.setGeometry(width, height, x, y);
		s.posZ = 0.5f;
	}

	/** The screen's go-back button, at x, y. */
	private void addBackButton(float x, float y) {
		// Replaces AppState.backButton, so the sprite the reading screen later reloads is
		// whichever one the last screen made.
		AppState.backButton = button("btngoback", AppState.ButtonId.BUTTON_GOBACK, AppState.buttonSize, AppState.buttonSize, x, y);
		stageButtons.add(AppState.backButton);
	}

	/** Text drawn into a texture and shown on a quad centred at y. */
	private Quad textQuad(String text, float y, int size) {
		// White text in the app font at the given pixel size; the quad takes the size AppState
		// reports for the text texture.
		int id = AppState.createTextTexture(context, text, FONT, size, 0xffffffff);
		Quad q = new Quad(AppState.textTextureWidth, AppState.textTextureHeight);
		q.setTextureId(id);
		q.positionY = y;
		q.positionZ = 0.6f;
		return q;
	}

	private float bottomY() {
		// Centre y of the bottom button row: with screenHeight 900, buttonVOffset 20 and
		// buttonSize 80, this is -450 + 20 + 40 = -390.
		return -AppState.screenHeight / 2.0f + AppState.buttonVOffset + AppState.buttonSize / 2.0f;
	}

	/**
	 * Centre x of a button at the left edge, inset by buttonHOffset; rightX mirrors it from the
	 * right edge.
	 */
	private float leftX() {
		return AppState.buttonHOffset + AppState.buttonSize / 2.0f;
	}

	private float rightX() {
		return AppState.screenWidth - AppState.buttonHOffset - AppState.buttonSize / 2.0f;
	}

	private void useButtons(Sprite... buttons) {
		// InfoView.buttons is one static list shared by the intro, reading, meaning, page and
		// about screens. Null entries are skipped, so optional buttons simply do not appear.
		InfoView.buttons.clear();
		for (Sprite s : buttons)
			if (s != null)
				InfoView.buttons.add(s);
	}

	final void enterStage(int id) {
		if (id != StageId.pages && id != StageId.about && id != StageId.meaning)
			AppState.cardCarousel.reset();
		// stage is set before the per-screen code runs; enterMoreInfoPage relies on this to tell
		// about from pages.
		stage = id;
		enabled = true;
		labels.clear();
		stageButtons.clear();
		if (infoView == null)
			infoView = new InfoView();
		// Clears any presses left over from the previous screen.
		infoView.releaseAll();
		infoView.dragging = false;
		float size = AppState.buttonSize;
		switch (id) {
		case StageId.intro:
			pdfViewer = new PdfViewer();
			pdfViewer.loadBackground(context, true);
			pdfViewer.context = context;
			pdfViewer.setLayout(AppState.introductionClipTop, AppState.screenWidth, AppState.introductionClipHeight);
			AppState.pageWidthRatio = AppState.moreInfoSubWidth;
			pdfViewer.loadPdfPages(context, INTRO_PAGES);
			introOnOff = new Sprite();
			introOnOff.loadTextures(context, "btnintroon.png", "btnintrooff.png");
			introOnOff.buttonId = AppState.ButtonId.BUTTON_INTROONOFF;
			introOnOff.setGeometry(size * 2.0f, size, AppState.onOffX, AppState.onOffY);
			introOnOff.posZ = 0.5f;
			// Shows the off image when the intro is switched off.
			introOnOff.useSecondTexture = !AppState.introOn;
			introForward = button("btngoforward", AppState.ButtonId.BUTTON_INTROFORWARD, size, size, rightX(), bottomY());
			useButtons(introOnOff, introForward);
			break;
		case StageId.menu:
			if (mainMenu == null) {
				// The menu is built only once; later entries only lay out its buttons again and
				// reset them.
				MainMenu.buttons.clear();
				mainMenu = new MainMenu();
			}
			mainMenu.touchDown = false;
			mainMenu.layoutButtons(context);
			for (Sprite s : MainMenu.buttons)
				s.reset();
			AlertController.alertReady = true;
			break;
		case StageId.spreads:
			enterSpreads();
			break;
		case StageId.pick:
			enterPick();
			break;
		case StageId.reading:
			enterReading();
			break;
		case StageId.meaning:
			enterMeaning();
			break;
		case StageId.browse:
			enterBrowse();
			break;
		case StageId.list:
			backdrop = new Quad(AppState.screenWidth, AppState.screenHeight);
			backdrop.loadTexture(context, "images/other/mainmenu.jpg");
			addBackButton(AppState.screenWidth / 2.0f, -AppState.screenHeight / 2.0f + AppState.readingListButtonOffset);
			// The list view belongs to the view hierarchy, so it is filled from the saved readings
			// and shown on the UI thread.
			runOnUi(new Runnable() {
				public void run() {
					AppState.readingsAdapter.setReadings(ReadingsStore.getReadings(context));
					AppState.readingsAdapter.notifyDataSetChanged();
					AppState.listView.clearAnimation();
					AppState.listView.setVisibility(View.VISIBLE);
				}
			});
			break;
		case StageId.moreInfo:
			if (moreInfoMenu == null) {
				MoreInfoMenu.buttons.clear();
				moreInfoMenu = new MoreInfoMenu();
			}
			moreInfoMenu.pressed = false;
			moreInfoMenu.loadButtons(context);
			for (Sprite s : MoreInfoMenu.buttons)
				s.reset();
			addBackButton(leftX(), bottomY());
			break;
		case StageId.pages:
		case StageId.about:
			enterMoreInfoPage();
			break;
		}
		// Every screen entry hides the loading indicator, unless the web view is showing.
		hideProgress();
	}

	private void hideProgress() {
		runOnUi(new Runnable() {
			public void run() {
				if (AppState.progressBar != null && AppState.webView.getVisibility() != View.VISIBLE)
					AppState.progressBar.setVisibility(View.GONE);
			}
		});
	}

	/** The spreads switched on, in readingorder, as spread indexes. */
	static ArrayList<Integer> enabledSpreads() {
		ArrayList<Integer> spreads = new ArrayList<Integer>();
		for (String id : AppState.readingOrder) {
			int i = spreadIndex(id.trim());
			// Ids from readingOrder are trimmed. Unknown ids, ids whose reading<id>Enabled setting
			// is not Boolean true, and repeated ids are skipped, so each enabled spread appears
			// once, in that order.
			if (i >= 0 && Boolean.TRUE.equals(setting("reading" + AppState.spreadIds.get(i) + "Enabled")) && !spreads.contains(i))
				spreads.add(i);
		}
		return spreads;
	}

	private void enterSpreads() {
		AppState.spreadLayout = spreadList = new CardScroller2();
		// top is the list's upper edge in centred y coordinates, beginScreenButtonOffset below the
		// top of the screen.
		int top = (int) (AppState.screenHeight / 2.0f - AppState.beginScreenButtonOffset);
		spreadList.setViewport(top, AppState.screenWidth, AppState.beginScreenClipHeight);
		spreadList.loadBackground(context, "images/other/mainmenu.jpg");
		ArrayList<AppState.ButtonId> ids = new ArrayList<AppState.ButtonId>();
		ArrayList<Float> widths = new ArrayList<Float>();
		ArrayList<Float> heights = new ArrayList<Float>();
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> litNames = new ArrayList<String>();
		float width = AppState.beginScreenButtonWidth;
		float height = width * 0.3f;
		ArrayList<Integer> spreads = enabledSpreads();
		for (int q = 0; q < spreads.size(); q++) {
			int i = spreads.get(q);
			// The button id is BUTTON_ plus the upper-cased spread id, which handleButton turns
			// back into the spread id.
			ids.add(AppState.ButtonId.valueOf("BUTTON_" + AppState.spreadIds.get(i).toUpperCase()));
			widths.add(width);
			heights.add(height);
			names.add("btnspread.png");
			litNames.add("btnspreadlit.png");
			// Label q is centred on row q: with top 300 and a row height of 60, row 0 sits at 270
			// and row 1 at 210. Its text is 30% of the row height, and drawStage scrolls and clips
			// it with the list.
			labels.add(textQuad((String) setting("spreadTitle" + AppState.spreadIds.get(i)), top - height / 2.0f - q * height,
					(int) (height * 0.3f)));
		}
		AppState.rebuildCards = true;
		spreadList.loadCards(context, ids, widths, heights, names, litNames);
		spreadList.reset();
		addBackButton(leftX(), bottomY());
	}

	/** Sets the renderer for the spread at index i, as ReadingsAdapter does for a saved one. */
	final void chooseSpread(int i) {
		// currentPage holds the spread's kind and answerCounter its card count, which
		// AppState.cardCount mirrors; index 6, for example, gives kind 20 and 4 cards.
		currentPage = SPREAD_KINDS[i];
		answerCounter = SPREAD_CARDS[i];
		// buildSpreadGraphics set backIndex<id> to the spread's own index.
		currentButtonData = AppState.cardsBack.get((Integer) setting("backIndex" + AppState.spreadIds.get(i)));
		AppState.cardCount = answerCounter;
	}

	/** Shuffles the whole deck for a new reading of the chosen spread. */
	final void shuffle() {
		// The deck starts as all cards in id order and is shuffled with AppState.random; itemsB,
		// which holds the picked cards, is emptied and made active again.
		deck.clear();
		deck.addAll(itemsA);
		Collections.shuffle(deck, AppState.random);
		AppState.playSound(0);
		itemsB.clear();
		activeItems = itemsB;
		monthShift = 0;
		// cardFlipped is global, so every new reading starts with its faces showing.
		AppState.cardFlipped = false;
	}

	private void enterPick() {
		currentMode = Phase.STATE_PLAY;
		backdrop = new Quad(AppState.screenWidth, AppState.screenHeight);
		backdrop.loadTexture(context, "images/other/mainmenu.jpg");
		// Eight columns, one card width apart, with a card width of margin on each side. Card k
		// sits in column k%8+1 and row k/8, and rows overlap by 40% of a card's height, so card 9
		// lands at x = 2*width in row 1.
		int columns = 8;
		float width = AppState.screenWidth / (columns + 1.0f);
		float height = width * 1.5f;
		for (int k = 0; k < deck.size(); k++) {
			Card card = deck.get(k).card;
			card.x = width * (k % columns + 1);
			card.y = AppState.deckOffsetY * heightFactor() - (k / columns) * height * 0.6f;
			card.scale = 1.0f;
			card.face = new Quad(width, height);
			// Every deck card shows the shared card-back texture.
			card.face.setTextureId(AppState.backgroundTextures[1]);
			card.face.positionX = card.x - AppState.screenWidth / 2.0f;
			card.face.positionY = card.y;
		}
		int i = spreadOfKind(currentPage);
		currentButtonData.positionX = AppState.screenWidth / 2.0f;
		currentButtonData.offsetY = AppState.screenHeight * 0.3f;
		// The frame equals the number of cards picked so far, so a re-entry after a new surface
		// still shows the positions already filled.
		currentButtonData.setFrame(itemsB.size());
		selectText = textQuad((String) setting("spreadDescription" + AppState.spreadIds.get(i)),
				AppState.selectTextYPos * heightFactor(), (int) (24 * widthFactor()));
		addBackButton(leftX(), bottomY());
		goForward = button("btngoforward", AppState.ButtonId.BUTTON_GOFORWARD1, AppState.buttonSize, AppState.buttonSize,
				rightX(), bottomY());
		// If every card was picked before a re-entry, the forward button comes back.
		if (itemsB.size() == answerCounter)
			stageButtons.add(goForward);
	}

	/** Picks the deck card under x, y (touch coordinates); returns whether one was picked. */
	final boolean pickAt(float x, float y) {
		// Once the spread is full, further taps pick nothing.
		if (itemsB.size() >= answerCounter)
			return false;
		// Walks from the last card, which is drawn on top, so where cards overlap the top one is
		// picked.
		for (int k = deck.size() - 1; k >= 0; k--) {
			Item item = deck.get(k);
			float halfWidth = item.card.face.vertices[6] - AppState.screenWidth / 2.0f;
			float halfHeight = item.card.face.vertices[4];
			if (Math.abs(x - item.card.x) < halfWidth && Math.abs(AppState.toScreenY(item.card.y) - y) < halfHeight) {
				pick(item);
				return true;
			}
		}
		return false;
	}

	/** Takes one card out of the deck into the next position of the spread. */
	final void pick(Item item) {
		deck.remove(item);
		// Each picked card is made reversed or upright at random.
		item.reversed = AppState.random.nextBoolean();
		itemsB.add(item);
		AppState.playSound(1);
		currentButtonData.setFrame(itemsB.size());
		if (itemsB.size() == answerCounter) {
			// A TABLE_12 reading records the month in which its last card was picked; Time.month
			// runs from 0 to 11.
			if (currentPage == PageKind.TABLE_12) {
				Time now = new Time(Time.getCurrentTimezone());
				now.setToNow();
				currentMonth = now.month;
			}
			monthShift = 0;
			// With excludeBtnGoForward1 set, the reading starts at once; otherwise the forward
			// button is offered.
			if (AppState.excludeBtnGoForward1)
				startReading();
			else
				stageButtons.add(goForward);
		}
	}

	/** Lays the picked cards out and centres them, then shows the reading. */
	final void startReading() {
		activeItems = itemsB;
		layoutItems();
		// Shifts the row so a middle card is centred. With 5 cards the shift is 2*spacing and card
		// 2 is centred. With 4 cards it is 2*spacing - spacing, which centres card 1, the left of
		// the two middle cards.
		float cumulative = cardSpacing * (activeItems.size() / 2);
		if ((activeItems.size() / 2) * 2 == activeItems.size())
			cumulative -= cardSpacing;
		scrollOffset = 0;
		for (Item item : activeItems) {
			item.card.scale = 1.0f;
			item.shift(cumulative);
			item.movement = 0;
			item.card.speed = 0;
		}
		// scrollOffset then equals the centred card's index times cardSpacing, which is what
		// scrollBy's limits assume.
		scrollOffset += cumulative;
		go(StageId.reading);
	}

	/** Places the reading's cards in a row, one cardSpacing apart, the first at the centre. */
	public final void layoutItems() {
		// The spacing leaves a fifth of a card width between cards; the 0.5 scale set here is
		// replaced by 1.0 in startReading.
		cardSpacing = AppState.cardWidth * 1.2f;
		for (int i = 0; i < activeItems.size(); i++) {
			Card card = activeItems.get(i).card;
			card.x = AppState.screenWidth / 2.0f + i * cardSpacing;
			card.y = -AppState.screenHeight * 0.05f;
			card.scale = 0.5f;
		}
	}

	private void enterReading() {
		isShowingAbout = false;
		hasPendingSave = false;
		// Cards and buttons fade in from 0 through readingAlpha in drawReading.
		readingAlpha = 0.0f;
		float width = AppState.cardWidth;
		int i = spreadOfKind(currentPage);
		for (int k = 0; k < activeItems.size(); k++) {
			Item item = activeItems.get(k);
			Card card = item.card;
			card.face = new Quad(width, width * AppState.cardAspect);
			// Each face loads from images/backgrounds/<deckName>-<id>.jpg.
			card.face.loadTexture(context, "images/backgrounds/" + AppState.deckName + "-" + card.id + ".jpg");
			// For TABLE_12, positions follow the months from the one the reading was dealt in:
			// with currentMonth 3 and monthShift 0, k 0 gives position 4 and k 9 gives (12 % 12) +
			// 1 = 1.
			int position = currentPage == PageKind.TABLE_12 ? (k + monthShift + currentMonth) % 12 + 1 : k + 1;
			// labels[k] holds card k's position name, which drawReading places under that card.
			labels.add(textQuad(positionName(i, position), 0, (int) (20 * widthFactor())));
		}
		// Drawn over every card while cardFlipped is set.
		cardBack = new Quad(width, width * AppState.cardAspect);
		cardBack.setTextureId(AppState.backgroundTextures[1]);
		cardBack.positionZ = 0.1f;
		// populate decides which reading buttons appear; each one is then matched to its image and
		// id by its place in the sprites list below.
		infoView.populate(context);
		readingButtons = InfoView.buttons.toArray(new Sprite[0]);
		List<Sprite> sprites = java.util.Arrays.asList(AppState.omButton, AppState.saveButton, AppState.soundButton,
				AppState.emailButton, AppState.backButton, AppState.flipButton);
		String[] images = {"btnom", "btnsave", "btnsound", "btnemail", "btngoback", "btnflip"};
		AppState.ButtonId[] buttonIds = {AppState.ButtonId.BUTTON_OM, AppState.ButtonId.BUTTON_SAVE, AppState.ButtonId.BUTTON_SOUND,
				AppState.ButtonId.BUTTON_EMAIL, AppState.ButtonId.BUTTON_GOBACK, AppState.ButtonId.BUTTON_FLIP};
		float size = AppState.buttonSize;
		int count = InfoView.buttons.size();
		// Buttons are spread evenly between the two edge positions: with screenWidth 600, leftX 50
		// and 6 buttons, the step is 100 and x runs 50, 150 and so on up to 550. A single button
		// sits at leftX.
		float step = count > 1 ? (AppState.screenWidth - 2.0f * leftX()) / (count - 1) : 0;
		for (int k = 0; k < count; k++) {
			Sprite s = InfoView.buttons.get(k);
			int j = sprites.indexOf(s);
			// the sound button's second texture shows it muted
			String second = s == AppState.soundButton ? "btnsoundoff.png" : images[j] + "lit.png";
			loadButton(s, images[j] + ".png", second, buttonIds[j], size, size, leftX() + k * step, bottomY());
		}
		AppState.soundButton.useSecondTexture = AppState.soundMuted;
		doneSave = button("btndonesave", AppState.ButtonId.BUTTON_DONESAVE, AppState.doneSaveButtonWidth,
				AppState.doneSaveButtonHeight, AppState.doneSaveX, AppState.doneSaveY);
		cancelSave = button("btncancelsave", AppState.ButtonId.BUTTON_CANCELSAVE, AppState.cancelSaveButtonWidth,
				AppState.cancelSaveButtonHeight, AppState.cancelSaveX, AppState.cancelSaveY);
		sendEmail = button("btnsendemail", AppState.ButtonId.BUTTON_SENDEMAIL, AppState.sendEmailButtonWidth,
				AppState.sendEmailButtonHeight, AppState.sendEmailX, AppState.sendEmailY);
		cancelEmail = button("btncancelemail", AppState.ButtonId.BUTTON_CANCELEMAIL, AppState.cancelEmailButtonWidth,
				AppState.cancelEmailButtonHeight, AppState.cancelEmailX, AppState.cancelEmailY);
		picker0 = button("btncontactpicker", AppState.ButtonId.BUTTON_CONTENTPICKER0, AppState.contentPickerSize,
				AppState.contentPickerSize, AppState.contentPicker0X, AppState.contentPicker0Y);
		picker1 = button("btncontactpicker", AppState.ButtonId.BUTTON_CONTENTPICKER1, AppState.contentPickerSize,
				AppState.contentPickerSize, AppState.contentPicker1X, AppState.contentPicker1Y);
		// Chooses the buttons for whichever fields are showing, so a re-entry during saving or
		// emailing keeps those buttons.
		useFieldButtons();
	}

	/** The name field's buttons while saving, the email fields' while emailing, else the reading's own. */
	private void useFieldButtons() {
		if (saving)
			useButtons(doneSave, cancelSave);
		else if (emailing)
			useButtons(sendEmail, cancelEmail, picker0, picker1);
		else
			useButtons(readingButtons);
	}

	private void enterMeaning() {
		// openCardAt or browseTouch sets meaningItem before calling go(meaning).
		Card card = meaningItem.card;
		meaningPager = new CardMeaningPager();
		cardRenderer.model = meaningPager;
		cardRenderer.kind = 0;
		cardRenderer.showFooter = true;
		cardRenderer.swipeOffset = 0;
		// Backgrounds are indexed from 0, so card id 1 uses index 0.
		meaningPager.loadBackground(context, card.id - 1);
		AppState.pageWidthRatio = AppState.readingWidth;
		meaningPager.setDimensions(AppState.readingClipTop, AppState.screenWidth, AppState.readingClipHeight);
		meaningPager.context = context;
		cardRenderer.resetMeaningSet();
		cardRenderer.useBackSide = false;
		cardRenderer.rotationAngle = 0.0f;
		// The side is cleared first, then a reversed card opens on its back side.
		if (meaningItem.reversed)
			cardRenderer.setBackSide(true);
		cardRenderer.loadBackground(context, true);
		meaningPager.loadCardMeanings(context);
		float size = AppState.buttonSize;
		returnButton = button("btnreturn", AppState.ButtonId.BUTTON_RETURN, size, size, leftX(), bottomY());
		zoomButton = button("btnzoom", AppState.ButtonId.BUTTON_ZOOM, size, size, AppState.screenWidth / 2.0f, bottomY());
		AppState.flipButton = button("btnflip", AppState.ButtonId.BUTTON_FLIP, size, size, rightX(), bottomY());
		// The flip button appears only when AppState.useSetAlly is set.
		useButtons(returnButton, zoomButton, AppState.useSetAlly ? AppState.flipButton : null);
	}

	private void enterBrowse() {
		meaningPager = new CardMeaningPager();
		cardRenderer.model = meaningPager;
		cardRenderer.kind = 0;
		cardRenderer.showFooter = false;
		cardRenderer.scale = 1.0f;
		cardRenderer.baseScale = AppState.flowCoverWithSpreadRatio;
		cardRenderer.depthZ = 0.0f;
		cardRenderer.bottomOffset = -AppState.smallCardHeight;
		cardRenderer.setBackSide(false);
		loadBrowseCard();
		addBackButton(leftX(), bottomY());
	}

	private void loadBrowseCard() {
		cardRenderer.swipeOffset = 0;
		// browseIndex is the 0-based deck index, as swipe keeps it.
		meaningPager.loadBackground(context, browseIndex);
		cardRenderer.loadBackground(context, true);
	}

	/** A More Info page: PdfViewer pages, or an about page shown through InfoView with its web link. */
	private void enterMoreInfoPage() {
		int n = moreInfoPage;
		// Page 6300 uses the about page folder; every other number uses <n>_moreinfo, for example
		// 6100_moreinfo.
		String folder = n == 6300 ? AppState.aboutPageName : n + "_moreinfo";
		float size = AppState.buttonSize;
		returnButton = button("btnreturn", AppState.ButtonId.BUTTON_RETURN, size, size, leftX(), bottomY());
		webLink = null;
		if (stage == StageId.about) {
			// On about pages, 6200 uses the author clip, 6300 the company clip, and any other
			// number, such as 6400, the publisher clip.
			int top = n == 6200 ? AppState.aboutAuthorClipTop : n == 6300 ? AppState.aboutCompanyClipTop : AppState.aboutPublisherClipTop;
			int height = n == 6200 ? AppState.aboutAuthorClipHeight : n == 6300 ? AppState.aboutCompanyClipHeight
					: AppState.aboutPublisherClipHeight;
			float offset = n == 6200 ? AppState.aboutAuthorButtonOffset : AppState.aboutPublisherButtonOffset;
			// Only 6200 (the first URL) and 6400 (the second URL) get a web link; any other number
			// gets an index past the end, which leaves webLink null.
			int urlIndex = n == 6200 ? 0 : n == 6400 ? 1 : AppState.websiteUrls.length;
			if (urlIndex < AppState.websiteUrls.length)
				webLink = AppState.websiteUrls[urlIndex];
			// The about screen gets a fresh InfoView of its own, which drawStage and handleTouch
			// then use.
			infoView = new InfoView();
			infoView.backdrop.loadTexture(context, "images/about/infoview_main.jpg");
			infoView.setClip(top, AppState.screenWidth, height);
			AppState.pageWidthRatio = AppState.aboutScreenWidth;
			infoView.loadPdfPages(context, folder);
			Quad overlay = new Quad(AppState.screenWidth, AppState.screenWidth * 0.3f);
			overlay.loadTexture(context, AppState.aboutImagePath);
			// The overlay is a strip 0.3 of the screen width tall, whose centre at H/2 - 0.15W
			// puts its top edge at the top of the screen.
			overlay.positionY = AppState.screenHeight / 2.0f - AppState.screenWidth * 0.15f;
			infoView.setOverlay(overlay);
			webLinkButton = webLink == null ? null : button("btnweblink", AppState.ButtonId.BUTTON_WEBLINK, size * 3.0f, size,
					AppState.screenWidth / 2.0f, -AppState.screenHeight / 2.0f + offset);
			if (webLink != null)
				labels.add(textQuad(urlIndex == 0 ? AppState.authorWebText : AppState.authorWebText2, -AppState.screenHeight / 2.0f + offset,
						(int) (size * 0.18f)));
			useButtons(returnButton, webLinkButton);
		} else {
			int top = n == 6100 ? AppState.instructionsClipTop : n == 6500 ? AppState.copyrightClipTop : AppState.moreInfoSubClipTop;
			int height = n == 6100 ? AppState.instructionsClipHeight : n == 6500 ? AppState.copyrightClipHeight
					: AppState.moreInfoSubClipHeight;
			pdfViewer = new PdfViewer();
			pdfViewer.loadBackground(context, false);
			pdfViewer.context = context;
			pdfViewer.setLayout(top, AppState.screenWidth, height);
			AppState.pageWidthRatio = AppState.moreInfoSubWidth;
			pdfViewer.loadPdfPages(context, folder);
			zoomButton = button("btnzoom", AppState.ButtonId.BUTTON_ZOOM, size, size, rightX(), bottomY());
			useButtons(returnButton, zoomButton);
		}
	}

	// ===========================================================
	// Drawing (GL thread)
	// ===========================================================

	private void drawStage(float dt) {
		switch (stage) {
		case StageId.intro:
		case StageId.pages:
			// pages the scroll has passed load here, on the GL thread
			pdfViewer.firePageMarks(context);
			pdfViewer.draw(dt);
			drawAll(InfoView.buttons);
			break;
		case StageId.menu:
			mainMenu.draw();
			break;
		case StageId.spreads:
			spreadList.draw(dt);
			GLES11.glPushMatrix();
			// Labels scroll with the list and are scissored to its viewport; the scissor's y turns
			// the viewport's bottom edge from centred coordinates into window pixels counted from
			// the bottom.
			GLES11.glTranslatef(0.0f, spreadList.scrollOffset, 0.0f);
			GLES11.glEnable(GLES11.GL_SCISSOR_TEST);
			GLES11.glScissor(0, (int) (spreadList.viewY - spreadList.viewHeight + AppState.screenHeight / 2.0f),
					spreadList.viewWidth, spreadList.viewHeight);
			for (Quad q : labels)
				q.draw();
			GLES11.glDisable(GLES11.GL_SCISSOR_TEST);
			GLES11.glPopMatrix();
			drawAll(stageButtons);
			break;
		case StageId.pick:
			backdrop.draw();
			// Deck cards are drawn in list order, which matches pickAt's search from the back.
			for (Item item : deck)
				item.card.face.draw();
			currentButtonData.draw();
			if (AppState.usingSelectACardText)
				selectText.draw();
			drawAll(stageButtons);
			break;
		case StageId.reading:
			drawReading(dt);
			break;
		case StageId.meaning:
			// A side flip requested by BUTTON_FLIP reloads the meanings here, on the GL thread.
			if (reloadMeanings) {
				reloadMeanings = false;
				meaningPager.loadCardMeanings(context);
			}
			meaningPager.checkPageCrossings(context);
			cardRenderer.draw(dt, false);
			drawAll(InfoView.buttons);
			break;
		case StageId.browse:
			// A browse swipe loads its new card here, on the GL thread.
			if (pendingBrowseLoad) {
				pendingBrowseLoad = false;
				loadBrowseCard();
			}
			cardRenderer.draw(dt, true);
			AppState.cardNameLabel.draw();
			drawAll(stageButtons);
			break;
		case StageId.list:
			backdrop.draw();
			drawAll(stageButtons);
			break;
		case StageId.moreInfo:
			moreInfoMenu.draw();
			drawAll(stageButtons);
			break;
		case StageId.about:
			infoView.draw();
			for (Quad q : labels)
				q.draw();
			break;
		}
	}

	private static void drawAll(List<Sprite> sprites) {
		for (int i = 0; i < sprites.size(); i++)
			sprites.get(i).draw();
	}

	private void drawReading(float dt) {
		infoView.backdrop.draw();
		// Fades cards and buttons in over buttonFadeDuration seconds.
		if (readingAlpha < 1.0f)
			readingAlpha = Math.min(1.0f, readingAlpha + dt / AppState.buttonFadeDuration);
		// cards still sliding after a fling
		for (Item item : activeItems) {
			// A fling scrolls by movement*dt and loses 10% per frame, stopping below 1 px/s: 500
			// px/s at a 0.02 s frame scrolls 10 px first and stops after about 59 frames.
			if (item.movement != 0.0f) {
				scrollBy(item.movement * dt);
				item.movement *= 0.9f;
				if (Math.abs(item.movement) < 1.0f)
					item.movement = 0.0f;
			}
		}
		for (int k = 0; k < activeItems.size(); k++) {
			Item item = activeItems.get(k);
			Card card = item.card;
			if (card.face == null)
				continue;
			// Faces are placed from the card's x and y on every frame, so scrollBy only needs to
			// change card.x.
			card.face.positionX = card.x - AppState.screenWidth / 2.0f;
			card.face.positionY = card.y;
			// A reversed card is drawn with negative scale on both axes, which turns it upside
			// down.
			card.face.scaleX = card.face.scaleY = item.reversed ? -card.scale : card.scale;
			card.face.alpha = readingAlpha;
			card.face.draw();
			if (AppState.cardFlipped) {
				cardBack.positionX = card.face.positionX;
				cardBack.positionY = card.y;
				cardBack.scaleX = cardBack.scaleY = card.scale;
				cardBack.draw();
			}
			if (k < labels.size()) {
				Quad label = labels.get(k);
				label.positionX = card.face.positionX;
				// The label sits below the card, half a card height plus one text height under its
				// centre.
				label.positionY = card.y - AppState.cardWidth * AppState.cardAspect / 2.0f - AppState.textTextureHeight;
				label.draw();
			}
		}
		if (currentButtonData != null) {
			// The spread graphic shows one frame per card in the reading.
			currentButtonData.setFrame(activeItems.size());
			currentButtonData.draw();
		}
		for (Sprite s : InfoView.buttons)
			s.alpha = readingAlpha;
		drawAll(InfoView.buttons);
	}

	/** Moves the reading's row by amount (positive moves the cards left), within its ends. */
	final void scrollBy(float amount) {
		float target = scrollOffset + amount;
		// Clamps to the ends of the row: with 5 cards the offset runs from 0 to 4*cardSpacing,
		// centring card 0 through card 4. Only the clamped difference is applied.
		float max = cardSpacing * (activeItems.size() - 1);
		if (target < 0)
			target = 0;
		if (target > max)
			target = max;
		float delta = target - scrollOffset;
		for (Item item : activeItems)
			item.shift(delta);
		scrollOffset = target;
	}

	// ===========================================================
	// Touch (UI thread)
	// ===========================================================

	public final boolean handleTouch(MotionEvent e) {
		// Touches are ignored during a fade out, before the first screen, and when the first
		// pointer is not pointer 0.
		if (leaving || stage == StageId.none || e.getPointerId(0) != 0)
			return true;
		// Coordinates are shifted by the touch offset for the GL view; the web view check below
		// uses the raw ones.
		float x = e.getX(0) - AppState.touchOffsetX;
		float y = e.getY(0) - AppState.touchOffsetY;
		int action = e.getAction();
		if (AppState.webView != null && AppState.webView.getVisibility() == View.VISIBLE) {
			// the web view is up: only its return image, at AppState.cardRect, closes it
			if (action == MotionEvent.ACTION_UP && AppState.cardRect.contains(e.getX(0), e.getY(0)))
				closeWeb();
			return true;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			// A new press clears the lit state of InfoView's buttons and starts a possible tap.
			releaseButtons();
			downX = lastX = x;
			downY = lastY = y;
			tapCandidate = true;
		}
		// A touch stays a tap until it moves further than touchSlop in x plus y: moving 6 right
		// and 5 down with a slop of 10 gives 11, so it becomes a drag.
		if (action == MotionEvent.ACTION_MOVE && Math.abs(x - downX) + Math.abs(y - downY) > AppState.touchSlop)
			tapCandidate = false;
		// dx and dy are the changes since the previous event, used for drags and flings.
		float dx = x - lastX;
		float dy = y - lastY;
		lastX = x;
		lastY = y;
		// These screens handle their touches themselves; the remaining screens pass touches
		// through InfoView's buttons first.
		switch (stage) {
		case StageId.menu:
			return mainMenu.onTouch(e);
		case StageId.moreInfo:
			return moreInfoMenu.onTouchEvent(e) || tapButton(e, x, y);
		case StageId.spreads:
			// On the spread list, a button under the finger takes the touch before the list can
			// scroll.
			return tapButton(e, x, y) || spreadList.onTouchEvent(e);
		case StageId.list:
			return tapButton(e, x, y);
		case StageId.pick:
			if (tapButton(e, x, y))
				return true;
			// A card is picked only when a tap is released, never after a drag.
			if (action == MotionEvent.ACTION_UP && tapCandidate)
				return pickAt(x, y);
			return true;
		case StageId.browse:
			return tapButton(e, x, y) || browseTouch(action, dx);
		}
		if (infoView.onTouch(e, context))
			return true;
		switch (stage) {
		case StageId.intro:
		case StageId.pages:
			pdfViewer.onTouchEvent(e);
			// Page text scrolls only once the touch has become a drag and AppState.touchInText is
			// set.
			if (action == MotionEvent.ACTION_MOVE && AppState.touchInText && !tapCandidate)
				pdfViewer.scroll(dy);
			return true;
		case StageId.about:
			if (action == MotionEvent.ACTION_MOVE && !tapCandidate)
				infoView.scroll(dy);
			return true;
		case StageId.meaning:
			cardRenderer.onTouch(e);
			if (action == MotionEvent.ACTION_MOVE && AppState.touchInText && !tapCandidate)
				cardRenderer.scroll(dy);
			return true;
		case StageId.reading:
			// While the name or email fields are showing, the reading neither scrolls nor opens
			// cards.
			if (saving || emailing)
				return true;
			// A drag to the right (dx > 0) scrolls by -dx, which moves the cards right. A release
			// after a drag turns the last delta into a fling speed in pixels per second, kept on
			// the first item. A tap opens the card under it.
			if (action == MotionEvent.ACTION_MOVE && !tapCandidate)
				scrollBy(-dx);
			else if (action == MotionEvent.ACTION_UP && !tapCandidate && !activeItems.isEmpty())
				activeItems.get(0).movement = -dx / (AppState.frameDelayMillis / 1000.0f);
			else if (action == MotionEvent.ACTION_UP && tapCandidate)
				return openCardAt(x, y);
			return true;
		}
		return false;
	}

	/** Lets InfoView take presses again; the sound and intro toggles keep showing their state. */
	private void releaseButtons() {
		infoView.releaseAll();
		AppState.soundButton.useSecondTexture = AppState.soundMuted;
		if (introOnOff != null)
			introOnOff.useSecondTexture = !AppState.introOn;
	}

	/** A press and release on one of the screen's own buttons (stageButtons). */
	private boolean tapButton(MotionEvent e, float x, float y) {
		for (Sprite s : stageButtons) {
			if (s.bounds.contains(x, y)) {
				// A press lights the button, and a release fires it only if it is still lit. Any
				// touch inside a button is consumed, so the screen below does not see it.
				if (e.getAction() == MotionEvent.ACTION_DOWN)
					s.useSecondTexture = true;
				else if (e.getAction() == MotionEvent.ACTION_UP && s.useSecondTexture)
					handleButton(s.buttonId);
				return true;
			}
		}
		return false;
	}

	private boolean browseTouch(int action, float dx) {
		if (action == MotionEvent.ACTION_MOVE && !tapCandidate) {
			// The card fades as it is swiped: an offset of 150 on a 600-wide screen gives a
			// fadeScale of 0.75.
			cardRenderer.addSwipeOffset(dx);
			meaningPager.dragging = true;
			cardRenderer.fadeScale = 1.0f - Math.abs(cardRenderer.swipeOffset) / AppState.screenWidth;
		} else if (action == MotionEvent.ACTION_UP) {
			meaningPager.dragging = false;
			if (tapCandidate) {
				// A tap opens the browsed card upright, and its return button leads back to
				// browse.
				meaningItem = new Item(AppState.cards.get(browseIndex));
				meaningFrom = StageId.browse;
				go(StageId.meaning);
			} else {
				swipe(cardRenderer.swipeOffset);
			}
		}
		return true;
	}

	/** Ends a swipe of the given offset: past swipeThreshold it moves one card, within the deck. */
	final void swipe(float offset) {
		int index = browseIndex;
		// Swiping left past the threshold moves to the next card and swiping right to the previous
		// one, never past the first or last card; the new card loads on the next frame.
		if (offset < -AppState.swipeThreshold && index < AppState.totalCards - 1)
			index++;
		else if (offset > AppState.swipeThreshold && index > 0)
			index--;
		browseIndex = index;
		cardRenderer.swipeOffset = 0;
		pendingBrowseLoad = true;
	}

	private boolean openCardAt(float x, float y) {
		for (Item item : activeItems) {
			Card card = item.card;
			// The hit box is the card's drawn size: the card width times its scale, by that width
			// times the aspect ratio.
			float halfWidth = AppState.cardWidth * card.scale / 2.0f;
			float halfHeight = halfWidth * AppState.cardAspect;
			if (Math.abs(x - AppState.toScreenX(card.x)) < halfWidth && Math.abs(y - AppState.toScreenY(card.y)) < halfHeight) {
				meaningItem = item;
				meaningFrom = StageId.reading;
				go(StageId.meaning);
				return true;
			}
		}
		return false;
	}

	// ===========================================================
	// Buttons
	// ===========================================================

	public final void handleButton(AppState.ButtonId id) {
		// Buttons are ignored during a fade out, and while disabled except for zoom.
		if (leaving || (!enabled && id != AppState.ButtonId.BUTTON_ZOOM))
			return;
		String name = id.name();
		// Handles names of BUTTON_ followed by digits. A four-digit id from 6100 upward, by string
		// order, opens a More Info page, and 6200 to 6400 open as about pages: BUTTON_6300 shows
		// about page 6300. Any other such name passes its lower-cased suffix to spreadIndex as a
		// spread id.
		if (name.startsWith("BUTTON_") && Character.isDigit(name.charAt(7))) {
			String spread = name.substring(7).toLowerCase();
			if (name.length() == 11 && name.compareTo("BUTTON_6100") >= 0) {
				moreInfoPage = Integer.parseInt(spread);
				go(moreInfoPage >= 6200 && moreInfoPage <= 6400 ? StageId.about : StageId.pages);
			} else {
				chooseSpread(spreadIndex(spread));
				// Chooses, shuffles and then goes to pick, in that order, so the pick screen finds
				// the full shuffled deck.
				shuffle();
				go(StageId.pick);
			}
			return;
		}
		switch (id) {
		case BUTTON_BEGIN:
			go(StageId.spreads);
			break;
		case BUTTON_BROWSE:
			browseIndex = 0;
			go(StageId.browse);
			break;
		case BUTTON_LOADAREADING:
			go(StageId.list);
			break;
		case BUTTON_MOREINFO:
			go(StageId.moreInfo);
			break;
		case BUTTON_INTROFORWARD:
			go(StageId.menu);
			break;
		case BUTTON_GOBACK:
			// The list is a separate view, so it is hidden before the screen is left.
			if (stage == StageId.list)
				hideList();
			// The pick screen goes back to the spread list; every other screen goes back to the
			// menu.
			go(stage == StageId.pick ? StageId.spreads : StageId.menu);
			break;
		case BUTTON_GOFORWARD1:
			startReading();
			break;
		case BUTTON_RETURN:
			go(stage == StageId.meaning ? meaningFrom : StageId.moreInfo);
			break;
		case BUTTON_ZOOM:
			if (stage == StageId.meaning)
				cardRenderer.toggleZoom();
			else
				pdfViewer.toggleAnimation();
			break;
		case BUTTON_FLIP:
			if (stage == StageId.meaning) {
				cardRenderer.setBackSide(!cardRenderer.isBackSide());
				reloadMeanings = true;
			} else {
				AppState.cardFlipped = !AppState.cardFlipped;
			}
			break;
		case BUTTON_SOUND:
			AppState.soundMuted = !AppState.soundMuted;
			AppState.soundButton.useSecondTexture = AppState.soundMuted;
			// The mute state is saved at once under audioMuteKey in the AppData preferences.
			context.getSharedPreferences("AppData", Context.MODE_PRIVATE).edit().putBoolean(AppState.audioMuteKey, AppState.soundMuted).commit();
			break;
		case BUTTON_OM:
			// The OM button stays lit until openLink, for a link that does not start with http:,
			// or closeWeb clears it.
			omButton.useSecondTexture = true;
			openLink(AppState.websiteUrls[0]);
			break;
		case BUTTON_WEBLINK:
			openLink(webLink);
			break;
		case BUTTON_SAVE:
			showFields(true, false);
			break;
		case BUTTON_CANCELSAVE:
		case BUTTON_CANCELEMAIL:
			showFields(false, false);
			break;
		case BUTTON_DONESAVE:
			saveReading(AppState.saveText.getText().toString());
			break;
		case BUTTON_EMAIL:
			showFields(false, true);
			break;
		case BUTTON_SENDEMAIL:
			// Sends the email fields and the reading as text through AffirmHelper, then plays
			// sound 2 and closes the fields.
			new AffirmHelper().startAffirm(context, AppState.emailFieldFromName.getText().toString(),
					AppState.emailFieldFromAddress.getText().toString(), AppState.emailFieldToAddress.getText().toString(),
					AppState.emailFieldBody.getText().toString(), readingText());
			AppState.playSound(2);
			showFields(false, false);
			break;
		case BUTTON_CONTENTPICKER0:
		case BUTTON_CONTENTPICKER1:
			// emailTarget records which field the picked contact fills: 0 or 1.
			AppState.emailTarget = id == AppState.ButtonId.BUTTON_CONTENTPICKER0 ? 0 : 1;
			AffirmHelper.pickContact((Activity) context);
			break;
		default:
			break;
		}
	}

	/** Shows the name field with its buttons (save), the email fields with theirs (email), or neither. */
	final void showFields(final boolean save, final boolean email) {
		// The flags and the button set change here at once; the text fields change on the UI
		// thread, and the name field is cleared and focused when it opens.
		saving = save;
		emailing = email;
		useFieldButtons();
		runOnUi(new Runnable() {
			public void run() {
				AppState.saveText.setVisibility(save ? View.VISIBLE : View.GONE);
				if (save) {
					AppState.saveText.setText("");
					AppState.saveText.requestFocus();
				}
				int visibility = email ? View.VISIBLE : View.GONE;
				AppState.emailFieldFromName.setVisibility(visibility);
				AppState.emailFieldFromAddress.setVisibility(visibility);
				AppState.emailFieldToAddress.setVisibility(visibility);
				AppState.emailFieldBody.setVisibility(visibility);
			}
		});
	}

	private void hideList() {
		runOnUi(new Runnable() {
			public void run() {
				AppState.listView.setVisibility(View.INVISIBLE);
			}
		});
	}

	/** The reading as text: each position with its card, for the email. */
	final String readingText() {
		int i = spreadOfKind(currentPage);
		StringBuilder text = new StringBuilder((String) setting("spreadTitle" + AppState.spreadIds.get(i)));
		for (int k = 0; k < activeItems.size(); k++) {
			Item item = activeItems.get(k);
			int position = currentPage == PageKind.TABLE_12 ? (k + monthShift + currentMonth) % 12 + 1 : k + 1;
			// Adds one line per card, such as "<position name>: card 12 (reversed)".
			text.append("\n").append(positionName(i, position)).append(": card ").append(item.card.id)
					.append(item.reversed ? " (reversed)" : "");
		}
		return text.toString();
	}

	// ===========================================================
	// Web links
	// ===========================================================

	/** http: links open in the web view; other kinds (url:, app:, store ids) go to AlertController. */
	final void openLink(final String url) {
		if (url == null)
			return;
		// Any link not starting with http: goes to AlertController with AppState.linkId and
		// unlights the OM button; http: links open in the web view, with the loading indicator
		// showing.
		if (url.indexOf("http:") != 0) {
			AlertController.openLink(url, AppState.linkId);
			omButton.useSecondTexture = false;
			return;
		}
		flipPending = true;
		runOnUi(new Runnable() {
			public void run() {
				AppState.webView.setWebViewClient(new WebScreenClient(ReadingScreen.this));
				AppState.webView.setVisibility(View.VISIBLE);
				AppState.webView.bringToFront();
				setOverlayVisible(true);
				AppState.webView.loadUrl(url);
			}
		});
	}

	final void closeWeb() {
		// Called from handleTouch, so it changes the views directly; it also puts the OM button
		// back to its normal look.
		AppState.webView.stopLoading();
		AppState.webView.setVisibility(View.GONE);
		AppState.imageView.setVisibility(View.INVISIBLE);
		setOverlayVisible(false);
		omButton.useSecondTexture = false;
		omButton.pressed = false;
		omButton.brightness = 1.0f;
	}

	/** The loading indicator over the web view. */
	final void setOverlayVisible(final boolean visible) {
		runOnUi(new Runnable() {
			public void run() {
				AppState.progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
				if (visible)
					AppState.progressBar.bringToFront();
			}
		});
	}

	final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	final void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
	}

	// ===========================================================
	// Saving
	// ===========================================================

	/**
	 * Appends the reading shown to the saved readings, in the format ReadingsAdapter reads: name,
	 * detail (the date), kind, month, and the card ids, negative for a reversed card.
	 */
	public final void saveReading(String name) {
		Time now = new Time(Time.getCurrentTimezone());
		now.setToNow();
		// The detail is the month label, the day and the year, built from the local time.
		String detail = monthName(now.month) + " " + now.monthDay + ", " + now.year;
		// a twelve-month reading is stored in the order it was dealt
		List<Item> order = new ArrayList<Item>(activeItems);
		// For a full TABLE_12 reading with a month shift, item i goes to slot (i + c) % 12, where
		// c is the shift brought into 0..11. A shift of -2 gives c = 10, so item 0 is stored at
		// slot 10 and item 2 at slot 0.
		if (currentPage == PageKind.TABLE_12 && monthShift != 0 && order.size() == 12) {
			int c = monthShift < 0 ? monthShift + 12 : monthShift;
			for (int i = 0; i < 12; i++)
				order.set((i + c) % 12, activeItems.get(i));
		}
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < order.size(); i++) {
			if (i > 0)
				ids.append("!}|$|{!");
			// A reversed card is stored as its negative id: card 40 reversed becomes -40.
			ids.append(order.get(i).reversed ? -order.get(i).card.id : order.get(i).card.id);
		}
		// The fields are name, detail, kind, month and ids, joined by one separator; the ids have
		// a separator of their own, and whole readings a third one.
		String record = name + "!{$|$}!" + detail + "!{$|$}!" + currentPage + "!{$|$}!" + currentMonth + "!{$|$}!" + ids;
		SharedPreferences prefs = context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
		String readings = prefs.getString("Readings", "");
		// The first reading is stored on its own; later ones are appended after the reading
		// separator.
		readings = readings.equals("") ? record : readings + "!{$$$}!" + record;
		// commit writes before returning; the fields then close and the keyboard is hidden.
		prefs.edit().putString("Readings", readings).commit();
		showFields(false, false);
		if (AppState.inputMethodManager != null)
			AppState.inputMethodManager.hideSoftInputFromWindow(AppState.saveText.getWindowToken(), 0);
	}
}
