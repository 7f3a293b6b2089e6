/*
 * Stand-in for the store's licence service, which cannot be reached here. It always refuses: every
 * check answers dontAllow() on the main thread, as a refusal from the service would arrive.
 * Nothing in it can grant a licence.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Key ignored; the library's constructor decodes it and throws IllegalArgumentException when
     * invalid.
     */
    public LicenseChecker(Context context, String publicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            public void run() {
                callback.dontAllow();
            }
        });
    }

    public synchronized void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
