/*
 * Keeps the card-reading app's shared state as public static fields: screen and touch geometry, UI
 * views and visibility flags, spread and reading text, layout values, service settings, and loaded
 * GL and sound resources. It also has a few helpers that read assets into OpenGL ES 1.1 textures
 * and play sounds. The fields have no locking, so code on the GL thread and the UI thread reads
 * and changes the same values. The texture helpers call GLES11 directly, so they need a GL context
 * that is current on the calling thread. They write the ids they create into backgroundTextures,
 * zoomTexture and textTextureId, and createTextTexture keeps loaded typefaces in fontCache between
 * calls.
 */
package com.prirovia.ocardscommon;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLES11;
import android.opengl.GLUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Holds only static members plus the nested FontEntry and ButtonId types, so callers reach
 * everything through the class name.
 */
public final class AppState {
    /**
     * Two separate flags rather than one size value, so both may be false at once for a screen
     * that is neither large nor small.
     */
    public static boolean isLargeScreen;
    public static boolean isSmallScreen;
    // Per-spread values, in the order of spreadIds
    public static int spreadCardCount1;
    public static int spreadCardCount2;
    public static int spreadCardCount3;
    public static int spreadCardCount3b;
    public static int spreadCardCount4;
    public static int spreadCardCount4b;
    public static int spreadCardCount4c;
    public static int spreadCardCount5;
    public static int spreadCardCount5b;
    public static int spreadCardCount5c;
    public static int spreadCardCount6;
    public static int spreadCardCount6b;
    public static int spreadCardCount7;
    public static int spreadCardCount7b;
    public static int spreadCardCount8;
    public static int spreadCardCount9;
    public static int spreadCardCount10;
    public static int spreadCardCount11;
    public static int spreadCardCount12;
    public static int spreadCardCount12b;
    public static int spreadCardCount13;
    public static int spreadCardCount14;
    // Name of the deck; used as the prefix of the background image
    public static String deckName = "";
    /**
     * Each visibility flag here and below is a plain boolean, so nothing stops two of them being
     * true together; code that shows one screen has to clear the others itself.
     */
    public static boolean introShown;
    public static boolean menuShown;
    public static AlertController alertController;
    public static ReadingScreen currentMenu;
    public static WebView webView;
    public static int previousScene;
    public static EditText emailFieldFromName;
    public static EditText emailFieldFromAddress;
    public static EditText emailFieldToAddress;
    public static EditText emailFieldBody;
    public static ListView listView;
    public static int selectedReadingIndex;
    public static float dragOffset;
    public static ImageView imageView;
    public static ProgressBar progressBar;
    public static CardScroller2 spreadLayout;
    /**
     * Texture id arrays are null until assigned elsewhere; the GLES11 calls in this class write
     * into the arrays they are given and do not create them.
     */
    public static int[] cardTexture;
    public static ReadingsAdapter readingsAdapter;
    /**
     * loadZoomTexture writes the generated id into index 0, so this array must be allocated with
     * at least one slot before that call.
     */
    public static int[] zoomTexture;
    public static int screenWidth;
    public static int screenHeight;
    public static EditText saveText;
    public static Context context;
    public static int dragStartIndex;
    public static CardRenderer zoomCard;
    public static boolean zooming;
    public static boolean flipping;
    /**
     * loadBackgroundTextures writes the deck background id into index 0 and the card back id into
     * index 1, so this array needs at least two slots first.
     */
    public static int[] backgroundTextures;
    public static boolean readingLoaded;
    public static boolean introOn;
    public static ArrayList<Card> cards;
    public static Random random;
    public static float touchX;
    public static float touchY;
    public static boolean touchDown;
    public static boolean keyboardShown;
    public static InputMethodManager inputMethodManager;
    public static int surfaceWidth;
    public static Sprite backButton;
    public static Sprite forwardButton;
    public static Sprite flipButton;
    public static Sprite infoButton;
    public static Sprite returnButton;
    public static Sprite shuffleButton;
    public static Sprite zoomButton;
    public static boolean readingSaved;
    /**
     * createTextTexture sets these to the size of the bitmap the text was drawn into, before it is
     * stretched to powers of two. They keep the text's true size and proportions even though the
     * uploaded texture is larger.
     */
    public static int textTextureWidth;
    public static int textTextureHeight;
    /**
     * Overwritten by every successful createTextTexture call, so it only ever names the most
     * recent text texture; callers that need an earlier one must keep the returned id.
     */
    public static int textTextureId;
    public static int surfaceHeight;
    public static ReadingsAdapter.Reading currentReading;
    public static ArrayList<Sprite> buttons;
    public static boolean cardsDealt;
    public static boolean cardsShuffled;
    public static boolean cardFlipped;
    public static boolean cardZoomed;
    public static boolean infoShown;
    public static boolean emailShown;
    public static boolean saveShown;
    public static boolean listShown;
    public static boolean webShown;
    public static boolean browseMode;
    public static boolean loadMode;
    public static boolean spreadChosen;
    public static boolean animating;
    public static boolean paused;
    public static boolean resumedFromPause;
    public static boolean surfaceCreated;
    public static boolean texturesReady;
    public static boolean layoutReady;
    /**
     * Twenty-two spread ids. Every per-spread group in this class (card counts, titles,
     * descriptions, back indexes, enabled flags) uses this order. Arrays.asList gives a fixed-size
     * list: add or remove throws UnsupportedOperationException, while set replaces an entry in
     * place.
     */
    public static List<String> spreadIds = Arrays.asList(new String[]{"1", "2", "3", "3b", "4", "4b", "4c", "5", "5b", "5c",
            "6", "6b", "7", "7b", "8", "9", "10", "11", "12", "12b", "13", "14"});
    /**
     * Titles default to the empty string. createTextTexture returns -1 for "", so a title that
     * config leaves unset produces no texture instead of a blank one.
     */
    public static String spreadTitle1 = "";
    public static String spreadTitle2 = "";
    public static String spreadTitle3 = "";
    public static String spreadTitle3b = "";
    public static String spreadTitle4 = "";
    public static String spreadTitle4b = "";
    public static String spreadTitle4c = "";
    public static String spreadTitle5 = "";
    public static String spreadTitle5b = "";
    public static String spreadTitle5c = "";
    public static String spreadTitle6 = "";
    public static String spreadTitle6b = "";
    public static String spreadTitle7 = "";
    public static String spreadTitle7b = "";
    public static String spreadTitle8 = "";
    public static String spreadTitle9 = "";
    public static String spreadTitle10 = "";
    public static String spreadTitle11 = "";
    public static String spreadTitle12 = "";
    public static String spreadTitle12b = "";
    public static String spreadTitle13 = "";
    public static String spreadTitle14 = "";
    /**
     * Descriptions default to a single space rather than "". The empty-string check in
     * createTextTexture does not catch them, so an unset description still gets a texture, a blank
     * one the width of a space.
     */
    public static String spreadDescription1 = " ";
    public static String spreadDescription2 = " ";
    public static String spreadDescription3 = " ";
    public static String spreadDescription3b = " ";
    public static String spreadDescription4 = " ";
    public static String spreadDescription4b = " ";
    public static String spreadDescription4c = " ";
    public static String spreadDescription5 = " ";
    public static String spreadDescription5b = " ";
    public static String spreadDescription5c = " ";
    public static String spreadDescription6 = " ";
    public static String spreadDescription6b = " ";
    public static String spreadDescription7 = " ";
    public static String spreadDescription7b = " ";
    public static String spreadDescription8 = " ";
    public static String spreadDescription9 = " ";
    public static String spreadDescription10 = " ";
    public static String spreadDescription11 = " ";
    public static String spreadDescription12 = " ";
    public static String spreadDescription12b = " ";
    public static String spreadDescription13 = " ";
    public static String spreadDescription14 = " ";
    public static boolean yourCardEnabled = false;
    public static String yourCardTitle = "Your Card";
    /**
     * Twenty-one label strings, all empty by default, so any of them passed to createTextTexture
     * gives -1 until real text is assigned.
     */
    public static String labelText1 = "";
    public static String labelText2 = "";
    public static String labelText3 = "";
    public static String labelText4 = "";
    public static String labelText5 = "";
    public static String labelText6 = "";
    public static String labelText7 = "";
    public static String labelText8 = "";
    public static String labelText9 = "";
    public static String labelText10 = "";
    public static String labelText11 = "";
    public static String labelText12 = "";
    public static String labelText13 = "";
    public static String labelText14 = "";
    public static String labelText15 = "";
    public static String labelText16 = "";
    public static String labelText17 = "";
    public static String labelText18 = "";
    public static String labelText19 = "";
    public static String labelText20 = "";
    public static String labelText21 = "";
    /**
     * Five saved-reading slots. Titles start as null and texts as "", so a null title marks an
     * unused slot. Passing a null title to createTextTexture throws a NullPointerException at its
     * first line.
     */
    public static String savedReadingTitle1 = null;
    public static String savedReadingText1 = "";
    public static String savedReadingTitle2 = null;
    public static String savedReadingText2 = "";
    public static String savedReadingTitle3 = null;
    public static String savedReadingText3 = "";
    public static String savedReadingTitle4 = null;
    public static String savedReadingText4 = "";
    public static String savedReadingTitle5 = null;
    public static String savedReadingText5 = "";
    /**
     * Seventy-three info strings, empty by default, filled in at run time rather than here.
     */
    public static String infoText1 = "";
    public static String infoText2 = "";
    public static String infoText3 = "";
    public static String infoText4 = "";
    public static String infoText5 = "";
    public static String infoText6 = "";
    public static String infoText7 = "";
    public static String infoText8 = "";
    public static String infoText9 = "";
    public static String infoText10 = "";
    public static String infoText11 = "";
    public static String infoText12 = "";
    public static String infoText13 = "";
    public static String infoText14 = "";
    public static String infoText15 = "";
    public static String infoText16 = "";
    public static String infoText17 = "";
    public static String infoText18 = "";
    public static String infoText19 = "";
    public static String infoText20 = "";
    public static String infoText21 = "";
    public static String infoText22 = "";
    public static String infoText23 = "";
    public static String infoText24 = "";
    public static String infoText25 = "";
    public static String infoText26 = "";
    public static String infoText27 = "";
    public static String infoText28 = "";
    public static String infoText29 = "";
    public static String infoText30 = "";
    public static String infoText31 = "";
    public static String infoText32 = "";
    public static String infoText33 = "";
    public static String infoText34 = "";
    public static String infoText35 = "";
    public static String infoText36 = "";
    public static String infoText37 = "";
    public static String infoText38 = "";
    public static String infoText39 = "";
    public static String infoText40 = "";
    public static String infoText41 = "";
    public static String infoText42 = "";
    public static String infoText43 = "";
    public static String infoText44 = "";
    public static String infoText45 = "";
    public static String infoText46 = "";
    public static String infoText47 = "";
    public static String infoText48 = "";
    public static String infoText49 = "";
    public static String infoText50 = "";
    public static String infoText51 = "";
    public static String infoText52 = "";
    public static String infoText53 = "";
    public static String infoText54 = "";
    public static String infoText55 = "";
    public static String infoText56 = "";
    public static String infoText57 = "";
    public static String infoText58 = "";
    public static String infoText59 = "";
    public static String infoText60 = "";
    public static String infoText61 = "";
    public static String infoText62 = "";
    public static String infoText63 = "";
    public static String infoText64 = "";
    public static String infoText65 = "";
    public static String infoText66 = "";
    public static String infoText67 = "";
    public static String infoText68 = "";
    public static String infoText69 = "";
    public static String infoText70 = "";
    public static String infoText71 = "";
    public static String infoText72 = "";
    public static String infoText73 = "";
    /**
     * Month names are kept in capitals as fields so they can be replaced with other text without
     * code changes.
     */
    public static String januaryLabel = "JANUARY";
    public static String februaryLabel = "FEBRUARY";
    public static String marchLabel = "MARCH";
    public static String aprilLabel = "APRIL";
    public static String mayLabel = "MAY";
    public static String juneLabel = "JUNE";
    public static String julyLabel = "JULY";
    public static String augustLabel = "AUGUST";
    public static String septemberLabel = "SEPTEMBER";
    public static String octoberLabel = "OCTOBER";
    public static String novemberLabel = "NOVEMBER";
    public static String decemberLabel = "DECEMBER";
    /**
     * Thirty-nine page strings, empty until assigned.
     */
    public static String pageText1 = "";
    public static String pageText2 = "";
    public static String pageText3 = "";
    public static String pageText4 = "";
    public static String pageText5 = "";
    public static String pageText6 = "";
    public static String pageText7 = "";
    public static String pageText8 = "";
    public static String pageText9 = "";
    public static String pageText10 = "";
    public static String pageText11 = "";
    public static String pageText12 = "";
    public static String pageText13 = "";
    public static String pageText14 = "";
    public static String pageText15 = "";
    public static String pageText16 = "";
    public static String pageText17 = "";
    public static String pageText18 = "";
    public static String pageText19 = "";
    public static String pageText20 = "";
    public static String pageText21 = "";
    public static String pageText22 = "";
    public static String pageText23 = "";
    public static String pageText24 = "";
    public static String pageText25 = "";
    public static String pageText26 = "";
    public static String pageText27 = "";
    public static String pageText28 = "";
    public static String pageText29 = "";
    public static String pageText30 = "";
    public static String pageText31 = "";
    public static String pageText32 = "";
    public static String pageText33 = "";
    public static String pageText34 = "";
    public static String pageText35 = "";
    public static String pageText36 = "";
    public static String pageText37 = "";
    public static String pageText38 = "";
    public static String pageText39 = "";
    public static float cardScaleFactor = 0.2219F;
    /**
     * These viewport values feed flipX. With all of them at their default of zero, flipX(x)
     * reduces to -x, a plain mirror about x = 0.
     */
    public static int viewportX = 0;
    public static float viewportScale = 0.0F;
    public static int viewportOffsetX = 0;
    public static float viewportWidth = 0.0F;
    public static float viewportHeight = 0.0F;
    public static boolean webViewVisible = false;
    /**
     * Allocated up front rather than left null, so code can call set on it before any zoom has
     * happened.
     */
    public static RectF zoomRect = new RectF();
    public static float textPanelWidth = 220.0F;
    public static float textPanelMargin = 20.0F;
    public static boolean textPanelShown = false;
    /**
     * A two-digit string rather than an int, so card 1 is "01".
     */
    public static String currentCardNumber = "01";
    public static String readingTitle = "ToDo";
    public static String readingSubtitle = "ToDo";
    public static String readingNotes = "ToDo";
    /**
     * A 16 ms wait between frames comes to 1000 / 16 = 62.5 frames per second.
     */
    public static long frameDelayMillis = 16L;
    public static String emailSubject = "";
    public static String emailBody = "";
    public static float scaleX = 1.0F;
    public static float scaleY = 1.0F;
    public static int animationDurationMillis = 1000;
    public static float leftButtonWidth = 126.0F;
    public static float leftButtonHeight = 56.0F;
    public static float leftButtonX = 67.0F;
    public static float leftButtonY = 415.0F;
    public static float rightButtonWidth = 126.0F;
    public static float rightButtonHeight = 56.0F;
    public static float rightButtonX = 534.0F;
    public static float rightButtonY = 415.0F;
    public static float leftIconWidth = 60.0F;
    public static float leftIconHeight = 30.0F;
    public static float leftIconX = 50.0F;
    public static float leftIconY = 405.0F;
    public static float rightIconWidth = 60.0F;
    public static float rightIconHeight = 30.0F;
    public static float rightIconX = 50.0F;
    public static float rightIconY = 405.0F;
    /**
     * Starts at 0, the first entry of spreadIds.
     */
    public static int currentSpreadIndex = 0;
    public static int listWidth = 400;
    public static int listHeight = 200;
    public static int listRowHeight = 75;
    public static int listIconSize = 75;
    public static float cardScale = 0.85F;
    public static float flipAngle = 180.0F;
    public static float flipProgress = 0.0F;
    public static float zoomMinScale = 1.5F;
    public static float fadeInDuration = 0.25F;
    public static float fadeOutDuration = 0.5F;
    public static float zoomMaxScale = 2.0F;
    public static float shadowAlpha = 0.75F;
    public static float shuffleDuration = 1.0F;
    public static float dealDelay = 0.5F;
    public static float dealInterval = 0.2F;
    public static float revealDuration = 1.0F;
    public static float revealDelay = 0.25F;
    /**
     * Distances in the same units as the touch coordinates. A drag shorter than touchSlop (5) is
     * not yet a drag, and one shorter than this (75) is not a swipe.
     */
    public static float swipeThreshold = 75.0F;
    /**
     * playSound checks this on every call, so setting it silences later sounds; a stream already
     * playing is not stopped here.
     */
    public static boolean soundMuted = false;
    public static float introFadeDuration = 0.5F;
    public static float introDelay = 0.25F;
    public static float introHoldDuration = 1.0F;
    public static float buttonFadeDuration = 0.5F;
    public static float textScrollSpeed = 3.0F;
    public static float cardMoveDuration = 1.0F;
    public static float cardMoveDelay = 0.5F;
    public static float flipDuration = 0.5F;
    public static float flipDelay = 0.5F;
    public static float zoomDuration = 0.25F;
    public static float deckOffsetY = -275.0F;
    public static int deckSize = 12;
    public static int deckOffsetX = 345;
    public static float zoomCardScale = 0.9F;
    public static float zoomBackgroundAlpha = 0.5F;
    /**
     * Pixel size of a card face image. The height over the width is 854 / 615, about 1.39, the
     * ratio to keep when sizing card quads.
     */
    public static float cardTextureWidth = 615.0F;
    public static float cardTextureHeight = 854.0F;
    public static int textAreaTop = 200;
    public static int textAreaWidth = 500;
    public static float textAlpha = 0.9F;
    /**
     * Portrait and landscape text and image boxes are kept as separate sets, chosen by the
     * landscape flag below.
     */
    public static int portraitTextX = 290;
    public static int portraitTextY = 280;
    public static int portraitTextWidth = 325;
    public static int portraitTextHeight = 650;
    public static int portraitImageWidth = 250;
    public static int portraitImageHeight = 500;
    public static int landscapeTextX = 0;
    public static int landscapeTextY = 140;
    public static int landscapeTextWidth = 350;
    public static int landscapeTextHeight = 300;
    public static int landscapeImageX = 560;
    public static int landscapeImageWidth = 250;
    public static int landscapeImageHeight = 500;
    public static boolean landscape = false;
    public static float titleOffsetX = 0.0F;
    public static float titleOffsetY = -70.0F;
    public static float titleScale = 1.0F;
    public static float menuTop = 450.0F;
    public static int gridMarginX = 36;
    public static int gridSpacingX = 465;
    public static int gridMarginY = 36;
    public static int gridSpacingY = 465;
    public static float upArrowOffsetY = 45.0F;
    public static float zoomOffsetY = -405.0F;
    public static float downArrowOffsetY = 55.0F;
    public static float returnButtonOffsetY = -200.0F;
    public static float upArrowTextOffset = 56.0F;
    public static float downArrowTextOffset = 58.0F;
    public static float cardOffsetX = 430.0F;
    public static float cardOffsetY = -75.0F;
    public static float cardDeltaX = 78.0F;
    public static float comparisonTextOffset = -345.0F;
    public static float flippedTextOffset = 0.13F;
    public static float labelTextSize = 56.0F;
    public static float cardSize = 542.0F;
    public static float cardBaseOffset = 301.0F;
    public static float cardSpacing = 542.0F;
    public static float pageLabelOffset = 177.0F;
    public static float textBoxOffset = 130.0F;
    public static float quadScale = 1.35F;
    public static float introAlpha = 0.0F;
    public static String introOnOffKey = "INTRO_ONOFF";
    public static String audioMuteKey = "AUDIO_MUTE";
    public static float nextArrowOffset = 110.0F;
    public static float prevArrowOffset = 150.0F;
    public static float touchSlop = 5.0F;
    public static boolean dragging = false;
    public static boolean firstLaunch = true;
    public static float pageSlideAmount = 0.155F;
    public static int cardsPerRow = 3;
    public static float pageSlideDuration = 0.5F;
    public static float infoImageWidth = 570.0F;
    public static float infoImageHeight = 512.0F;
    public static float infoTextTop = 317.0F;
    public static String infoTitle = "";
    public static String infoBody = "";
    public static float infoScale = 0.57F;
    /**
     * modeIntro through modeInfo take the values 0 to 3, so modeCount (4) is one past the largest
     * mode and can size arrays indexed by mode.
     */
    public static int modeCount = 4;
    public static int modeIntro = 0;
    public static int modeSpread = 1;
    public static int modeReading = 2;
    public static int modeInfo = 3;
    public static String[] websiteUrls = {"www.publisher.example"};
    public static String aboutImagePath = "images/about/infoview_hayhouse.jpg";
    public static String aboutPageName = "2300_about_blueangel";
    public static int[] specialCardIds = {34, 41, 23, 24, 44};
    /**
     * Lists of text quads, allocated eagerly so code can add to them without a null check.
     */
    static ArrayList<Quad> textLabels = new ArrayList<>();
    static ArrayList<Quad> cachedTextLabels = new ArrayList<>();
    /**
     * Written only by createTextTexture, which searches it in order by font name and appends one
     * entry for each name whose asset loads without an exception. Nothing in this class removes
     * entries, so a font loads at most once per process.
     */
    static ArrayList<FontEntry> fontCache = new ArrayList<>();
    /**
     * playSound does not check its index against this; it looks the index up in soundIds directly.
     */
    static int soundCount = 23;
    public static float textFadeDistance = 150.0F;
    /**
     * At most one stream plays at a time, on AudioManager.STREAM_MUSIC.
     */
    public static SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    /**
     * Sound ids that playSound passes to soundPool, indexed by the sound number callers use. An
     * index outside the list's size throws IndexOutOfBoundsException.
     */
    public static ArrayList<Integer> soundIds = new ArrayList<>();
    /**
     * Separate flags for textures, sounds and fonts, so one kind of resource can be reloaded
     * without the others.
     */
    static boolean texturesLoaded = false;
    static boolean soundsLoaded = false;
    static boolean fontsLoaded = false;
    public static long alertDaysFirst = 3L;
    public static long alertDaysRepeat = 2L;
    public static int alertLaunchesFirst = 5;
    public static int alertLaunchesRepeat = 4;
    public static long alertMinDays = 1L;
    public static boolean alertsEnabled = false;
    public static boolean alertShown = false;
    /**
     * 30000 ms is 30 seconds and 15000 ms is 15 seconds.
     */
    public static long alertDelayMillis = 30000L;
    public static long alertRetryMillis = 15000L;
    public static boolean badgeShown = false;
    public static boolean badgeEnabled = false;
    public static String badgeText = "";
    public static String badgeFileName = "badge.png";
    /**
     * A prefix, so the full key is this string followed by something added at run time.
     */
    public static String usedAlertsPrefix = "used_alerts_";
    public static boolean emailSending = false;
    public static String secretKey = "YOUR_SECRET_KEY";
    public static int checksumVersion = 1;
    // Set up by Run and its layout pass
    public static String androidId;
    public static String appKey = "";
    /** A licence code of "01" or "07" makes Run ask the licence service at start. */
    public static String licenseCode = "01";
    public static boolean licenseFlag;
    public static int memoryClass;
    /**
     * Null until assigned, unlike pageList and cardsBack below, which are created here.
     */
    public static ArrayList<String> bookmarkList;
    public static boolean busy;
    public static int baseWidth;
    public static int baseHeight;
    /**
     * Offsets taken off raw touch coordinates before they are compared with GL positions through
     * toScreenX and toScreenY.
     */
    public static float touchOffsetX;
    public static float touchOffsetY;
    public static float cardWidth;
    public static float cardAspect;
    public static float textSpacing;
    public static float textWidth;
    public static float ydpi;
    /**
     * Null until layout assigns it.
     */
    public static RectF cardRect;
    public static int emailTarget;
    public static int listViewLeftMargin;
    public static int listViewTopMargin;
    public static int listViewRightMargin;
    public static int listViewBottomMargin;
    public static float rowWidth;
    public static int rowHeight;
    public static int deleteIconSize;
    public static CardCarousel cardCarousel;
    /**
     * Created eagerly, so they start empty rather than null.
     */
    public static ArrayList<Sprite2> pageList = new ArrayList<>();
    public static ArrayList<Sprite2> cardsBack = new ArrayList<>();
    /**
     * One back index per spread, named in the same order as spreadIds.
     */
    public static int backIndex1, backIndex2, backIndex3, backIndex3b, backIndex4, backIndex4b, backIndex4c, backIndex5, backIndex5b, backIndex5c, backIndex6, backIndex6b, backIndex7, backIndex7b, backIndex8, backIndex9, backIndex10, backIndex11, backIndex12, backIndex12b, backIndex13, backIndex14;
    public static int cardCount;
    public static int totalCards;
    public static Sprite omButton;
    public static Sprite saveButton;
    public static Sprite soundButton;
    public static Sprite emailButton;
    public static boolean omHidden;
    public static float pressedBrightness = 0.7F;
    public static boolean touchInText;
    /**
     * Starts true, so the first pass that checks it builds the cards.
     */
    public static boolean rebuildCards = true;
    public static float pageWidthRatio = 0.9F;
    public static float marginUnit = 20.0F;
    public static float quadSize;
    public static float flipRange = 1.0F;
    public static Quad cardNameLabel;
    public static Sprite pageContent;
    public static int buttonCount;
    public static int buttonWidth;
    // Vendor services
    public static boolean offline;
    public static boolean alertsDisabled;
    public static boolean suppressAlerts;
    public static boolean alertFound;
    public static String vendorId = "1";
    public static String storeId = "1";
    public static int buildNumber = 1;
    /**
     * 10000 ms, that is 10 seconds.
     */
    public static long pauseMillis = 10000L;
    public static long linkId;
    /** Where the email, vendor and ad services answer; config.csv's emailservice, vendorservice and adservice override them. */
    public static String affirmHost = "https://www.cardsvendor.example";
    public static String vendorHost = "https://www.examplestudio.example";
    public static String adHost = "https://ads.10ftpole.com";
    public static String affirmPath = "mail";
    public static String affirmExtra = "";
    public static int affirmVersion = 1;
    // Settings from config.csv (ConfigLoader)
    public static String projectName = "";
    public static String applicationSku = "";
    public static String authorWebText = "";
    public static String authorWebText2 = "";
    public static String publicKey = "";
    /**
     * Set to the same list object as spreadIds, not to a copy, so set on either one changes both
     * until readingOrder is given a different list.
     */
    public static List<String> readingOrder = spreadIds;
    /**
     * One flag per spread in spreadIds order; all start false until config sets them.
     */
    public static boolean reading1Enabled, reading2Enabled, reading3Enabled, reading3bEnabled, reading4Enabled, reading4bEnabled, reading4cEnabled, reading5Enabled, reading5bEnabled, reading5cEnabled, reading6Enabled, reading6bEnabled, reading7Enabled, reading7bEnabled, reading8Enabled, reading9Enabled, reading10Enabled, reading11Enabled, reading12Enabled, reading12bEnabled, reading13Enabled, reading14Enabled;
    /**
     * Per-position selection strings. Each spread's group has as many fields as the number in its
     * id: 2 for spread 2, 3 for both 3 and 3b, and so on up to 14 for spread 14. Spreads 1 and 12
     * have no fields here.
     */
    public static String reading2Selection1 = "", reading2Selection2 = "";
    public static String reading3Selection1 = "", reading3Selection2 = "", reading3Selection3 = "";
    public static String reading3bSelection1 = "", reading3bSelection2 = "", reading3bSelection3 = "";
    public static String reading4Selection1 = "", reading4Selection2 = "", reading4Selection3 = "", reading4Selection4 = "";
    public static String reading4bSelection1 = "", reading4bSelection2 = "", reading4bSelection3 = "", reading4bSelection4 = "";
    public static String reading4cSelection1 = "", reading4cSelection2 = "", reading4cSelection3 = "", reading4cSelection4 = "";
    public static String reading5Selection1 = "", reading5Selection2 = "", reading5Selection3 = "", reading5Selection4 = "", reading5Selection5 = "";
    public static String reading5bSelection1 = "", reading5bSelection2 = "", reading5bSelection3 = "", reading5bSelection4 = "", reading5bSelection5 = "";
    public static String reading5cSelection1 = "", reading5cSelection2 = "", reading5cSelection3 = "", reading5cSelection4 = "", reading5cSelection5 = "";
    public static String reading6Selection1 = "", reading6Selection2 = "", reading6Selection3 = "", reading6Selection4 = "", reading6Selection5 = "", reading6Selection6 = "";
    public static String reading6bSelection1 = "", reading6bSelection2 = "", reading6bSelection3 = "", reading6bSelection4 = "", reading6bSelection5 = "", reading6bSelection6 = "";
    public static String reading7Selection1 = "", reading7Selection2 = "", reading7Selection3 = "", reading7Selection4 = "", reading7Selection5 = "", reading7Selection6 = "", reading7Selection7 = "";
    public static String reading7bSelection1 = "", reading7bSelection2 = "", reading7bSelection3 = "", reading7bSelection4 = "", reading7bSelection5 = "", reading7bSelection6 = "", reading7bSelection7 = "";
    public static String reading8Selection1 = "", reading8Selection2 = "", reading8Selection3 = "", reading8Selection4 = "", reading8Selection5 = "", reading8Selection6 = "", reading8Selection7 = "", reading8Selection8 = "";
    public static String reading9Selection1 = "", reading9Selection2 = "", reading9Selection3 = "", reading9Selection4 = "", reading9Selection5 = "", reading9Selection6 = "", reading9Selection7 = "", reading9Selection8 = "", reading9Selection9 = "";
    public static String reading10Selection1 = "", reading10Selection2 = "", reading10Selection3 = "", reading10Selection4 = "", reading10Selection5 = "", reading10Selection6 = "", reading10Selection7 = "", reading10Selection8 = "", reading10Selection9 = "", reading10Selection10 = "";
    public static String reading11Selection1 = "", reading11Selection2 = "", reading11Selection3 = "", reading11Selection4 = "", reading11Selection5 = "", reading11Selection6 = "", reading11Selection7 = "", reading11Selection8 = "", reading11Selection9 = "", reading11Selection10 = "", reading11Selection11 = "";
    public static String reading12bSelection1 = "", reading12bSelection2 = "", reading12bSelection3 = "", reading12bSelection4 = "", reading12bSelection5 = "", reading12bSelection6 = "", reading12bSelection7 = "", reading12bSelection8 = "", reading12bSelection9 = "", reading12bSelection10 = "", reading12bSelection11 = "", reading12bSelection12 = "";
    public static String reading13Selection1 = "", reading13Selection2 = "", reading13Selection3 = "", reading13Selection4 = "", reading13Selection5 = "", reading13Selection6 = "", reading13Selection7 = "", reading13Selection8 = "", reading13Selection9 = "", reading13Selection10 = "", reading13Selection11 = "", reading13Selection12 = "", reading13Selection13 = "";
    public static String reading14Selection1 = "", reading14Selection2 = "", reading14Selection3 = "", reading14Selection4 = "", reading14Selection5 = "", reading14Selection6 = "", reading14Selection7 = "", reading14Selection8 = "", reading14Selection9 = "", reading14Selection10 = "", reading14Selection11 = "", reading14Selection12 = "", reading14Selection13 = "", reading14Selection14 = "";
    /**
     * Layout values read from config.csv. Java starts them at false, 0 or 0.0, so anything left
     * out of the file stays at that value.
     */
    public static boolean usingSelectACardText, useSetAlly, excludeBtnGoForward1;
    public static float selectTextYPos, mainMenuButtonVOffset, mainMenuButtonHOffset, mainMenuButtonsOffsetFactor, moreInfoButtonTightenFactor;
    public static float moreInfoButtonsOffset, moreInfoButtonOffset, moreInfoButtonHeightRatio, infoZoomClipHeight, infoZoomClipTop;
    public static float infoZoomWidthScaleFactor, readingZoomClipHeight, readingZoomClipTop, readingZoomWidthScaleFactor, smallCardPos;
    public static float smallCardScale, smallCardWidth, smallCardHeight, cardNameOffset, buttonSize;
    public static float beginScreenButtonWidth, buttonHOffset, buttonVOffset, goForwardButtonHLOffset, goForwardButtonVOffset;
    public static float goForwardSeparation, goForwardIndent;
    public static float cancelSaveButtonWidth, cancelSaveButtonHeight, cancelSaveX, cancelSaveY;
    public static float doneSaveButtonWidth, doneSaveButtonHeight, doneSaveX, doneSaveY;
    public static float cancelEmailButtonWidth, cancelEmailButtonHeight, cancelEmailX, cancelEmailY;
    public static float sendEmailButtonWidth, sendEmailButtonHeight, sendEmailX, sendEmailY;
    public static float contentPickerSize, contentPicker0X, contentPicker0Y, contentPicker1X, contentPicker1Y;
    public static float onOffX, onOffY, spreadReadingGraphicsSize, aboutScreenWidth, moreInfoSubWidth;
    public static float readingWidth, flowCoverWithSpreadRatio, aboutPublisherButtonOffset;
    public static int readingClipTop, readingClipHeight, moreInfoSubClipTop, moreInfoSubClipHeight;
    public static int instructionsClipTop, instructionsClipHeight, introductionClipTop, introductionClipHeight;
    public static int aboutAuthorClipTop, aboutAuthorClipHeight, aboutAuthorButtonOffset, aboutCompanyClipTop, aboutCompanyClipHeight;
    public static int aboutPublisherClipTop, aboutPublisherClipHeight, copyrightClipTop, copyrightClipHeight;
    public static int beginScreenButtonOffset, beginScreenClipHeight, readingListButtonOffset, readingListClipHeight, mainMenuButtonHeight;
    /**
     * User-facing error texts, kept as fields so they can be replaced, for example with translated
     * strings.
     */
    public static String emailSendErrorMsg = "There was a problem sending the email.  Please try again.";
    public static String emailFromInvalidMsg = "The \"From:\" email address is invalid.";
    public static String emailToInvalidMsg = "The \"To:\" email address is invalid.";
    public static String emailServerUnreachableMsg = "The email server is unreachable.  Please try again later.";
    public static String checksumErrorMsg = "Checksum error.";
    public static String unknownErrorMsg = "Unknown error.\nPlease try again later.";

    // Mirrors an x coordinate around the center of the viewport
    public static float flipX(float x) {
        // Example with viewportWidth 800 and viewportOffsetX 0: flipX(100) = -100 + 400 = 300 and
        // flipX(300) = 100. Applying it twice returns the starting value.
        return -x + viewportWidth / 2.0F - viewportOffsetX;
    }

    // Renders the text into a power-of-two GL texture and returns its id, or -1 on failure
    public static int createTextTexture(Context context, String text, String fontName, int textSize, int color) {
        // An empty string returns -1 before any GL work, so no texture id is used up. A null text
        // throws here.
        if (text.equals("")) {
            return -1;
        }
        Paint paint = new Paint();
        String fontPath = "fonts/".concat(fontName).concat(".ttf");
        int fontIndex;
        // Linear search. If no entry matches, fontIndex ends equal to fontCache.size(), which the
        // next test uses to mean "not cached".
        for (fontIndex = 0; fontIndex < fontCache.size() && !fontName.equals(fontCache.get(fontIndex).name); fontIndex++) {}
        Typeface typeface;
        // On a miss the font is read from the asset path fonts/<fontName>.ttf. If that throws, the
        // method returns -1 without caching anything, so a later call with the same name tries the
        // load again.
        if (fontIndex == fontCache.size()) {
            FontEntry entry = new FontEntry();
            AssetManager assets = context.getAssets();
            try {
                typeface = Typeface.createFromAsset(assets, fontPath);
            } catch (Exception e) {
                return -1;
            }
            entry.name = fontName;
            entry.typeface = typeface;
            fontCache.add(entry);
        } else {
            typeface = fontCache.get(fontIndex).typeface;
        }
        // A cached entry can hold a null typeface, and this check turns that case into -1 as well.
        if (typeface == null) {
            return -1;
        }
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setColor(color);
        float textWidth = paint.measureText(text, 0, text.length());
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // FontMetrics.top is negative, above the baseline, and bottom is positive. Example: top
        // -40 and bottom 10 give lineHeight 50 and baseline 40, so the tallest glyphs touch row 0.
        float lineHeight = -fontMetrics.top + fontMetrics.bottom;
        float baseline = lineHeight - fontMetrics.bottom;
        // Width and height are cut down to whole pixels. The height gets 7 extra rows below the
        // line, so with lineHeight 50 the bitmap is 57 rows high.
        Bitmap bitmap = Bitmap.createBitmap((int) textWidth, (int) lineHeight + 7, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, 0.0F, baseline, paint);
        int[] textureIds = new int[1];
        // Needs a current GL context on this thread; without one the generated id and the upload
        // are not valid.
        GLES11.glGenTextures(1, textureIds, 0);
        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureIds[0]);
        // Only mip level 0 is uploaded, so the minification filter has to be a non-mipmap one such
        // as GL_LINEAR. A mipmap filter would leave the texture incomplete under OpenGL ES 1.1.
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
        // Recorded before scaling, so these keep the drawn size and not the power-of-two size
        // uploaded below.
        textTextureWidth = bitmap.getWidth();
        textTextureHeight = bitmap.getHeight();
        // Scale the bitmap up to the next power of two in each dimension
        double widthLog2 = Math.log10(bitmap.getWidth()) / Math.log10(2.0);
        int widthFloor = (int) Math.floor(widthLog2);
        int textureWidth = (int) Math.pow(2.0, widthLog2 > widthFloor ? widthFloor + 1 : widthFloor);
        double heightLog2 = Math.log10(bitmap.getHeight()) / Math.log10(2.0);
        int heightFloor = (int) Math.floor(heightLog2);
        // The bitmap is stretched to fill the power-of-two size, not padded, so texture
        // coordinates 0 to 1 cover the whole text in both directions.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, textureWidth, (int) Math.pow(2.0, heightLog2 > heightFloor ? heightFloor + 1 : heightFloor), true);
        GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, scaledBitmap, 0);
        // GLUtils.texImage2D has copied the pixels into GL, so both bitmaps can be recycled
        // straight away.
        bitmap.recycle();
        scaledBitmap.recycle();
        textTextureId = textureIds[0];
        return textureIds[0];
    }

    /**
     * Plays the sound at full volume on both channels, priority 1, no repeat (loop 0) and normal
     * rate 1.0. While soundMuted is true it returns without doing anything.
     */
    public static void playSound(int index) {
        if (!soundMuted) {
            soundPool.play(soundIds.get(index).intValue(), 1.0F, 1.0F, 1, 0, 1.0F);
        }
    }

    // Loads the deck background and the card back into backgroundTextures[0] and [1]
    public static void loadBackgroundTextures(Context context) {
        // The file name is built from deckName, so deckName must be set before this call.
        String backgroundPath = "images/backgrounds/" + deckName + "-back.png";
        // One try block covers both images. An IOException on the background also skips the card
        // back, and the exception is swallowed, so the array slots keep whatever they held before.
        try {
            InputStream stream = context.getAssets().open(backgroundPath);
            int available = stream.available();
            byte[] data = new byte[available];
            stream.read(data, 0, available);
            stream.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            // A name containing ".png" is decoded as ARGB_8888 to keep transparency; anything else
            // is decoded as RGB_565. This path always contains ".png", so the background always
            // takes the ARGB_8888 branch.
            options.inPreferredConfig = backgroundPath.indexOf(".png") > 0 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, available, options);
            // The id goes into slot 0 of backgroundTextures. The bind and parameter calls that
            // follow apply to that texture only.
            GLES11.glGenTextures(1, backgroundTextures, 0);
            GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, backgroundTextures[0]);
            GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
            GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
            GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
            InputStream cardBackStream = context.getAssets().open("images/other/cardback.jpg");
            int cardBackAvailable = cardBackStream.available();
            byte[] cardBackData = new byte[cardBackAvailable];
            cardBackStream.read(cardBackData, 0, cardBackAvailable);
            cardBackStream.close();
            BitmapFactory.Options cardBackOptions = new BitmapFactory.Options();
            cardBackOptions.inDither = false;
            // The card back is a .jpg, so this picks RGB_565, which uses two bytes per pixel
            // against four for ARGB_8888.
            cardBackOptions.inPreferredConfig = "images/other/cardback.jpg".indexOf(".png") > 0 ? Bitmap.Config.ARGB_8888
                    : Bitmap.Config.RGB_565;
            Bitmap cardBackBitmap = BitmapFactory.decodeByteArray(cardBackData, 0, cardBackAvailable, cardBackOptions);
            // Offset 1 places the card back's id in the second slot, next to the background id
            // from the earlier call.
            GLES11.glGenTextures(1, backgroundTextures, 1);
            GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, backgroundTextures[1]);
            GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
            GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
            GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, cardBackBitmap, 0);
            cardBackBitmap.recycle();
        } catch (IOException e) {}
    }

    // GL x runs from 0 at the left edge, as touch x does once touchOffsetX is taken off
    public static float toScreenX(float x) {
        return x;
    }

    // GL y is 0 at the centre and grows upward; touch y is 0 at the top and grows downward
    public static float toScreenY(float y) {
        // Example with screenHeight 800: GL y 100 gives 300 from the top, and GL y -400 gives 800,
        // the bottom edge. Since h/2 - (h/2 - y) = y, the same function also converts a touch y
        // back to GL y.
        return screenHeight / 2.0F - y;
    }

    public static float identity(float y) {
        return y;
    }

    /**
     * Loads images/other/tableforzoom.png into zoomTexture[0]. The name contains ".png", so it
     * decodes as ARGB_8888. An IOException is swallowed and leaves zoomTexture[0] as it was.
     */
    public static void loadZoomTexture(Context context) {
        try {
            InputStream stream = context.getAssets().open("images/other/tableforzoom.png");
            int available = stream.available();
            byte[] data = new byte[available];
            stream.read(data, 0, available);
            stream.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPreferredConfig = "images/other/tableforzoom.png".indexOf(".png") > 0 ? Bitmap.Config.ARGB_8888
                    : Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, available, options);
            // Like the other loaders, it needs a current GL context and an allocated zoomTexture
            // array.
            GLES11.glGenTextures(1, zoomTexture, 0);
            GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, zoomTexture[0]);
            GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
            GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
            GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
        } catch (IOException e) {}
    }

    /**
     * Cache entry in fontCache pairing the bare font name, without folder or ".ttf", with the
     * Typeface loaded for it. createTextTexture compares only the name, so two calls differing in
     * case make two entries.
     */
    static final class FontEntry {
        String name;
        Typeface typeface;
    }

    /**
     * Button identifiers. BUTTON_1 to BUTTON_14, with their B and C variants, follow the same 22
     * spread ids in the same order as spreadIds, so reordering constants or spreads means keeping
     * the two lists aligned.
     */
    enum ButtonId {
        BUTTON_OM,
        BUTTON_SAVE,
        BUTTON_SOUND,
        BUTTON_EMAIL,
        BUTTON_GOBACK,
        BUTTON_GOFORWARD1,
        BUTTON_GOFORWARD2,
        BUTTON_GOFORWARD3,
        BUTTON_GOFORWARD4,
        BUTTON_FLIP,
        BUTTON_INFO,
        BUTTON_RETURN,
        BUTTON_SHUFFLE,
        BUTTON_WEBLINK,
        BUTTON_INTROONOFF,
        BUTTON_GOTORREADING,
        BUTTON_INTROFORWARD,
        BUTTON_ZOOM,
        BUTTON_BEGIN,
        BUTTON_BROWSE,
        BUTTON_LOADAREADING,
        BUTTON_MOREINFO,
        BUTTON_1,
        BUTTON_2,
        BUTTON_3,
        BUTTON_3B,
        BUTTON_4,
        BUTTON_4B,
        BUTTON_4C,
        BUTTON_5,
        BUTTON_5B,
        BUTTON_5C,
        BUTTON_6,
        BUTTON_6B,
        BUTTON_7,
        BUTTON_7B,
        BUTTON_8,
        BUTTON_9,
        BUTTON_10,
        BUTTON_11,
        BUTTON_12,
        BUTTON_12B,
        BUTTON_13,
        BUTTON_14,
        BUTTON_6100,
        BUTTON_6200,
        BUTTON_6300,
        BUTTON_6400,
        BUTTON_6500,
        BUTTON_6600,
        BUTTON_6700,
        BUTTON_6800,
        BUTTON_6900,
        BUTTON_7000,
        BUTTON_7100,
        BUTTON_CANCELSAVE,
        BUTTON_DONESAVE,
        BUTTON_CANCELEMAIL,
        BUTTON_SENDEMAIL,
        BUTTON_CONTENTPICKER0,
        BUTTON_CONTENTPICKER1
    }
}
