/*
 * Shows the saved readings as rows in a list, with a scaled table image, a three-line title and a
 * delete icon on each row. The constructor loads a bold typeface through the shared
 * AppState.fontCache and scales one bitmap for each enabled reading type, writing the row and icon
 * sizes into AppState. setReadings parses a delimited string into Reading entries, kept in step
 * with one placeholder CardTag per adapter row. Tapping a row's image rebuilds the active card
 * items on AppState.currentMenu and starts a fade on the list view. Tapping the delete icon asks
 * for confirmation, rebuilds both lists without that row and saves the remaining string under the
 * "Readings" key.
 */
package com.prirovia.ocardscommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirovia.ocardsbafaeryforest_app.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

    /**
     * The adapter's items are placeholders that only set the row count; the data for each row is
     * the Reading at the same index in readings. The adapter's items and readings must stay the
     * same length and order, because getView and both click listeners find a reading by row
     * position.
     */
    public final class ReadingsAdapter extends ArrayAdapter<CardTag> {
        
    	/**
    	 * Same list object handed to the ArrayAdapter constructor and stored here as well.
    	 */
    	ArrayList<CardTag> rowItems;
    	Context context;
    	/**
    	 * The row layout inflated in getView; it is the same resource id passed to the superclass.
    	 */
    	int rowLayout = R.layout.listview_item_row;
    	
    	/**
    	 * Each new adapter runs loadAssets, so creating one rescales every enabled bitmap and
    	 * overwrites AppState.rowWidth, AppState.rowHeight and AppState.deleteIconSize.
    	 */
    	public ReadingsAdapter(Context context, ArrayList<CardTag> rowItems) {
			super(context, R.layout.listview_item_row, rowItems);

    		// context must be stored before loadAssets runs, because loading opens assets through
    		// it. getView later casts it to Activity, so an Activity context is expected.
    		this.context = context;
    		this.rowItems = rowItems;
    		
    		loadAssets();
    	}
    	
    	/**
    	 * typeface stays null if the font cannot be created, and getView then leaves the row text
    	 * in the default face. Each pageN bitmap is filled only when its matching
    	 * AppState.readingNEnabled flag is set, and is null otherwise.
    	 */
    	Typeface typeface;
    	Bitmap page1, page2, page3, page3b, page4, page4b, page4c, page5, page5b, page5c;
    	Bitmap page6, page6b, page7, page7b, page8, page9, page10, page11, page12, page12b;
    	Bitmap page13, page14;
    	Bitmap deleteIcon;
    	/**
    	 * Left margin of the row title in pixels, set at the end of loadAssets and applied in
    	 * getView.
    	 */
    	int textOffset;
    	/**
    	 * Loads the typeface, then decodes and scales the table image for each enabled reading
    	 * type to the row width, then loads and scales the delete icon. All row images share one
    	 * height, taken from the first enabled image. The order of the blocks matters: it decides
    	 * which image sets the height and which one becomes lastPage.
    	 */
    	private void loadAssets() {
            String fontPath = "fonts/" + "lora_bold" + ".ttf";
    		
    		// search for the loaded font in the cache
    		boolean found = false;
    		// k is declared outside the loop so that, after the break, it still points at the
    		// matching cache entry used in the else branch.
    		int k;
    		for (k = 0; k < AppState.fontCache.size(); k++) {
    			if ("lora_bold".equals(AppState.fontCache.get(k).name)) {
    				found = true;
    				break;
    			}
    		}
    		// On a cache miss the font is created from assets and added to the shared cache, so
    		// later adapters reuse the same Typeface instead of loading it again.
    		if (found == false) {
    			AppState.FontEntry fe;
    			AssetManager am = context.getAssets();
    			try {
    				typeface = Typeface.createFromAsset(am, fontPath);
    				fe = new AppState.FontEntry();
    				fe.name = "lora_bold";
    				fe.typeface = typeface;
    				AppState.fontCache.add(fe);
    			}

    			// if the font failed to load, the rows keep the default typeface
    			catch (Exception e) {
    			}
    		} else
    			typeface = AppState.fontCache.get(k).typeface;

    		// width of a list row
    		AppState.rowWidth = AppState.screenWidth - AppState.listViewLeftMargin - AppState.listViewRightMargin - 1;
    		// Ends as the last scaled image decoded, in block order, and is used only to size
    		// textOffset.
    		Bitmap lastPage = null;

    		try {
    			InputStream ims = null;
    			byte[] buffer;
    			int size;
    			Bitmap decoded = null;
    			int newheight = 0;
    			// The Options object is created only in the first block. Later decodes reuse it,
    			// or pass null and use default decoding when that block is skipped.
    			BitmapFactory.Options dLzoptions = null;
    			
    			// Each block reads the whole asset into a byte array sized by available(), decodes
    			// it, scales it to the full row width, then recycles the full-size decode so that
    			// only the scaled copy stays in memory.
    			if (AppState.reading1Enabled) {
    				ims = context.getAssets().open("images/other/table_normal_reading_1.png");
    				size = ims.available();
    				buffer = new byte[size];
    				ims.read(buffer, 0, size);
    				ims.close();
    				dLzoptions = new BitmapFactory.Options();
    				dLzoptions.inDither = false;
    				dLzoptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
    				decoded = BitmapFactory.decodeByteArray(buffer, 0, size, dLzoptions);
    				// The height keeps the image's aspect ratio at row width and is then cut to
    				// three quarters. Example: rowWidth 1000, image 800 by 400 gives 400 * 1000 /
    				// 800 = 500, then 500 * 0.75 = 375, so every row image becomes 1000 by 375.
    				newheight = (int)(decoded.getHeight() * AppState.rowWidth / decoded.getWidth());
    				newheight = (int)((float)newheight * 0.75f);
    				AppState.rowHeight = newheight;
    				page1 = Bitmap.createScaledBitmap(decoded, (int)AppState.rowWidth, newheight, true);
    				lastPage = page1; decoded.recycle();
    			}
    			if (AppState.reading2Enabled) {
    				ims = context.getAssets().open("images/other/table_normal_reading_2.png");
    				size = ims.available();
    				buffer = new byte[size];
    				ims.read(buffer, 0, size);
    				ims.close();
    				decoded = BitmapFactory.decodeByteArray(buffer, 0, size, dLzoptions);
    				// newheight is still 0 only when no earlier block ran, so the first enabled
    				// image alone sets the shared height and AppState.rowHeight. Later images are
    				// stretched to that same height, whatever their own aspect ratio.
    				if (newheight == 0) {
    					newheight = (int)(decoded.getHeight() * AppState.rowWidth / decoded.getWidth());
    					newheight = (int)((float)newheight * 0.75f);
    					AppState.rowHeight = newheight;
    				}
    				page2 = Bitmap.createScaledBitmap(decoded, (int)AppState.rowWidth, newheight, true);
    				// Each enabled block overwrites lastPage; since every page has width rowWidth,
    				// textOffset comes out the same whichever page ends up here.
    				lastPage = page2;
    				decoded.recycle();
    			}
    			
    			if (AppState.reading3Enabled) {
    				ims = context.getAssets().open("images/other/table_normal_reading_3.png");
    				size = ims.available();
    				buffer = new byte[size];
    				ims.read(buffer, 0, size);
    				ims.close();
    				decoded = BitmapFactory.decodeByteArray(buffer, 0, size, dLzoptions);
    				if (newheight == 0) {
    					newheight = (int)(decoded.getHeight() * AppState.rowWidth / decoded.getWidth());
    					newheight = (int)((float)newheight * 0.75f);
    					AppState.rowHeight = newheight;
    				}
    				page3 = Bitmap.createScaledBitmap(decoded, (int)AppState.rowWidth, newheight, true);
    				lastPage = page3;
    				decoded.recycle();
    			}

    			if (AppState.reading3bEnabled) {
    				ims = context.getAssets().open("images/other/table_normal_reading_3b.png");
    				size = ims.available();
    				buffer = new byte[size];
    				ims.read(buffer, 0, size);
    				ims.close();
    				decoded = BitmapFactory.decodeByteArray(buffer, 0, size, dLzoptions);
    				if (newheight == 0) {
    					newheight = (int)(decoded.getHeight() * AppState.rowWidth / decoded.getWidth());
    					newheight = (int)((float)newheight * 0.75f);
    					AppState.rowHeight = newheight;
    				}
    				page3b = Bitmap.createScaledBitmap(decoded, (int)AppState.rowWidth, newheight, true);
    				lastPage = page3b;
    				decoded.recycle();
    			}
    			
    			if (AppState.reading4Enabled) {
    				ims = context.getAssets().open("images/other/table_normal_reading_4.png");
    				size = ims.available();
    				buffer = new byte[size];
    				ims.read(buffer, 0, size);
    				ims.close();
    				decoded = BitmapFactory.decodeByteArray(buffer, 0, size, dLzoptions);
    				if (newheight == 0) {
    					newheight = (int)(decoded.getHeight() * AppState.rowWidth / decoded.getWidth());
    					newheight = (int)((float)newheight * 0.75f);
    					AppState.rowHeight = newheight;
    				}
    				page4 = Bitmap.createScaledBitmap(decoded, (int)AppState.rowWidth, newheight, true);
    				lastPage = page4;
    				decoded.recycle();
    			}
    			
    			if (AppState.reading4bEnabled) {
    				ims = context.getAssets().open("images/other/table_normal_reading_4b.png");
    				size = ims.available();
    				buffer = new byte[size];
    				ims.read(buffer, 0, size);
    				ims.close();
    				decoded = BitmapFactory.decodeByteArray(buffer, 0, size, dLzoptions);
    				if (newheight == 0) {
    					newheight = (int)(decoded.getHeight() * AppState.rowWidth / decoded.getWidth());
    					newheight = (int)((float)newheight * 0.75f);
    					AppState.rowHeight = newheight;
    				}
    				page4b = Bitmap.createScaledBitmap(decoded, (int)AppState.rowWidth, newheight, true);
    				lastPage = page4b;
    				decoded.recycle();
    			}
    			
    			if (AppState.reading4cEnabled) {
    				ims = context.getAssets().open("images/other/table_normal_reading_4c.png");
    				size = ims.available();
    				buffer = new byte[size];
    				ims.read(buffer, 0, size);
    				ims.close();
    				decoded = BitmapFactory.decodeByteArray(buffer, 0, size, dLzoptions);
    				if (newheight == 0) {
    					newheight = (int)(decoded.getHeight() * AppState.rowWidth / decoded.getWidth());
    					newheight = (int)((float)newheight * 0.75f);
    					AppState.rowHeight = newheight;
    				}
    				page4c = Bitmap.createScaledBitmap(decoded, (int)AppState.rowWidth, newheight, true);
    				lastPage = page4c;
    				decoded.recycle();
    			}
    			
    			if (AppState.reading5Enabled) {
    				ims = context.getAssets().open("images/other/table_normal_reading_5.png");
    				size = ims.available();
    				buffer = new byte[size];
    				ims.read(buffer, 0, size);
    				ims.close();
    				decoded = BitmapFactory.decodeByteArray(buffer, 0, size, dLzoptions);
    				if (newheight == 0) {
    					newheight = (int)(decoded.getHeight() * AppState.rowWidth / decoded.getWidth());
    					newheight = (int)((float)newheight * 0.75f);
    					AppState.rowHeight = newheight;
    				}
    				page5 = Bitmap.createScaledBitmap(decoded, (int)AppState.rowWidth, newheight, true);
    				lastPage = page5;
    				decoded.recycle();
    			}

    			if (AppState.reading5bEnabled) {
    				ims = context.getAssets().open("images/other/table_normal_reading_5b.png");
    				size = ims.available();
    				buffer = new byte[size];
    				ims.read(buffer, 0, size);
    				ims.close();
    				decoded = BitmapFactory.decodeByteArray(buffer, 0, size, dLzoptions);
    				if (newheight == 0) {
    					newheight = (int)(decoded.getHeight() * AppState.rowWidth / decoded.getWidth());
    					newheight = (int)((float)newheight * 0.75f);
    					AppState.rowHeight = newheight;
    				}
    				page5b = Bitmap.createScaledBitmap(decoded, (int)AppState.rowWidth, newheight, true);
    				lastPage = page5b;
    				decoded.recycle();
    			}
    			
    			if (AppState.reading5cEnabled) {
    				ims = context.getAssets().open("images/other/table_normal_reading_5c.png");
    				size = ims.available();
    				buffer = new byte[size];
    				ims.read(buffer, 0, size);
    				ims.close();
    				decoded = BitmapFactory.decodeByteArray(buffer, 0, size, dLzoptions);
    				if (newheight == 0) {
    					newheight = (int)(decoded.getHeight() * AppState.rowWidth / decoded.getWidth());
    					newheight = (int)((float)newheight * 0.75f);
    					AppState.rowHeight = newheight;
    				}
    				page5c = Bitmap.createScaledBitmap(decoded, (int)AppState.rowWidth, newheight, true);
    				lastPage = page5c;
    				decoded.recycle();
    			}
    			
    			if (AppState.reading6Enabled) {
    				ims = context.getAssets().open("images/other/table_normal_reading_6.png");
    				size = ims.available();
    				buffer = new byte[size];
    				ims.read(buffer, 0, size);
    				ims.close();
    				decoded = BitmapFactory.decodeByteArray(buffer, 0, size, dLzoptions);
    				if (newheight == 0) {
    					newheight = (int)(decoded.getHeight() * AppState.rowWidth / decoded.getWidth());
    					newheight = (int)((float)newheight * 0.75f);
    					AppState.rowHeight = newheight;
    				}
    				page6 = Bitmap.createScaledBitmap(decoded, (int)AppState.rowWidth, newheight, true);
    				lastPage = page6;
    				decoded.recycle();
    			}

    			if (AppState.reading6bEnabled) {
    				ims = context.getAssets().open("images/other/table_normal_reading_6b.png");
    				size = ims.available();
    				buffer = new byte[size];
    				ims.read(buffer, 0, size);
    				ims.close();
    				decoded = BitmapFactory.decodeByteArray(buffer, 0, size, dLzoptions);
    				if (newheight == 0) {
    					newheight = (int)(decoded.getHeight() * AppState.rowWidth / decoded.getWidth());
    					newheight = (int)((float)newheight * 0.75f);
    					AppState.rowHeight = newheight;
    				}
    				page6b = Bitmap.createScaledBitmap(decoded, (int)AppState.rowWidth, newheight, true);
    				lastPage = page6b;
    				decoded.recycle();
    			}
    			
    			if (AppState.reading7Enabled) {
    				ims = context.getAssets().open("images/other/table_normal_reading_7.png");
    				size = ims.available();
    				buffer = new byte[size];
    				ims.read(buffer, 0, size);
    				ims.close();
    				decoded = BitmapFactory.decodeByteArray(buffer, 0, size, dLzoptions);
    				if (newheight == 0) {
    					newheight = (int)(decoded.getHeight() * AppState.rowWidth / decoded.getWidth());
    					newheight = (int)((float)newheight * 0.75f);
    					AppState.rowHeight = newheight;
    				}
    				page7 = Bitmap.createScaledBitmap(decoded, (int)AppState.rowWidth, newheight, true);
    				lastPage = page7;
    				decoded.recycle();
    			}

    			if (AppState.reading7bEnabled) {
    				ims = context.getAssets().open("images/other/table_normal_reading_7b.png");
    				size = ims.available();
    				buffer = new byte[size];
    				ims.read(buffer, 0, size);
    				ims.close();
    				decoded = BitmapFactory.decodeByteArray(buffer, 0, size, dLzoptions);
    				if (newheight == 0) {
    					newheight = (int)(decoded.getHeight() * AppState.rowWidth / decoded.getWidth());
    					newheight = (int)((float)newheight * 0.75f);
    					AppState.rowHeight = newheight;
    				}
    				page7b = Bitmap.createScaledBitmap(decoded, (int)AppState.rowWidth, newheight, true);
    				lastPage = page7b;
    				decoded.recycle();
    			}
    			
    			if (AppState.reading8Enabled) {
    				ims = context.getAssets().open("images/other/table_normal_reading_8.png");
    				size = ims.available();
    				buffer = new byte[size];
    				ims.read(buffer, 0, size);
    				ims.close();
    				decoded = BitmapFactory.decodeByteArray(buffer, 0, size, dLzoptions);
    				if (newheight == 0) {
    					newheight = (int)(decoded.getHeight() * AppState.rowWidth / decoded.getWidth());
    					newheight = (int)((float)newheight * 0.75f);
    					AppState.rowHeight = newheight;
    				}
    				page8 = Bitmap.createScaledBitmap(decoded, (int)AppState.rowWidth, newheight, true);
    				lastPage = page8;
    				decoded.recycle();
    			}

    			if (AppState.reading9Enabled) {
    				ims = context.getAssets().open("images/other/table_normal_reading_9.png");
    				size = ims.available();
    				buffer = new byte[size];
    				ims.read(buffer, 0, size);
    				ims.close();
    				decoded = BitmapFactory.decodeByteArray(buffer, 0, size, dLzoptions);
    				if (newheight == 0) {
    					newheight = (int)(decoded.getHeight() * AppState.rowWidth / decoded.getWidth());
    					newheight = (int)((float)newheight * 0.75f);
    					AppState.rowHeight = newheight;
    				}
    				page9 = Bitmap.createScaledBitmap(decoded, (int)AppState.rowWidth, newheight, true);
    				lastPage = page9;
    				decoded.recycle();
    			}

    			if (AppState.reading10Enabled) {
    				ims = context.getAssets().open("images/other/table_normal_reading_10.png");
    				size = ims.available();
    				buffer = new byte[size];
    				ims.read(buffer, 0, size);
    				ims.close();
    				decoded = BitmapFactory.decodeByteArray(buffer, 0, size, dLzoptions);
    				if (newheight == 0) {
    					newheight = (int)(decoded.getHeight() * AppState.rowWidth / decoded.getWidth());
    					newheight = (int)((float)newheight * 0.75f);
    					AppState.rowHeight = newheight;
    				}
    				page10 = Bitmap.createScaledBitmap(decoded, (int)AppState.rowWidth, newheight, true);
    				lastPage = page10;
    				decoded.recycle();
    			}
    			
    			if (AppState.reading11Enabled) {
    				ims = context.getAssets().open("images/other/table_normal_reading_11.png");
    				size = ims.available();
    				buffer = new byte[size];
    				ims.read(buffer, 0, size);
    				ims.close();
    				decoded = BitmapFactory.decodeByteArray(buffer, 0, size, dLzoptions);
    				if (newheight == 0) {
    					newheight = (int)(decoded.getHeight() * AppState.rowWidth / decoded.getWidth());
    					newheight = (int)((float)newheight * 0.75f);
    					AppState.rowHeight = newheight;
    				}
    				page11 = Bitmap.createScaledBitmap(decoded, (int)AppState.rowWidth, newheight, true);
    				lastPage = page11;
    				decoded.recycle();
    			}

    			if (AppState.reading12Enabled) {
    				ims = context.getAssets().open("images/other/table_normal_reading_12.png");
    				size = ims.available();
    				buffer = new byte[size];
    				ims.read(buffer, 0, size);
    				ims.close();
    				decoded = BitmapFactory.decodeByteArray(buffer, 0, size, dLzoptions);
    				if (newheight == 0) {
    					newheight = (int)(decoded.getHeight() * AppState.rowWidth / decoded.getWidth());
    					newheight = (int)((float)newheight * 0.75f);
    					AppState.rowHeight = newheight;
    				}
    				page12 = Bitmap.createScaledBitmap(decoded, (int)AppState.rowWidth, newheight, true);
    				lastPage = page12;
    				decoded.recycle();
    			}

    			if (AppState.reading12bEnabled) {
    				ims = context.getAssets().open("images/other/table_normal_reading_12b.png");
    				size = ims.available();
    				buffer = new byte[size];
    				ims.read(buffer, 0, size);
    				ims.close();
    				decoded = BitmapFactory.decodeByteArray(buffer, 0, size, dLzoptions);
    				if (newheight == 0) {
    					newheight = (int)(decoded.getHeight() * AppState.rowWidth / decoded.getWidth());
    					newheight = (int)((float)newheight * 0.75f);
    					AppState.rowHeight = newheight;
    				}
    				page12b = Bitmap.createScaledBitmap(decoded, (int)AppState.rowWidth, newheight, true);
    				lastPage = page12b;
    				decoded.recycle();
    			}

    			if (AppState.reading13Enabled) {
    				ims = context.getAssets().open("images/other/table_normal_reading_13.png");
    				size = ims.available();
    				buffer = new byte[size];
    				ims.read(buffer, 0, size);
    				ims.close();
    				decoded = BitmapFactory.decodeByteArray(buffer, 0, size, dLzoptions);
    				if (newheight == 0) {
    					newheight = (int)(decoded.getHeight() * AppState.rowWidth / decoded.getWidth());
    					newheight = (int)((float)newheight * 0.75f);
    					AppState.rowHeight = newheight;
    				}
    				page13 = Bitmap.createScaledBitmap(decoded, (int)AppState.rowWidth, newheight, true);
    				lastPage = page13;
    				decoded.recycle();
    			}
    			
    			if (AppState.reading14Enabled) {
    				ims = context.getAssets().open("images/other/table_normal_reading_14.png");
    				size = ims.available();
    				buffer = new byte[size];
    				ims.read(buffer, 0, size);
    				ims.close();
    				decoded = BitmapFactory.decodeByteArray(buffer, 0, size, dLzoptions);
    				if (newheight == 0) {
    					newheight = (int)(decoded.getHeight() * AppState.rowWidth / decoded.getWidth());
    					newheight = (int)((float)newheight * 0.75f);
    					AppState.rowHeight = newheight;
    				}
    				page14 = Bitmap.createScaledBitmap(decoded, (int)AppState.rowWidth, newheight, true);
    				lastPage = page14;
    				decoded.recycle();
    			}
    			
       			// get input stream for the delete button image
    	  		ims = context.getAssets().open("images/other/delete.png");
    			size = ims.available();
    			buffer = new byte[size];
    			ims.read(buffer, 0, size);
    			ims.close();
    			decoded = BitmapFactory.decodeByteArray(buffer, 0, size, dLzoptions);
    			// The icon side scales with screen width against a fixed divisor. Example: a 60 px
    			// wide asset on a 1200 px screen gives 60 * 1200 / 600 = 120, so the icon is 120
    			// by 120, using its width for both sides.
    			AppState.deleteIconSize = (int)(decoded.getWidth() * AppState.screenWidth / 600.0f);
    			newheight = AppState.deleteIconSize;
    			deleteIcon = (Bitmap)Bitmap.createScaledBitmap(decoded, newheight, newheight, true);
    			decoded.recycle();
    			
    			// The title starts 42% across the row image plus the panel margin. Example: page
    			// width 1000 and margin 20 give 20 + 420 = 440 px.
    			textOffset = (int)AppState.textPanelMargin + (int)(0.420f * lastPage.getWidth());
    		}

    		catch (IOException e) {
    			// An IOException from any asset stops loading at that point. Bitmaps not yet
    			// reached stay null and textOffset stays 0.
    			return;
    		}
    	}
    	
    	/**
    	 * One saved reading parsed from a record. kind picks the row image, the title and the page
    	 * that opens; month is set only for five-field records and is 0 otherwise; ids holds
    	 * signed card ids joined by "!}|$|{!".
    	 */
    	public final class Reading {
    		String name;
    		String detail;
    		int kind;
    		int month;
    		String ids;
    	}
    	
    	/**
    	 * The raw string behind the current rows. The delete handler splits this string again, so
    	 * it must match readings record for record.
    	 */
    	String readingsData;
    	ArrayList<Reading> readings = new ArrayList<Reading>();
        
        /**
         * Parses s into readings and adds one placeholder row per record. Records are split on the
         * regex for the literal "!{$$$}!" and fields on "!{$|$}!", in the order name, detail,
         * kind, optional month, ids. Example: "Ann!{$|$}!Note!{$|$}!16!{$|$}!3!{$|$}!5!}|$|{!-7"
         * has five fields, so month is 3 and ids is "5!}|$|{!-7".
         */
        final void setReadings(String s) {
        	// The split runs before the empty check. On an empty string the method returns before
        	// anything is cleared, so the current rows and readingsData are kept.
        	String[] segments = s.split("!\\{\\$\\$\\$\\}!");
        	
        	// no readings stored - return
        	if (s.equals(""))
        		return;
        	
        	// clear the current entries
        	for (int i = 0; i < readings.size(); i++)
        		readings.set(i, null);
        	// Both lists are emptied together so that their indices keep lining up as records are
        	// added back below.
        	readings.clear();
        	this.clear();
        	
        	String[] items = null;
        	for (int i = 0; i < segments.length; i++) {
        		// A record with fewer than four fields, or a kind or month that is not a number,
        		// throws here. The lists are then left holding only the records before it, and
        		// readingsData is not updated.
        		items = segments[i].split("!\\{\\$\\|\\$\\}!");
        		Reading entry = new Reading();
        		entry.name = items[0];
        		entry.detail = items[1];
        		entry.kind = Integer.valueOf(items[2]);
        		String ids = null;
        		// Five fields means a month is stored. With four fields the fourth is taken as the
        		// ids and month keeps its default of 0.
        		if (items.length == 5) {
        			entry.month = Integer.valueOf(items[3]);
        			ids = items[4];
        		} else {
        			ids = items[3];
        		}
        		entry.ids = ids;
        		// The CardTag is not read by getView; it is added only so that the adapter's count
        		// equals readings.size().
        		CardTag item = new CardTag();
                item.tagText = "Entry";
                item.tagId = Res.DrawableIds.icon;
        		readings.add(entry);
        		this.add(item);
        	}
        	
        	// Stored only after every record parsed, so delete works from the same text that built
        	// the rows.
        	readingsData = s;

        	// Makes the adapter's own add and clear calls refresh the list straight away.
        	this.setNotifyOnChange(true);
        }

        /**
         * Cached on each inflated row view through setTag. position is rewritten on every getView,
         * so when a view is recycled its listeners act on the row it shows now.
         */
        static final class ViewHolder {
            TextView title;
            ImageView icon; int position;
            ImageView deleteButton;
        }
        
        /**
         * Inflates and sets up a row only when no recycled view is given: fonts, sizes, margins,
         * listeners and the delete bitmap. On every call it then fills in the image and text from
         * readings.get(position).
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
                        
            if (convertView == null) {
            	// Casts context to Activity to get its inflater; a context of any other kind would
            	// throw ClassCastException here.
            	LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            	convertView = inflater.inflate(rowLayout, parent, false);
                holder = new ViewHolder();

                holder.icon = (ImageView) convertView.findViewById(Res.ViewIds.imgIcon);
            	
                // One listener instance serves every row. It finds the holder through the tagged
                // parent view, so the icon and delete button must be direct children of the row's
                // root view.
                holder.icon.setOnClickListener(openListener);
                holder.icon.setClickable(true);
                holder.icon.setFocusable(true);
               	
                holder.deleteButton = (ImageView) convertView.findViewById(Res.ViewIds.imgdelete);
                holder.deleteButton.setOnClickListener(deleteListener);
                holder.deleteButton.setClickable(true);
                holder.deleteButton.setFocusable(true);

                holder.title = (TextView) convertView.findViewById(Res.ViewIds.txtTitle);
                holder.title.setTextColor(0xff000000);
               
        		if (typeface != null)
        			holder.title.setTypeface(typeface, 0);
                // Text size in pixels scales with screen width; for example a 1200 px screen gives
                // 24 * 1200 / 600 = 48 px.
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                			24.0f * AppState.screenWidth / 600.0f);
            	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            	lp.leftMargin = 0;
            	lp.topMargin = 0;
            	lp.bottomMargin = 0;
            	lp.rightMargin = 0;
            	RelativeLayout.LayoutParams lpt = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            	// The title is moved right by textOffset and centred vertically, so it sits over
            	// the row image starting at that offset.
            	lpt.leftMargin = textOffset;
            	lpt.topMargin = 0;
            	lpt.bottomMargin = 0;
            	lpt.rightMargin = 0;
            	lpt.addRule(RelativeLayout.CENTER_VERTICAL);
                holder.title.setLayoutParams(lpt);


            	RelativeLayout.LayoutParams lpdelete = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            	// Puts the icon's right edge at the row width and its top at the top of the row.
            	// Example: rowWidth 1000 and a 120 px icon give a left margin of 880.
            	lpdelete.leftMargin = (int)(AppState.rowWidth - (float)deleteIcon.getWidth());
            	lpdelete.topMargin = 0;
            	lpdelete.bottomMargin = 0;
            	lpdelete.rightMargin = 0;
            	lpdelete.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                holder.deleteButton.setLayoutParams(lpdelete);

                holder.deleteButton.setImageBitmap(deleteIcon);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

        	// Maps kind to a spread title and a scaled page. The codes do not follow page order:
        	// 13 shows page 9, 18 shows page 8, and 20 to 22 show 4c, 5c and 14. A kind outside 1
        	// to 22 leaves the middle line empty and keeps whatever image the recycled view last
        	// showed.
        	Reading reading = readings.get(position);
        	String testText = "";
        	if (reading.kind == 1) {
        		testText = AppState.spreadTitle1;
        		holder.icon.setImageBitmap(page1);
        	} else if (reading.kind == 2) {
        		testText = AppState.spreadTitle2;
        		holder.icon.setImageBitmap(page2);
        	} else if (reading.kind == 3) {
        		testText = AppState.spreadTitle3;
        		holder.icon.setImageBitmap(page3);
        	} else if (reading.kind == 4) {
        		testText = AppState.spreadTitle3b;
        		holder.icon.setImageBitmap(page3b);
        	} else if (reading.kind == 5) {
        		testText = AppState.spreadTitle4;
        		holder.icon.setImageBitmap(page4);
        	} else if (reading.kind == 6) {
        		testText = AppState.spreadTitle4b;
        		holder.icon.setImageBitmap(page4b);
        	} else if (reading.kind == 7) {
        		testText = AppState.spreadTitle5;
        		holder.icon.setImageBitmap(page5);
        	} else if (reading.kind == 8) {
        		testText = AppState.spreadTitle5b;
        		holder.icon.setImageBitmap(page5b);
        	} else if (reading.kind == 9) {
        		testText = AppState.spreadTitle6;
        		holder.icon.setImageBitmap(page6);
        	} else if (reading.kind == 10) {
        		testText = AppState.spreadTitle6b;
        		holder.icon.setImageBitmap(page6b);
        	} else if (reading.kind == 11) {
        		testText = AppState.spreadTitle7;
        		holder.icon.setImageBitmap(page7);
        	} else if (reading.kind == 12) {
        		testText = AppState.spreadTitle7b;
        		holder.icon.setImageBitmap(page7b);
        	} else if (reading.kind == 13) {
        		testText = AppState.spreadTitle9;
        		holder.icon.setImageBitmap(page9);
        	} else if (reading.kind == 14) {
        		testText = AppState.spreadTitle10;
        		holder.icon.setImageBitmap(page10);
        	} else if (reading.kind == 15) {
        		testText = AppState.spreadTitle11;
        		holder.icon.setImageBitmap(page11);
        	} else if (reading.kind == 16) {
        		testText = AppState.spreadTitle12;
        		holder.icon.setImageBitmap(page12);
        	} else if (reading.kind == 17) {
        		testText = AppState.spreadTitle12b;
        		holder.icon.setImageBitmap(page12b);
        	} else if (reading.kind == 18) {
        		testText = AppState.spreadTitle8;
        		holder.icon.setImageBitmap(page8);
        	} else if (reading.kind == 19) {
        		testText = AppState.spreadTitle13;
        		holder.icon.setImageBitmap(page13);
        	} else if (reading.kind == 20) {
        		testText = AppState.spreadTitle4c;
        		holder.icon.setImageBitmap(page4c);
        	} else if (reading.kind == 21) {
        		testText = AppState.spreadTitle5c;
        		holder.icon.setImageBitmap(page5c);
        	} else if (reading.kind == 22) {
        		testText = AppState.spreadTitle14;
        		holder.icon.setImageBitmap(page14);
        	}
        	// Three lines: the reading's name, the spread title for its kind, then its detail
        	// text.
        	testText = "" + reading.name + "\n" + testText + "\n" + reading.detail; 
            holder.title.setText(testText);

            holder.position = position;

            return convertView;
        }
        
         /**
          * Opens a saved reading. It rebuilds the active items on AppState.currentMenu from the
          * stored card ids, sets the page, card back and card count for its kind, and for kind 16
          * rotates the items by month. It then lays the items out, centres and resets them, and
          * starts the fade animation.
          */
         private OnClickListener openListener = new OnClickListener() {
			
			@Override
			public void onClick(View view) {
		        // The tapped icon's parent is the row root that carries the ViewHolder tag.
		        ViewGroup vg = (ViewGroup) view.getParent();
		        ViewHolder holder = (ViewHolder)(vg.getTag());

        		// Taps are ignored while the reading screen is busy or in play mode, so an open
        		// cannot start over a running action.
        		if (AppState.currentMenu.nextAction == ReadingScreen.StageId.busy)
        			return;
 
        		if (AppState.currentMenu.currentMode == ReadingScreen.Phase.STATE_PLAY)
        			return;

        		// position identifies the reading shown in this row, even after the view has been
        		// recycled.
        		int i = holder.position;
        		
        		Reading reading = readings.get(i);

        		// populate the review items array
        		String[] signedIds = reading.ids.split("!\\}\\|\\$\\|\\{!");
        		ArrayList<Integer> items = new ArrayList<Integer>();
        		int val;
        		for (i = 0; i < signedIds.length; i++) {
            		val = Integer.valueOf(signedIds[i]);
            		if (val < 0)
            			val = -val;
        			items.add(val);
        		}
        		
    			// itemsB is emptied and refilled below, and activeItems is then pointed at this
    			// same list, so the month rotation for kind 16 rearranges itemsB itself.
    			AppState.currentMenu.itemsB.clear();
        		
        		AppState.currentMenu.currentMonth = reading.month;
        		// Each kind sets the page, the card back from AppState.cardsBack and
        		// answerCounter, which is the number of cards in that spread. For example kind 13
        		// opens TABLE_9 with 9 cards and kind 18 opens TABLE_8 with 8. For a kind outside
        		// 1 to 22, the page, back and counter keep their earlier values.
        		if (reading.kind == 1) {
         			AppState.currentMenu.currentPage = ReadingScreen.PageKind.TABLE_1;
         			AppState.currentMenu.currentButtonData = AppState.cardsBack.get(AppState.backIndex1);
                    AppState.currentMenu.answerCounter = 1;
             	} else if (reading.kind == 2) {
             		AppState.currentMenu.currentPage = ReadingScreen.PageKind.TABLE_2;
         			AppState.currentMenu.currentButtonData = AppState.cardsBack.get(AppState.backIndex2);
                    AppState.currentMenu.answerCounter = 2;
             	} else if (reading.kind == 3) {
             		AppState.currentMenu.currentPage = ReadingScreen.PageKind.TABLE_3;
         			AppState.currentMenu.currentButtonData = AppState.cardsBack.get(AppState.backIndex3);
                    AppState.currentMenu.answerCounter = 3;
             	} else if (reading.kind == 4) {
             		AppState.currentMenu.currentPage = ReadingScreen.PageKind.TABLE_3B;
         			AppState.currentMenu.currentButtonData = AppState.cardsBack.get(AppState.backIndex3b);
                    AppState.currentMenu.answerCounter = 3;
             	} else if (reading.kind == 5) {
             		AppState.currentMenu.currentPage = ReadingScreen.PageKind.TABLE_4;
         			AppState.currentMenu.currentButtonData = AppState.cardsBack.get(AppState.backIndex4);
                    AppState.currentMenu.answerCounter = 4;
             	} else if (reading.kind == 6) {
             		AppState.currentMenu.currentPage = ReadingScreen.PageKind.TABLE_4B;
         			AppState.currentMenu.currentButtonData = AppState.cardsBack.get(AppState.backIndex4b);
                    AppState.currentMenu.answerCounter = 4;
             	} else if (reading.kind == 7) {
             		AppState.currentMenu.currentPage = ReadingScreen.PageKind.TABLE_5;
         			AppState.currentMenu.currentButtonData = AppState.cardsBack.get(AppState.backIndex5);
                    AppState.currentMenu.answerCounter = 5;
             	} else if (reading.kind == 8) {
             		AppState.currentMenu.currentPage = ReadingScreen.PageKind.TABLE_5B;
         			AppState.currentMenu.currentButtonData = AppState.cardsBack.get(AppState.backIndex5b);
                    AppState.currentMenu.answerCounter = 5;
             	} else if (reading.kind == 9) {
             		AppState.currentMenu.currentPage = ReadingScreen.PageKind.TABLE_6;
         			AppState.currentMenu.currentButtonData = AppState.cardsBack.get(AppState.backIndex6);
                    AppState.currentMenu.answerCounter = 6;
             	} else if (reading.kind == 10) {
             		AppState.currentMenu.currentPage = ReadingScreen.PageKind.TABLE_6B;
         			AppState.currentMenu.currentButtonData = AppState.cardsBack.get(AppState.backIndex6b);
                    AppState.currentMenu.answerCounter = 6;
             	} else if (reading.kind == 11) {
             		AppState.currentMenu.currentPage = ReadingScreen.PageKind.TABLE_7;
         			AppState.currentMenu.currentButtonData = AppState.cardsBack.get(AppState.backIndex7);
                    AppState.currentMenu.answerCounter = 7;
             	} else if (reading.kind == 12) {
             		AppState.currentMenu.currentPage = ReadingScreen.PageKind.TABLE_7B;
         			AppState.currentMenu.currentButtonData = AppState.cardsBack.get(AppState.backIndex7b);
                    AppState.currentMenu.answerCounter = 7;
             	} else if (reading.kind == 13) {
             		AppState.currentMenu.currentPage = ReadingScreen.PageKind.TABLE_9;
         			AppState.currentMenu.currentButtonData = AppState.cardsBack.get(AppState.backIndex9);
                    AppState.currentMenu.answerCounter = 9;
             	} else if (reading.kind == 14) {
             		AppState.currentMenu.currentPage = ReadingScreen.PageKind.TABLE_10;
         			AppState.currentMenu.currentButtonData = AppState.cardsBack.get(AppState.backIndex10);
                    AppState.currentMenu.answerCounter = 10;
             	} else if (reading.kind == 15) {
             		AppState.currentMenu.currentPage = ReadingScreen.PageKind.TABLE_11;
         			AppState.currentMenu.currentButtonData = AppState.cardsBack.get(AppState.backIndex11);
                    AppState.currentMenu.answerCounter = 11;
             	} else if (reading.kind == 16) {
             		AppState.currentMenu.currentPage = ReadingScreen.PageKind.TABLE_12;
         			AppState.currentMenu.currentButtonData = AppState.cardsBack.get(AppState.backIndex12);
                    AppState.currentMenu.answerCounter = 12;
             	} else if (reading.kind == 17) {
             		AppState.currentMenu.currentPage = ReadingScreen.PageKind.TABLE_12B;
         			AppState.currentMenu.currentButtonData = AppState.cardsBack.get(AppState.backIndex12b);
                    AppState.currentMenu.answerCounter = 12;
             	} else if (reading.kind == 18) {
             		AppState.currentMenu.currentPage = ReadingScreen.PageKind.TABLE_8;
         			AppState.currentMenu.currentButtonData = AppState.cardsBack.get(AppState.backIndex8);
                    AppState.currentMenu.answerCounter = 8;
             	} else if (reading.kind == 19) {
             		AppState.currentMenu.currentPage = ReadingScreen.PageKind.TABLE_13;
         			AppState.currentMenu.currentButtonData = AppState.cardsBack.get(AppState.backIndex13);
                    AppState.currentMenu.answerCounter = 13;
             	} else if (reading.kind == 20) {
             		AppState.currentMenu.currentPage = ReadingScreen.PageKind.TABLE_4C;
         			AppState.currentMenu.currentButtonData = AppState.cardsBack.get(AppState.backIndex4c);
                    AppState.currentMenu.answerCounter = 4;
             	} else if (reading.kind == 21) {
             		AppState.currentMenu.currentPage = ReadingScreen.PageKind.TABLE_5C;
         			AppState.currentMenu.currentButtonData = AppState.cardsBack.get(AppState.backIndex5c);
                    AppState.currentMenu.answerCounter = 5;
             	} else if (reading.kind == 22) {
             		AppState.currentMenu.currentPage = ReadingScreen.PageKind.TABLE_14;
         			AppState.currentMenu.currentButtonData = AppState.cardsBack.get(AppState.backIndex14);
                    AppState.currentMenu.answerCounter = 14;
             	}
        		
        		// The global card count follows the spread size set just above.
        		AppState.cardCount = AppState.currentMenu.answerCounter;
        		
        		// sort the items into place
        		int j;
        		// The outer loop follows the stored id order, so itemsB keeps the saved card
        		// order. An id with no match in itemsA adds nothing, which can leave itemsB
        		// shorter than answerCounter.
        		for (i = 0; i < items.size(); i++) {
        			for (j = 0; j < AppState.currentMenu.itemsA.size(); j++) {
        				if (AppState.currentMenu.itemsA.get(j).card.id == items.get(i)) {
	        				AppState.currentMenu.itemsB.add(AppState.currentMenu.itemsA.get(j));
                        	// items holds absolute values, so the sign is read again from
                        	// signedIds. A negative stored id marks the card as reversed. The flag
                        	// is set on the shared itemsA entry, so it persists into later
                        	// readings until overwritten.
                        	val = Integer.valueOf(signedIds[i]);
                        	if (val < 0)
                        		AppState.currentMenu.itemsA.get(j).reversed = true;
                        	else
                        		AppState.currentMenu.itemsA.get(j).reversed = false;
        				}
        			}
        		}
        		
        		// set the review items
        		AppState.currentMenu.activeItems = AppState.currentMenu.itemsB;
        		
        		// rotate the twelve items by the months elapsed since the reading
        		if (reading.kind == 16) {
           			// Only kind 16 (twelve items) is rotated. monthShift is the number of months
           			// from the stored month to now, using Time.month (0 to 11) for both. Example:
           			// stored month 10, current month 2 gives -8, which wraps to c = 4.
           			Time startTime = new Time(Time.getCurrentTimezone());
           			// The current month is taken from the device's current time zone.
           			startTime.setToNow();
           			AppState.currentMenu.monthShift = startTime.month - AppState.currentMenu.currentMonth;
            	
           			// get a temporary copy of the items so we can wrap
           			ArrayList<ReadingScreen.Item> itemsCopy = new ArrayList<ReadingScreen.Item>();
           			for (i = 0; i < 12; i++)
           				itemsCopy.add(AppState.currentMenu.activeItems.get(i));
           			int c = AppState.currentMenu.monthShift;
           			if (c < 0)
           				c += 12;
           			
            		// Slot i takes the item from (i + c) % 12. With c = 4, slot 0 gets item 4 and
            		// slot 8 gets item 0, so the list wraps around.
            		for (i = 0; i < 12; i++)
            			AppState.currentMenu.activeItems.set(i, itemsCopy.get((i + c) % 12));
            		
           			itemsCopy.clear();
             	} else
             		AppState.currentMenu.monthShift = 0;   			
        		
        		// Layout runs after the item order is final, including any month rotation.
        		AppState.currentMenu.layoutItems();
        		
        		// establish a notional position on the front
        		float cumulative = AppState.currentMenu.cardSpacing * (AppState.currentMenu.activeItems.size() / 2);
        		// cumulative is cardSpacing times half the count, less one spacing when the count
        		// is even. Example: spacing 100 with 5 items gives 200; with 4 items it gives 200
        		// - 100 = 100.
        		boolean even = ((AppState.currentMenu.activeItems.size() / 2) * 2) == AppState.currentMenu.activeItems.size();
        		if (even)
        			cumulative -= AppState.currentMenu.cardSpacing;
        		
        		// increase items to full size
        		AppState.currentMenu.scrollOffset = 0;
        		for (i = 0; i < AppState.currentMenu.activeItems.size(); i++) {
        			// Every card returns to full scale before its shift.
        			AppState.currentMenu.activeItems.get(i).card.scale = 1.0f;
       				AppState.currentMenu.activeItems.get(i).shift(cumulative);
        		}

        		AppState.currentMenu.scrollOffset += cumulative;

        		// reset movement of items
        		for (i = 0; i < AppState.currentMenu.activeItems.size(); i++) {
        			// Leftover motion from an earlier view is cleared, so the cards start at rest.
        			AppState.currentMenu.activeItems.get(i).movement = 0;
        			AppState.currentMenu.activeItems.get(i).card.speed = 0;
        		}

        		// animating is set before the 500 ms fade starts on the list view. The end of the
        		// fade is handled by an AnimationEndListener given the current menu.
        		AppState.currentMenu.animating = true;
        		AppState.currentMenu.fadeAnimation.setDuration(500);
        		AppState.currentMenu.fadeAnimation.setAnimationListener(
        				new AnimationEndListener(AppState.currentMenu));
        		AppState.listView.startAnimation(AppState.currentMenu.fadeAnimation);
                
                // Marks the menu as having state to save, once the reading has been opened.
                AppState.currentMenu.hasPendingSave = true;
			}
		};
		
		/**
		 * Stores the row's position in deleteIndex and shows a confirmation dialog. Only the
		 * positive button changes anything: it rebuilds readings, the adapter rows and
		 * readingsData without that record, then saves the new string.
		 */
		private OnClickListener deleteListener = new OnClickListener() {
			
			@Override
			public void onClick(View view) {
		        ViewGroup vg = (ViewGroup) view.getParent();
		        ViewHolder holder = (ViewHolder)(vg.getTag());
		        // Held in a field because the dialog's button handler runs later and reads it
		        // then.
		        deleteIndex = holder.position;

				AlertDialog alert = new AlertDialog.Builder(context).create();
				alert.setTitle("Delete?");
				// Cancelling the dialog does nothing, so the list and the saved data stay as they
				// were.
				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
					
				alert.setButton(DialogInterface.BUTTON_POSITIVE, "Delete This Reading", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Rebuilds from readingsData in two loops that skip index deleteIndex,
						// parsing each kept record just as setReadings does. Example: records A, B
						// and C with deleteIndex 1 give "A!{$$$}!C!{$$$}!", which is trimmed to
						// "A!{$$$}!C".
						String[] segments = readingsData.split("!\\{\\$\\$\\$\\}!");
			        	
			        	// no readings stored - return
			        	if (readingsData.equals(""))
			        		return;

			        	// clear the current entries
			        	for (int i = 0; i < readings.size(); i++)
			        		readings.set(i, null);
			        	readings.clear();
			        	ReadingsAdapter.this.clear();
			        	CardTag item;
			        	
			        	String mainString = "";
			        	int numEntries = 0;
			        	String[] items;
			        	// Records before the deleted one keep their positions.
			        	for (int i = 0; i < deleteIndex; i++) {
			        		items = segments[i].split("!\\{\\$\\|\\$\\}!");
			        		Reading entry = new Reading();
			        		entry.name = items[0];
			        		entry.detail = items[1];
			        		entry.kind = Integer.valueOf(items[2]);
			        		String ids = null;
			        		if (items.length == 5) {
			        			entry.month = Integer.valueOf(items[3]);
			        			ids = items[4];
			        		} else {
			        			ids = items[3];
			        		}
			        		entry.ids = ids;
			        		item = new CardTag();
			                item.tagText = "Entry";
			                item.tagId = Res.DrawableIds.icon;
			        		readings.add(entry);
			        		ReadingsAdapter.this.add(item);
			        		mainString = mainString + segments[i] + "!{$$$}!";
			        		numEntries++;
			        	}

			        	// Records after the deleted one each move up by one position.
			        	for (int i = deleteIndex + 1; i < segments.length; i++) {
			        		items = segments[i].split("!\\{\\$\\|\\$\\}!");
			        		Reading entry = new Reading();
			        		entry.name = items[0];
			        		entry.detail = items[1];
			        		entry.kind = Integer.valueOf(items[2]);
			        		String ids = null;
			        		if (items.length == 5) {
			        			entry.month = Integer.valueOf(items[3]);
			        			ids = items[4];
			        		} else {
			        			ids = items[3];
			        		}
			        		entry.ids = ids;
			        		item = new CardTag();
			                item.tagText = "Entry";
			                item.tagId = Res.DrawableIds.icon;
			        		readings.add(entry);
			        		ReadingsAdapter.this.add(item);
			        		mainString = mainString + segments[i] + "!{$$$}!";
			        		numEntries++;
			        	}
			        	
			        	// drop the trailing separator
			        	if (numEntries > 0)
			        		readingsData = mainString.substring(0, mainString.length() - 7);
			        	else
			        		readingsData = mainString;
			        	
						// save the readings data
						SharedPreferences prefs = context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
						SharedPreferences.Editor prefEditor = prefs.edit();
						prefEditor.putString("Readings", readingsData);
						prefEditor.commit();
			        	
			        	// Keeps the adapter's own add and clear calls refreshing the list, as
			        	// after setReadings.
			        	ReadingsAdapter.this.setNotifyOnChange(true);
					}
				});
				
                // The Cancel button has an empty handler; pressing it only closes the dialog.
                alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
                
                // display the alert dialog
                alert.show();
                
                // enlarge the text size of the buttons
               	Button b1 = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                // The buttons are looked up only after show(), because AlertDialog creates them
                // when it is shown and getButton returns null before that.
                b1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
               	Button b2 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
               	b2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);	
			}
		};

    	/**
    	 * The row position chosen by the last delete tap, read when the user confirms the dialog.
    	 */
    	int deleteIndex;
}
