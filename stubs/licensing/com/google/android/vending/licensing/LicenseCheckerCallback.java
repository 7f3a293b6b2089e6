/*
 * Stand-in for the licence service's callback (see LicenseChecker in this folder).
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow();

    void dontAllow();

    void applicationError(int errorCode);
}
