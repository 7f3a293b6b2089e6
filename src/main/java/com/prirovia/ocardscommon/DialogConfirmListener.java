/*
 * Performs the same reset as DialogCancelListener when the dialog's OK button is clicked: it hides
 * the web view if present, un-presses the om button and hides the image view.
 */
package com.prirovia.ocardscommon;

import android.content.DialogInterface;
import android.view.View;

final class DialogConfirmListener implements DialogInterface.OnClickListener {
	final WebScreenClient client;
	DialogConfirmListener(WebScreenClient client) {
		this.client = client;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		if(AppState.webView != null)
			AppState.webView.setVisibility(View.GONE);
		client.screen.omButton.useSecondTexture	= false;
		client.screen.omButton.pressed			= false;
		client.screen.omButton.brightness		= 1.0f;
		AppState.imageView.setVisibility(View.INVISIBLE);
	}
}
