/*
 * Fetches alerts for the app from the vendor server, shows the first one not yet used up as a
 * two-button dialog, and passes store links to a background lookup that starts the intent the
 * server returns. start() runs three threads. AlertRequestThread calls checkAlerts, which
 * downloads and checks the alert list and stores the chosen alert in instance fields and in the
 * static alertId and buttonTexts. PendingAlertThread polls until alertReady is set, then posts to
 * its Handler, which builds the dialog from those fields. JumpTapCheckThread records a one-time
 * server acknowledgement in the AppData preferences. A button tap reports the choice through a
 * quick AlertRequestThread and adds one to a per-alert count in AppData, which checkAlerts
 * compares with each alert's limit.
 */
package com.prirovia.ocardscommon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class AlertController {

	/**
	 * Server id of the pending alert, sent back as the a= parameter when a dialog button is
	 * tapped; it is static, so every instance sees the same value.
	 */
	static int alertId;
	/**
	 * PendingAlertThread polls this and posts the dialog only after something sets it to true.
	 */
	public static boolean alertReady;
	/**
	 * Ends the PendingAlertThread polling loop without showing anything.
	 */
	public static boolean cancelled;
	private static ProgressDialog 	progressDialog;
	/**
	 * Button spec of the pending alert: entries 0 and 2 are the negative and positive labels and
	 * entries 1 and 3 their links, with an empty link meaning none, so the dialog needs at least
	 * four entries.
	 */
	static String[] buttonTexts = new String[0];
    /**
     * Key of the pending alert, taken from the first field of its record; it names the preference
     * that counts how often the alert was answered.
     */
    int alertKey;
    int alertsShown;
	String title;
	String message;
    /**
     * Loaded from the "Used alerts" preference in checkAlerts and split on '|' into usedAlertIds.
     */
    String usedAlerts = "";
    String[] usedAlertIds = new String[0]; 
    /**
     * Set while checkAlerts runs so that a second AlertRequestThread returns at once.
     */
    public boolean requesting = false;
    public boolean jumpTapChecking = false;
	/**
	 * Set by checkAlerts when it chooses an alert and cleared by the dialog Handler, so each
	 * chosen alert is shown only once.
	 */
	boolean alertPending = false;

    /**
     * Starts the alert check, the thread that shows what it found once the main menu is up, and the
     * ad check. offline and alertsDisabled turn all of them off.
     */
    public final void start() {
    	if (AppState.offline || AppState.alertsDisabled) {
    		return;
    	}
    	new AlertRequestThread().start();
    	new PendingAlertThread().start();
    	new JumpTapCheckThread().start();
    }

    /**
     * The device's Android ID; it goes through encode before it is put in any URL.
     */
    static String getAndroidId() {
    	return Settings.Secure.getString(AppState.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

	// Turns each UTF-8 byte, XORed with a rising key, into two letters.
	static String encode(String s) {
		byte[] bytes;
		// The key starts at 169 and goes up by one per byte, so equal bytes at different positions
		// give different letter pairs.
		int key = 169;
        String obfuscated = "";
		try {
			bytes = s.getBytes("UTF-8");
			for (int i=0;i<bytes.length;i++) {
				int b = bytes[i];
				// Java bytes are signed, and adding 256 maps them to 0..255 before the XOR.
				if (b<0) {
					b += 256;
				}
				int nextKey = key + 1;
				int n = b^key;
				// While n is below 256, its high nibble (0..15) counts up from character 103 and
				// its low nibble counts down from 117; for example n = 0x3A gives characters 106
				// and 107.
				int hi = (n>>4) + 103;
				int lo = 117 - (n & 0x0f);
				obfuscated += String.format("%c%c", hi, lo);
				key = nextKey;
			}
			return obfuscated;
		} catch (UnsupportedEncodingException e) {
			return obfuscated;
		}
	}
	
    /**
     * Returns the lowercase hex MD5 of the bytes, padding each byte to two characters for 32
     * characters in all, or an empty string if MD5 is not available.
     */
    private static String md5Hex(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(bytes);
            byte[] digest = md.digest();
            StringBuffer str = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                String hex = Integer.toHexString(0xff & digest[i]);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                str.append(hex);
            }
            return str.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

	static boolean openLink(String url, long alertId) {
    	if (AppState.offline) {
    		return false;
    	}
    	if (url.indexOf("app:")==0) {
    		String id = url.substring(4);
    		return(openMarket(id, alertId));
    	}
    	else if (url.indexOf("url:")==0) {
            try {
            	url = url.substring(4);
            	if (!url.startsWith("http://") && !url.startsWith("https://")) {
            		url = "http://" + url;
            	}
            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            	AppState.context.startActivity(intent);
            } catch (Exception e) {
            	return false;
            }
    	}
        else if (url.indexOf("http:")==0) {
            try {
            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            	AppState.context.startActivity(intent);
            } catch (Exception e) {
            	return false;
            }
        }
    	else {
    		openMarket(url, alertId);
    	}
    	return true;
    }
	
	// Reads the whole response; gives up once it takes longer than pauseMillis.
	static byte []download(URL url) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
            URLConnection ucon = url.openConnection();
            ucon.setConnectTimeout(10000);
            InputStream is = ucon.getInputStream();
            byte[] buffer = new byte[1024];
            int readBytes = 0;

    		long start, count;
    		start = System.currentTimeMillis();
    		count = 0;
            // The loop stops when read returns -1 or 0, or when the elapsed time reaches
            // pauseMillis; count measures milliseconds, not bytes.
            readBytes = is.read(buffer, 0, buffer.length);
            while (readBytes > 0 && count<AppState.pauseMillis) {
            	baos.write(buffer, 0, readBytes);
            	count = System.currentTimeMillis() - start;
            	readBytes = is.read(buffer, 0, buffer.length);
            }
            // Null means the read ran past pauseMillis or an IO error occurred, including the
            // ten-second connect timeout.
            if (count>AppState.pauseMillis) {
            	return null;
            }
            is.close();
		} catch (IOException e) {
			return null;
		}

		return baos.toByteArray();
	}
	
	/**
	 * Shows a modal progress dialog, then runs the lookup on MarketLaunchThread so the network
	 * call stays off the calling thread; the same dialog is stored in the static field and handed
	 * to the thread, which dismisses it.
	 */
	private static boolean openMarket(String id, final long alertId) {
    	if (AppState.offline) {
    		return false;
    	}
    	try {
        	progressDialog = ProgressDialog.show(AppState.context, "Example Studio", "Connecting...");

        	MarketLaunchThread thread = new MarketLaunchThread();
        	thread.progressDialog = progressDialog;
        	thread.appId = id;
        	thread.alertId = alertId;
        	thread.start();

        	return true;
		} catch (Exception e) {
			return false;
		}
	}
    
	/**
	 * Asks the vendor server how to open the app id, checks the reply's hash and starts the intent
	 * it describes; every path through run ends by messaging the Handler, which dismisses the
	 * progress dialog and shows the connection error if nothing was launched.
	 */
	static final class MarketLaunchThread extends Thread {
    	private Handler handler;
    	boolean launched;
    	AlertController owner;
    	ProgressDialog progressDialog;
    	String appId;
    	long alertId;
    	
    	MarketLaunchThread() {
    		launched = false;
    		// The Handler is built in the constructor, so its callback runs on the looper of the
    		// thread that called openMarket, not on this worker.
    		handler = new Handler() {
    			public final void handleMessage(Message m) {
    				progressDialog.dismiss();
    				owner = null;
    				progressDialog = null;
    				if (!launched) {
    					AlertController.showConnectionError();
    				}
    			}
    		};
    	}
    	public final void run() {
    		try {
    			// Each request carries the app id, the alert id, the store id and the encoded
    			// device id.
    			String url = String.format("%s/android/market2.php?p=%s&as=%d&st=%s&do=%s", AppState.vendorHost, appId, alertId, AppState.storeId, AlertController.encode(AlertController.getAndroidId()));
    			byte []bytes = download(new URL(url));
    			if (bytes != null) {
    				String s = new String(bytes, "UTF-8");
    				// Response: payload{$$$}md5("bla" + payload)
    				String[] parts = s.split("\\{\\$\\$\\$\\}");
    				if (parts.length==2) {
    					String encrypted = parts[0];
    					String hash = parts[1];
    					// The reply is accepted only if its hash equals the MD5 of a fixed prefix
    					// followed by the payload, so a cut-off or altered body launches nothing.
    					String comparison = md5Text("bla"+encrypted);
    					if (hash.equals(comparison)) {
    						Intent intent;
    						// The payload takes one of two forms: uri: followed by a URI to view,
    						// or an action name followed by {$$}-separated key{$}value extras; for
    						// example action{$$}k{$}v adds extra k = v. An extra without {$}
    						// throws, the empty catch absorbs it, and launched stays false.
    						if (encrypted.indexOf("uri:")==0) {
    							String uri = encrypted.substring(4);
    							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    						}
    						else {
    							String[] atoms = encrypted.split("\\{\\$\\$\\}");
    							intent = new Intent                (atoms[0]);
    							for (int i=1;i<atoms.length;i++) {
    								String[] parts2 = atoms[i].split("\\{\\$\\}");
    								intent.putExtra(parts2[0], parts2[1]);
    							}
    						}
    						AppState.context.startActivity(intent); 
    						launched = true;
    					}
    				}
    			}
    		} catch (Exception e) {
    		}
    		// Sent on every path, including after an exception, so the progress dialog is always
    		// dismissed.
    		handler.sendEmptyMessage(0);
    	}
    }

	/**
	 * Builds a dialog, so it runs on a thread with a looper; this is why MarketLaunchThread calls
	 * it from its Handler.
	 */
	static void showConnectionError() {
    	AlertDialog alertDialog = new AlertDialog.Builder(AppState.context).create();
    	alertDialog.setTitle("Connection Error");
    	alertDialog.setMessage("Unable to Connect to Market");
    	alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { 
                } 
    	}); 

    	alertDialog.show();
	}

	
	/**
	 * Does nothing once the JumpTap preference is true; otherwise it calls the ad host with the
	 * project name and encoded device id, and sets the preference when the body, after its first
	 * three characters, reads ok!.
	 */
	final class JumpTapCheckThread extends Thread {
		public final void run() {
			if (jumpTapChecking) {
				return;
			}
			jumpTapChecking = true;
			SharedPreferences settings = AppState.context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
			if (!settings.getBoolean("JumpTap", false)) {
				String key = AlertController.encode(AlertController.getAndroidId());
				try {
					String url = String.format("%s/aac/?app=%s&hid_sha1=%s", AppState.adHost, AppState.projectName, key);
	    			byte []bytes = AlertController.download(new URL(url));
	    			if (bytes != null) {
	    				String s = new String(bytes, "UTF-8");
	    				// A body shorter than three characters throws here and falls into the
	    				// catch, which writes false.
	    				s = s.substring(3);
	    				if (s.equals("ok!")) {
	    					SharedPreferences.Editor editor = settings.edit();
	    					editor.putBoolean("JumpTap", true);
	    					editor.commit();
	    				}
	    			}
				} catch (Exception e) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("JumpTap", false);
					editor.commit();
				}
			}
			jumpTapChecking = false;
		}
	}
	/**
	 * Runs checkAlerts on a background thread and publishes the result in AppState.alertFound;
	 * params and quickCheck must be set before start().
	 */
	final class AlertRequestThread extends Thread {
    	String params;
    	boolean quickCheck;
		public final void run() {
			if (requesting) {
				return;
			}
			requesting = true;
			AppState.alertFound = checkAlerts(params, quickCheck);
			requesting = false;
		}
	}
	
	/**
	 * Checks alertReady and cancelled once a second; only the alertReady path posts to the
	 * Handler, which shows the dialog on the thread that built this object.
	 */
	final class PendingAlertThread extends Thread {
    	private Handler handler;
    	
    	PendingAlertThread () {
    		handler = new Handler() {
    			public final void handleMessage(Message m) {
    				// No dialog is shown when offline or when no alert was chosen; alertPending is
    				// cleared first so a repeated message cannot show the same alert again, and
    				// alertFound is reset either way.
    				if (!AppState.offline && alertPending) {
    	    			alertPending = false;
    					AlertDialog alertDialog = new AlertDialog.Builder(AppState.context).create();
    					alertDialog.setTitle(title);
    					alertDialog.setMessage(message);
    					alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonTexts[0], (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int which) {
    				        	if (!buttonTexts[1].equals("")) {
                	    			AlertController.openLink(buttonTexts[1], alertId);
    				        	}
    	                    	// Reports the tap as a quick check with a = alertId and b = 0 (the
    	                    	// positive button sends 1), so the reply body is not parsed and
    	                    	// the pending alert fields stay as they are.
    	                    	AlertRequestThread thread = new AlertRequestThread();
    	                    	thread.params = "&a=";
    	                    	thread.params = thread.params.concat(String.valueOf(AlertController.alertId));
    	                    	thread.params = thread.params.concat("&b=");
    	                    	thread.params = thread.params.concat("0");
    	                    	thread.quickCheck = true;
    	                    	thread.start();
    	    					// Counts this answer under usedAlertsPrefix + alertKey; once the
    	    					// count reaches the alert's limit, checkAlerts passes over it.
    	    					SharedPreferences settings = AppState.context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
    	    					int alreadyUsed = settings.getInt(AppState.usedAlertsPrefix+alertKey, 0);
    	    					alreadyUsed++;
    	    					SharedPreferences.Editor editor = settings.edit();
    	    					editor.putInt(AppState.usedAlertsPrefix+alertKey, alreadyUsed);
    	    					editor.commit();

    	                    } 
    	    			}); 
    					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonTexts[2], (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int which) { 
    				        	if (!buttonTexts[3].equals("")) {
                	    			AlertController.openLink(buttonTexts[3], alertId);
    				        	}
    	            	    	AlertRequestThread thread = new AlertRequestThread();
    	            	    	thread.params = "&a=";
    	            	    	thread.params = thread.params.concat(String.valueOf(AlertController.alertId));
    	            	    	thread.params = thread.params.concat("&b=");
    	            	    	thread.params = thread.params.concat("1");
    	            	    	thread.quickCheck = true;
    	            	    	thread.start();
    	    					SharedPreferences settings = AppState.context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
    	    					int alreadyUsed = settings.getInt(AppState.usedAlertsPrefix+alertKey, 0);
    	    					alreadyUsed++;
    	    					SharedPreferences.Editor editor = settings.edit();
    	    					editor.putInt(AppState.usedAlertsPrefix+alertKey, alreadyUsed);
    	    					editor.commit();
    	                    } 
    					}); 
    					alertDialog.setIcon(0);

    					alertDialog.show();
    					// The dialog's buttons exist only after show(), so the 20dp text size must
    					// be set after it.
    					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)20.);
    					alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)20.);

    				}
    				AppState.alertFound = false;
    			}
    		};
    	}
    	
		public final void run() {
	    	while (!alertReady) {
	    		if (cancelled) {
	    			return;
	    		}
	    		SystemClock.sleep(1000);
	    	}
	    	handler.sendEmptyMessage(0);
		}
    }

	static String md5Text(String s) {
		return md5Hex(s.getBytes());		
	}
    	
	/**
	 * Builds a request from the device, app version, locale and a hash key, downloads the alert
	 * list, and picks the first alert whose answer count is below its limit, storing it in the
	 * fields the dialog reads. With quickCheck it returns true as soon as any body arrives.
	 * Returns false when offline, when the download fails or when the hash does not match;
	 * otherwise it returns alertPending, which may still be true from an earlier check.
	 */
	public final boolean checkAlerts(String params, boolean quickCheck) {
    	if (AppState.offline) {
    		return false;
    	}
    	if (!AppState.alertsDisabled) {
    		
    		String uuid = AlertController.getAndroidId();

    		String ver = null;
            try {
                PackageInfo packageInfo = AppState.context.getPackageManager().getPackageInfo(AppState.context.getPackageName(), 0);
                ver = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        	
    		String language = Locale.getDefault().getLanguage();

    		String make = Build.MANUFACTURER;
            String model = Build.MODEL;  
            // A missing maker or model becomes XXXX, and non-alphanumeric characters are removed
            // so the comma-joined pair can go into the query without escaping.
            if (model == null) {
            	model = "XXXX";
            }
            if (make == null) {
            	make = "XXXX";
            }
            make = make.replaceAll("[^a-zA-Z0-9]", "");
            model = model.replaceAll("[^a-zA-Z0-9]", "");
            model = make + "," + model;

            String os = Build.VERSION.RELEASE;
            
            String builtInPassword = "jujFuyrj";
            // The key is the MD5 of the MD5 of a built-in password followed by the sku, vendor id,
            // version name and device id; it is encoded like the device id before it is sent.
            String key = md5Hex(String.format("%s%s%s%s%s", md5Hex(builtInPassword.getBytes()), AppState.applicationSku, AppState.vendorId, ver, uuid).getBytes());

            String obfuscated_devId = AlertController.encode(uuid);
        	String obfuscated_hash = AlertController.encode(key);

    		String url,s;
    		byte []bytes;
        	try {
        		if (params==null) {
        			params = new String("");
        		}
        		// params is appended raw, so it must begin with &, as in &a=12&b=1.
        		url =  String.format("%s/android/alert.php?p=%s&s=%s&h=%s&v=%s&svc=1&l=%s&d=%s&o=%s&c=%s&hs=%d&st=%s%s",
        				AppState.vendorHost, AppState.applicationSku, AppState.vendorId, model, ver, language, obfuscated_devId, os, obfuscated_hash, AppState.buildNumber, AppState.storeId, params);
    			bytes = download(new URL(url));
    			if (bytes != null) {
    				s = new String(bytes, "UTF-8");
    			}
    			else {
    				return false;
    			}
    		} catch (Exception e) {
    			return false;
    		} 
    		if (quickCheck) {
    			return true;
    		}
			if (s.length()==0) {
				return false;
			}
			// Response: md5(alerts){$$$$}alerts{$$$$}...
			String[] alerts = s.split("\\{\\$\\$\\$\\$\\}");
			// Exactly three parts are required, so a trailing segment must be present even though
			// only the first two are read.
			if (alerts.length != 3) {
				return false;
			}
			String generatedHash = md5Hex(alerts[1].getBytes());
			if (!alerts[0].equals(generatedHash)) {
				return false;
			}

			String alertString = alerts[1];

			SharedPreferences settings = AppState.context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
            usedAlerts = settings.getString("Used alerts", "");
            if (!usedAlerts.equals("")) {
                usedAlertIds = usedAlerts.split("\\|");
            }

    		this.alertsShown = 0;
			// Alerts are separated by {$$$}, and each record is separated by {$$} into key, id,
			// usage limit, title, message and button spec; keys starting with badge are skipped,
			// and every alert is skipped when suppressAlerts is set.
			alerts = alertString.split("\\{\\$\\$\\$\\}");
			for (int i=0;i<alerts.length;i++) {
				String[] elements = alerts[i].split("\\{\\$\\$\\}");
				if (elements[0].indexOf("badge")==0 || AppState.suppressAlerts) {
					continue;
				}
				int alreadyUsed = settings.getInt(AppState.usedAlertsPrefix+elements[0], 0);
				// For example, with limit 2 and a stored count of 1 the alert is shown again;
				// after the second answer the count is 2 and the alert is passed over.
				if (alreadyUsed<Integer.valueOf(elements[2])) {
					alertId = Integer.valueOf(elements[1]);
					alertKey = Integer.valueOf(elements[0]);
					buttonTexts = elements[5].split("\\{\\$\\}");
					alertPending = true;
					title = elements[3];
					message = elements[4];
					// Only the first alert that qualifies is taken.
					return alertPending;
				}
			}
    	}
    	return alertPending;
	}
}
