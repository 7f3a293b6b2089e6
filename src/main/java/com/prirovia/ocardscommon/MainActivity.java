/*
 * Runs the licence check for the activities built on it: checkLicense starts a LicenseChecker
 * whose callback records the answer in AppState.licenseFlag and, on denial or error, opens a
 * dialog that ends only by buying or quitting.
 */
package com.prirovia.ocardscommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Base activity: asks the licence service whether this copy is licensed and, when it is not,
 * shows the unlicensed dialog that offers to buy the app or quit.
 */
public class MainActivity extends Activity {
	private LicenseChecker licenseChecker;

	protected final void checkLicense() {
		licenseChecker = new LicenseChecker(this, AppState.publicKey);
		licenseChecker.checkAccess(new LicenseCheckerCallback() {
			public void allow() {
				AppState.licenseFlag = true;
			}

			public void dontAllow() {
				AppState.licenseFlag = false;
				// A denial that arrives while the activity is already finishing records the flag
				// but shows no dialog.
				if (!isFinishing())
					showUnlicensedDialog();
			}

			// A licensing error is handled exactly as a denial: the flag is cleared and the dialog
			// shown.
			public void applicationError(int errorCode) {
				dontAllow();
			}
		});
	}

	final void showUnlicensedDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(Res.StringIds.unlicensed_dialog_title));
		dialog.setMessage(getString(Res.StringIds.unlicensed_dialog_body));
		// Not cancellable, so the dialog closes only through its two buttons, and both finish the
		// activity.
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(Res.StringIds.buy_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				// Opens the store's details page for this app's own package, then finishes.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				finish();
			}
		});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(Res.StringIds.quit_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				finish();
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AlertController.cancelled = true;
		// The checker exists only once checkLicense has run, so an activity that never checked has
		// nothing to release.
		if (licenseChecker != null)
			licenseChecker.onDestroy();
	}
}
