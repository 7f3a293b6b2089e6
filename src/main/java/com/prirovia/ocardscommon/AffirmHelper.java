/*
 * Sends a request to the /affirm/ URL on a background thread and reports the server's answer in a
 * dialog. startAffirm copies its arguments into a new AffirmThread and starts it. run builds an
 * MD5 checksum from the hashed AppState.secretKey, the path and every argument, encodes each query
 * value with encodeParam, downloads the URL through AlertController.download and maps the reply
 * code to a text. The thread stores that text in message and signals its handler, which shows the
 * dialog on the thread that built the AffirmThread.
 */
package com.prirovia.ocardscommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.TypedValue;

import java.io.UnsupportedEncodingException;
import java.net.URL;

public final class AffirmHelper {
	// ===========================================================
	// Static
	// ===========================================================
	
	/**
	 * Each UTF-8 byte is XORed with a key that starts at A9h and
	 * grows by one per byte, then written as two characters:
	 * char1 = upper 4 bits + 67h
	 * char2 = 75h - lower 4 bits
	 */
	
	final static int CHAR_FILLER = 0x67;
	final static int CHAR_DIGIT = 0x75;
	
	static String encodeParam(String paramValue) {
		int byteVal;
		int encodedByte = 0;
		String encString = "";
		int halfByteVal1;
		int halfByteVal2;
		byte[] paramBytes;
		
		// The key restarts at A9h on every call, so equal inputs always encode to equal output.
		int key = 0xa9;
		
		try
		{
			paramBytes = paramValue.getBytes("UTF-8");
		
			for(int i = 0; i < paramBytes.length; i++)
			{
				byteVal = paramBytes[i];
				
				// Java bytes are signed, so -128..-1 is mapped to 128..255 (for example -56
				// becomes 200) before the XOR and nibble split.
				if(byteVal < 0x0)
					byteVal = 256 + byteVal;
			
				// Worked case: if 'A' (41h) is the first byte, then 41h XOR A9h = E8h, giving
				// char1 = Eh + 67h = 75h and char2 = 75h - 8h = 6Dh. The next byte uses key AAh.
				encodedByte = byteVal ^ key;
				key++;
			
				halfByteVal1 = (encodedByte >> 4) + CHAR_FILLER;
				halfByteVal2 = CHAR_DIGIT - (encodedByte & 15);
			
				// Each UTF-8 byte adds two characters, so a character that takes three bytes adds
				// six.
				encString += String.format("%c%c", halfByteVal1, halfByteVal2);
			}
		}
		catch (UnsupportedEncodingException e) {
			// return what has been encoded so far
		}
		
		return encString;
	}
	
	// ===========================================================
	// Methods
	// ===========================================================
	
	// Picks a contact from device.
	
	static void pickContact(Activity activity)
	{
		Intent pickContactIntent;

		pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI); // Show user only contacts
		
		try
		{
			// Request code 1001 identifies the picker's reply when it comes back to the activity's
			// onActivityResult.
			activity.startActivityForResult(pickContactIntent, 1001);
		}
		catch(Exception ex)
		{
			// failures to start the picker are ignored
		}
	}
	
	/**
	 * This method needs an AffirmHelper instance because AffirmThread is an inner class. Every
	 * field is assigned before start(), so the new thread sees the values. The handler is created
	 * while the thread object is constructed here, so it binds to the calling thread's Looper, and
	 * that Looper must exist.
	 */
	final void startAffirm(Context context, String name, String fromAddress, String toAddress, String body, String code)
	{
		AffirmThread affirmThread = new AffirmThread();
		affirmThread.context = context;
		affirmThread.name = name;
		affirmThread.fromAddress = fromAddress;
		affirmThread.toAddress = toAddress;
		affirmThread.body = body;
		affirmThread.code = code;
		affirmThread.start();
	}
	
	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
	
	final class AffirmThread extends Thread {

		String name;
		String fromAddress;
		String toAddress;
		String body;
		String code;
		/**
		 * Holds the dialog text. run writes it before each sendEmptyMessage, and handleMessage
		 * reads it.
		 */
		String message = "";
		Context context;
		
		@Override
		public final void run() {

			byte[] data = null;
			
			URL url;
			String affirmUrl;
			
			String affirmMd5;

			// checksum over the hashed secret, the path and all parameters
			affirmMd5 = AlertController.md5Text(AppState.secretKey);
			// The h parameter depends on this exact concatenation order without separators, so
			// reordering the values changes the hash.
			affirmMd5 = AlertController.md5Text(String.format("%s%s%s%s%s%s%s", affirmMd5, AppState.affirmPath, name, fromAddress, toAddress, body, code));

			// Every query value, including the checksum and AppState.affirmExtra, passes through
			// encodeParam. Only the version is written as a plain integer.
			affirmUrl = String.format("%s/affirm/%s/?n=%s&f=%s&t=%s&m=%s&c=%s&h=%s&x=%s&v=%d",
										AppState.affirmHost,
										AppState.affirmPath,
										AffirmHelper.encodeParam(name),
										AffirmHelper.encodeParam(fromAddress),
										AffirmHelper.encodeParam(toAddress),
										AffirmHelper.encodeParam(body),
										AffirmHelper.encodeParam(code),
										AffirmHelper.encodeParam(affirmMd5),
										AffirmHelper.encodeParam(AppState.affirmExtra),
										AppState.affirmVersion);

			try {

				url = new URL(affirmUrl);
				data = AlertController.download(url);

				// A null download result is reported as a missing connection.
				if(data == null)
				{
					message = "No internet connection.";
					handler.sendEmptyMessage(0);
				}
				else {
					String webResult = new String(data, "UTF-8");

					// 900 is the only reply that shows no dialog; every other reply ends in one.
					if (webResult.equals("900") == false)
					{
						if (webResult.equals("0"))
							message = AppState.unknownErrorMsg;
						else if (webResult.equals("901"))
							message = AppState.emailSendErrorMsg;
						else if (webResult.equals("902"))
							message = AppState.emailFromInvalidMsg;
						else if (webResult.equals("903"))
							message = AppState.emailToInvalidMsg;
						else if (webResult.equals("904"))
							message = AppState.checksumErrorMsg;
						else if (webResult.equals("905"))
							message = AppState.emailServerUnreachableMsg;
						else {
							// A reply that starts with 906 or 907 carries its own text from index
							// 4 on, for example "906 Mailbox full" shows "Mailbox full". A reply
							// shorter than three characters, or a bare "906", throws here and ends
							// in the catch below.
							String statusId = webResult.substring(0, 3);

							if (statusId.equals("906") || statusId.equals("907"))
								message = webResult.substring(4);

							// Unknown codes leave message empty, so the generic text is used.
							if (message.equals(""))
								message = "Unkown Error";
						}

						handler.sendEmptyMessage(0);
					}
				}
			}
			catch (Exception e)
			{
				// Any exception in the try block, such as a malformed URL or an unusual reply,
				// ends in this generic message.
				message = "Unkown error.";
				handler.sendEmptyMessage(0);
			}
		}
		
		/** Shows the result message in a dialog. */
		private Handler handler = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				// context must be able to host a dialog. The whole result is shown as the title,
				// and the empty listeners make cancel and OK only dismiss it.
				AlertDialog msgDlg = new AlertDialog.Builder(context).create();
				msgDlg.setTitle(message);
				
				msgDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public final void onCancel(DialogInterface dialog) {
					}
				});
				
				msgDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
					}
				});
				
				msgDlg.show();
				// getButton only returns the button once the dialog has been shown, so the text
				// size is set after show().
				msgDlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			}
		};
	}
}
