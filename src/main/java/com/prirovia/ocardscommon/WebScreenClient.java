/*
 * Web view client for the reading screen. It reveals the image view once a page loads, shows an
 * OK-only error dialog whose listeners reset the screen, and routes each link either into the
 * shared web view or to AlertController.openLink.
 */
package com.prirovia.ocardscommon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

final class WebScreenClient extends ReadingScreen.LinkWebViewClient {

	final ReadingScreen screen;
	WebScreenClient(ReadingScreen screen) {
		// LinkWebViewClient is an inner class of ReadingScreen, so its constructor needs this
		// enclosing instance.
		screen.super();
		this.screen = screen;
	}

	public final void onPageFinished(WebView webview, String url) {
			
		screen.setOverlayVisible(false);
		AppState.imageView.bringToFront();
		AppState.imageView.setVisibility(View.VISIBLE);
		AppState.imageView.invalidate();
		screen.flipPending = false;
	}

	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		AlertDialog builder = new AlertDialog.Builder(AppState.context).create();
		builder.setTitle("Error");
		builder.setMessage(description);
		builder.setCancelable(false);
		builder.setOnCancelListener(new DialogCancelListener(this));
		builder.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogConfirmListener(this) );
		builder.show();
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// This matches "http:" anywhere in the URL; an https URL does not contain it and goes to
		// openLink. Both branches return true, so the web view never loads a link on its own.
		if(url.indexOf("http:") >= 0)
		{
			screen.setOverlayVisible(false);
			AppState.webView.loadUrl(url);
			return true;
		}

		AlertController.openLink(url, Long.valueOf(AppState.linkId).longValue());
		return true;
	}
}
