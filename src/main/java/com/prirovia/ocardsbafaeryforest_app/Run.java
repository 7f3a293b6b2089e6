/*
 * Runs the app's one screen. On creation it reads a CSV config into a settings map, resets the
 * static AppState fields shared with the common library, restores the saved sound and intro
 * preferences, and sets up a full-screen portrait window. Once the first layout pass has given
 * views real sizes, a one-shot listener picks the tall or 4:3 GL surface by aspect ratio and
 * attaches a ReadingScreen renderer. The same listener sizes the email fields, builds the readings
 * list, loads sounds and prepares the return button image. After that, touches go to the renderer,
 * pause and resume are passed to the GL view, and a contact picked under request code 1001 fills
 * the email fields chosen by AppState.emailTarget.
 */
package com.prirovia.ocardsbafaeryforest_app;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prirovia.ocardscommon.AlertController;
import com.prirovia.ocardscommon.AppState;
import com.prirovia.ocardscommon.CardCarousel;
import com.prirovia.ocardscommon.ReadingScreen;
import com.prirovia.ocardscommon.CardTag;
import com.prirovia.ocardscommon.ReadingsAdapter;
import com.prirovia.ocardscommon.ConfigLoader;
import com.prirovia.ocardscommon.EnterKeyListener;
import com.prirovia.ocardscommon.MainActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Its fields are only assigned inside the layout listener in onCreate, so glView and renderer stay
 * null until the first layout pass has run.
 */
public class Run extends MainActivity {
    private GLSurfaceView glView;
    /**
     * True only when the layout's height divided by its width is above 1.49; otherwise it keeps
     * its default of false and the 4:3 views are used.
     */
    boolean useTallLayout;
    /**
     * GL view height divided by 900, kept so the email text size can be derived from it.
     */
    float scale;
    private ReadingScreen renderer;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result, such as the user backing out of the contact picker, returns early and
        // leaves every email field as it was.
        if(resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1001) {
            Cursor cursor = null;
            String email = "";
            String name = "";
            try {
                Uri result = data.getData();

                // The last path segment of the returned contact URI is taken as the contact id and
                // matched against Email.CONTACT_ID.
                String id = result.getLastPathSegment();
                cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Email.DATA}, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
                        new String[]{id}, null);
                int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                // Only the first row returned is read, so a contact with several addresses gives
                // just one; with no rows, email and name stay empty strings.
                if (cursor.moveToFirst())
                    email = cursor.getString(emailIdx);
                int nameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
                if (cursor.moveToFirst()) {
                    name = cursor.getString(nameIdx);
                }
            } catch (Exception e) {
            } finally {
                // The finally block fills the fields even when the lookup throws, using whatever
                // was read before the failure. Target 0 sets both sender name and sender address,
                // target 1 sets only the recipient address, and any other value changes nothing.
                if(cursor != null) cursor.close();
                if(AppState.emailTarget == 0) {
                    AppState.emailFieldFromName.setText(name);
                    AppState.emailFieldFromAddress.setText(email);
                }
                else if(AppState.emailTarget == 1) {
                    AppState.emailFieldToAddress.setText(email);
                }
            }
        }
    }

    public void onBackPressed() {
        // Back never leaves at once. The dialog cannot be cancelled, so it only closes through
        // Yes, which finishes the activity, or No, which does nothing.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Exit the Application?");
        alertDialog.setCancelable(false);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Run.this.finish();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
        // set the font size of the buttons
        Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because the renderer, the list view and the container created later all take
        // their context from AppState.context.
        AppState.context = this;

        // read config file
        final ArrayList<ArrayList<String>> config = ConfigLoader.readCsvAsset("config/config.csv");
        final HashMap<String, String> settings = new HashMap<>();
        // Rows with exactly one field are skipped. Other rows map their lowercased first field to
        // their second field, and any further fields are ignored. A repeated key keeps the last
        // row's value.
        for (ArrayList<String> item : config) {
            if (item.size() != 1) {
                settings.put(item.get(0).toLowerCase(), item.get(1));
            }
        }
        ConfigLoader.applySettings(settings);

        // Both alert flags are reset before a new controller is created and start() is called on
        // it.
        AlertController.alertReady = false;
        AlertController.cancelled = false;
        AppState.alertController = new AlertController();
        AppState.alertController.start();
        AppState.cardCarousel = new CardCarousel();
        AppState.cardTexture = new int[1];
        AppState.backgroundTextures = new int[2];
        AppState.zoomTexture = new int[2];
        AppState.random = new Random();
        AppState.bookmarkList = new ArrayList<>();
        AppState.licenseFlag = false;
        if (AppState.licenseCode == "-1")
            System.exit(0);
        // The key gets "01" and then the license code appended; for example, a key "K" with code
        // "07" becomes "K0107".
        AppState.appKey = AppState.appKey.concat("01");
        AppState.appKey = AppState.appKey.concat(AppState.licenseCode);
        AppState.memoryClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        SharedPreferences prefs = getSharedPreferences("AppData", MODE_PRIVATE);
        // Missing preferences default to sound on and intro shown.
        AppState.soundMuted = prefs.getBoolean(AppState.audioMuteKey, false);
        AppState.introOn = prefs.getBoolean(AppState.introOnOffKey, true);
        // The generator is seeded with the current time, so each launch gets a different sequence.
        AppState.random.setSeed(System.currentTimeMillis());
        // The license check runs only for codes "01" and "07", and a toast announces it first.
        if (AppState.licenseCode.equals("01") || AppState.licenseCode.equals("07")) {
            Toast.makeText(this, "Checking Application License", Toast.LENGTH_SHORT).show();
            this.checkLicense();
        }
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Window features must be requested before setContentView, which is why this comes ahead
        // of the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // show no title bar on top of the application
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // set to full screen

        AppState.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The metrics are captured here, but only ydpi is read, later, inside the layout listener.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        setContentView(R.layout.main);
        final ConstraintLayout mainLayout = findViewById(R.id.mainLayout);
        AppState.progressBar = mainLayout.findViewById(R.id.progress);
        // Runs after layout so view sizes are known. It removes itself at the end, or on an image
        // failure, so it runs once.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final GLSurfaceView glViewTall = Run.this.findViewById(R.id.surfaceView15);
                final GLSurfaceView glView4x3 = Run.this.findViewById(R.id.surfaceView43);

                // For example, a 1080 x 1920 layout gives 1.78 and picks the tall surface, while
                // 1536 x 2048 gives 1.33 and picks 4:3. The surface not chosen is set GONE.
                float ratio = (float) mainLayout.getHeight() / mainLayout.getWidth();
                if (ratio > 1.49f) {
                    Run.this.glView = glViewTall;
                    glView4x3.setVisibility(View.GONE);
                    useTallLayout = true;
                } else {
                    Run.this.glView = glView4x3;
                    glViewTall.setVisibility(View.GONE);
                }
                // The GL view may be smaller than the screen. The touch offsets are half the spare
                // space on each axis, so screen touches can be moved into GL-view coordinates.
                AppState.baseWidth = Run.this.glView.getWidth();
                AppState.baseHeight = Run.this.glView.getHeight();
                AppState.cardAspect = 1.5f;
                AppState.screenHeight = mainLayout.getHeight();
                AppState.screenWidth = mainLayout.getWidth();
                // For example, a 1080-wide screen with a 900-wide GL view gives a horizontal
                // offset of 90.
                AppState.touchOffsetX = (AppState.screenWidth - AppState.baseWidth) / 2.0f;
                AppState.touchOffsetY = (AppState.screenHeight - AppState.baseHeight) / 2;
                Run.this.renderer = new ReadingScreen(AppState.context);
                AppState.currentMenu = renderer;
                // setRenderer may be called only once per GLSurfaceView. Removing the listener at
                // the end keeps this from running again.
                Run.this.glView.setRenderer(Run.this.renderer);

                // Scale factors relative to a 600 x 900 card, which matches cardAspect 1.5; a
                // 1200 x 1800 card gives rw = 2 and scale = 2, and then textSize = 60 px.
                float rw = AppState.baseWidth / 600f;
                Run.this.scale = AppState.baseHeight / 900f;
                ConfigLoader.applyLayoutSettings(settings, rw, scale);

                // set the text offset value
                AppState.ydpi = metrics.ydpi;
                // Spacing grows with vertical density; at 400 dpi it is 23.68 px. Text width is a
                // quarter of the GL view width.
                AppState.textSpacing = AppState.ydpi * 0.0592f;
                AppState.textWidth = AppState.baseWidth * 0.25f;

                // setup for email
                int textSize = (int) (30f * scale);
                ConstraintLayout emailLayoutTall = Run.this.findViewById(R.id.text15);
                ConstraintLayout emailLayout4x3 = Run.this.findViewById(R.id.text43);
                ConstraintLayout constraintLayout;
                // Both layouts hold the same five fields. The set not in use is hidden so only one
                // set can ever appear.
                if (useTallLayout) {
                    constraintLayout = Run.this.findViewById(R.id.text15);
                    emailLayout4x3.findViewById(R.id.saveText).setVisibility(View.GONE);
                    emailLayout4x3.findViewById(R.id.fromName).setVisibility(View.GONE);
                    emailLayout4x3.findViewById(R.id.fromEmail).setVisibility(View.GONE);
                    emailLayout4x3.findViewById(R.id.toEmail).setVisibility(View.GONE);
                    emailLayout4x3.findViewById(R.id.emailMessage).setVisibility(View.GONE);
                } else {
                    constraintLayout = Run.this.findViewById(R.id.text43);
                    emailLayoutTall.findViewById(R.id.saveText).setVisibility(View.GONE);
                    emailLayoutTall.findViewById(R.id.fromName).setVisibility(View.GONE);
                    emailLayoutTall.findViewById(R.id.fromEmail).setVisibility(View.GONE);
                    emailLayoutTall.findViewById(R.id.toEmail).setVisibility(View.GONE);
                    emailLayoutTall.findViewById(R.id.emailMessage).setVisibility(View.GONE);
                }

                // All five fields start GONE after their text size is set.
                AppState.saveText = constraintLayout.findViewById(R.id.saveText);
                AppState.saveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                AppState.saveText.setVisibility(View.GONE);

                AppState.emailFieldFromName = constraintLayout.findViewById(R.id.fromName);
                AppState.emailFieldFromName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                AppState.emailFieldFromName.setVisibility(View.GONE);

                AppState.emailFieldFromAddress = constraintLayout.findViewById(R.id.fromEmail);
                AppState.emailFieldFromAddress.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                AppState.emailFieldFromAddress.setVisibility(View.GONE);

                AppState.emailFieldToAddress = constraintLayout.findViewById(R.id.toEmail);
                AppState.emailFieldToAddress.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                AppState.emailFieldToAddress.setVisibility(View.GONE);

                AppState.emailFieldBody = constraintLayout.findViewById(R.id.emailMessage);
                AppState.emailFieldBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                AppState.emailFieldBody.setVisibility(View.GONE);

                // The adapter starts with an empty list of card tags.
                ArrayList<CardTag> cardTags = new ArrayList<>();


                AppState.listView = new ListView(AppState.context);
                AppState.listView.setCacheColorHint(0);
                RelativeLayout container = new RelativeLayout(AppState.context);
                container.addView(AppState.listView);
                container.setGravity(Gravity.FILL);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // One LayoutParams object is passed both to the container and, later, to the list
                // view. The margins are filled in after addContentView and reach the list view
                // through setLayoutParams.
                Run.this.addContentView(container, layoutParams);
                layoutParams.leftMargin = AppState.listViewLeftMargin;
                layoutParams.topMargin = AppState.listViewTopMargin;
                layoutParams.bottomMargin = AppState.listViewBottomMargin;
                layoutParams.rightMargin = AppState.listViewRightMargin;

                AppState.listView.setLayoutParams(layoutParams);

                AppState.listView.setDividerHeight(0);
                AppState.readingsAdapter = new ReadingsAdapter(AppState.context, cardTags);
                AppState.listView.setAdapter(AppState.readingsAdapter);

                AppState.listView.setVisibility(View.INVISIBLE);
                // Sounds are loaded only while the static id list is empty, so running this again
                // does not add duplicates. Ids are stored in load order: shuffle, cardpick2,
                // sendmail.
                if (AppState.soundIds.size() == 0) {
                    int i = AppState.soundPool.load(AppState.context, R.raw.shuffle, 1);
                    AppState.soundIds.add(i);
                    i = AppState.soundPool.load(AppState.context, R.raw.cardpick2, 1);
                    AppState.soundIds.add(i);
                    i = AppState.soundPool.load(AppState.context, R.raw.sendmail, 2);
                    AppState.soundIds.add(i);
                }
                // load the android id
                AppState.androidId = Settings.Secure.getString(Run.this.getContentResolver(), Settings.Secure.ANDROID_ID);

                // add enter listener
                AppState.saveText.setOnKeyListener(new EnterKeyListener(renderer));
                AppState.webView = mainLayout.findViewById(R.id.webView);
                AppState.webView.setVisibility(View.GONE);

                AppState.imageView = mainLayout.findViewById(R.id.webReturn);
                // The button's side is 10% of the screen width, and the margin is 15 dp converted
                // to pixels.
                int imageLength = (int) (AppState.screenWidth * 0.1f);
                int margin = (int) (15 * Resources.getSystem().getDisplayMetrics().density);
                AppState.cardRect = new RectF();
                // The rectangle sits at the bottom-right corner in GL-view coordinates, so the
                // touch offsets are subtracted. For example, a height of 1920, a margin of 45 and
                // an offset of 60 give a bottom of 1815, and a side of 108 gives a top of 1707.
                AppState.cardRect.bottom = AppState.screenHeight - margin - AppState.touchOffsetY;
                AppState.cardRect.top = AppState.cardRect.bottom - imageLength;
                AppState.cardRect.right = AppState.screenWidth - margin - AppState.touchOffsetX;
                AppState.cardRect.left = AppState.cardRect.right - imageLength;

                Bitmap bitmap = null;
                int scaledWidth = imageLength;
                int scaledHeight = imageLength;
                try {

                    InputStream assetStream = Run.this.getAssets().open("images/other/btnreturn.png");
                    // available() is taken as the full file length, and the asset is read in a
                    // single call.
                    int dimension = assetStream.available();
                    byte[] textureByte = new byte[dimension];
                    assetStream.read(textureByte, 0, dimension);
                    assetStream.close();
                    // decode the opened image into a bitmap
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inDither = false;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    bitmap = BitmapFactory.decodeByteArray(textureByte, 0, textureByte.length, options);

                    int width = bitmap.getWidth();
                    // The button is scaled by rw and then to 60%; a 100-pixel-wide image with rw
                    // 1.5 becomes 90 pixels wide.
                    scaledWidth = (int) ((width * rw) * .6);
                    int height = bitmap.getHeight();
                    scaledHeight = (int) ((height * rw) * .6);

                } catch (Exception e) {
                    // If the image fails to load, the listener is removed and the remaining setup
                    // is skipped. The image view is then left without a bitmap and with its
                    // visibility unchanged.
                    mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }
                try {
                    Bitmap resized = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                    // The decoded original is recycled once the scaled copy exists, and only the
                    // copy is kept.
                    bitmap.recycle();
                    AppState.imageView.setImageBitmap(resized);
                } catch (Exception e) {
                    mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }
                // The return button starts invisible, and the listener then removes itself so that
                // all of this runs once.
                AppState.imageView.setVisibility(View.INVISIBLE);
                mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    // If the activity is paused, stop drawing.
    @Override
    protected void onPause() {
        super.onPause();
        // The flag lets onResume tell a return from pause apart from the first start.
        AppState.paused = true;
        if (glView != null) {
            glView.onPause();
        }
    }

    // If the activity is running, show progress bar and update the glSurface view.
    @Override
    protected void onResume() {
        super.onResume();
        if (AppState.paused) {
            AppState.resumedFromPause = true;
        }
        // The progress bar is shown and busy is cleared on every resume, including the first one.
        // The paused flag is not reset here.
        AppState.progressBar.setVisibility(View.VISIBLE);
        AppState.busy = false;
        if (glView != null) {
            glView.onResume();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Every touch goes to the renderer, and its return value decides whether the event counts
        // as consumed.
        return renderer.handleTouch(e);
    }
}
