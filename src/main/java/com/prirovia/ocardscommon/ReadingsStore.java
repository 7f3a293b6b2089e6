/*
 * Returns the text stored under "Readings" in the private "AppData" preferences, or an empty
 * string when nothing has been saved.
 */
package com.prirovia.ocardscommon;

import android.content.Context;
import android.content.SharedPreferences;

public final class ReadingsStore {
	// ===========================================================
	// Static
	// ===========================================================

	static String getReadings(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
		String readings = prefs.getString("Readings", "");

		return readings;
	}
}
