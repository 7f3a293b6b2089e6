/*
 * Restores the screen when the error dialog is cancelled: it hides the shared web view if one
 * exists, resets the om button's pressed look and brightness, and hides the image view.
 */
package com.prirovia.ocardscommon;

import android.content.DialogInterface;
import android.view.View;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final WebScreenClient client;
	DialogCancelListener(WebScreenClient client) {
		this.client = client;
	}
	
	public final void onCancel(DialogInterface dialog)
	{
		if(AppState.webView != null)
			AppState.webView.setVisibility(View.GONE);
		
		client.screen.omButton.useSecondTexture	= false;
		client.screen.omButton.pressed			= false;
		client.screen.omButton.brightness		= 1.0f;
		AppState.imageView.setVisibility(View.INVISIBLE);
	}
}
