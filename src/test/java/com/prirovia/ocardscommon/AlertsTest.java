/*
 * Drives the alert, store-link and ad-check paths of the app against a local VendorStub server and
 * checks what each one shows, starts or records. Each test builds a Host, waits on background work
 * with waitFor, which also runs the main looper, and then reads the dialogs, started intents, stub
 * query logs and the "AppData" preferences. A new stub serves each test, and the tests restore the
 * static AppState flags they change so that later tests are not affected.
 */
package com.prirovia.ocardscommon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import stubs.VendorStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Vendor alerts, store links and the ad check, against the vendor's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
	/**
	 * Started fresh before each test and stopped after it, so alerts, store links and query logs
	 * never carry over between tests.
	 */
	VendorStub stub;

	@Before
	public void startTheStandIn() throws Exception {
		// config.csv's vendorservice and adservice
		stub = VendorStub.start(8092);
	}

	@After
	public void stopIt() {
		// This static flag is raised before the stub stops and stays set for whatever runs
		// afterwards.
		AlertController.cancelled = true;
		stub.stop();
	}

	/**
	 * Polls up to 200 times at 25 ms, which is about five seconds, and idles the main looper each
	 * round so that work posted to the UI thread can run. On timeout it returns quietly, so the
	 * caller's next assert is what fails.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The same preferences file in which the app records used-alert counts and the "JumpTap"
	 * ad-check answer.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("AppData", Context.MODE_PRIVATE);
	}

	@Test
	public void anAlertShowsOnceTheMenuIsUpAndNoLongerOnceUsedUp() throws Exception {
		// The alert's key "5" is the key its use count is stored under, and its second and third
		// values come back as a and b in the follow-up query.
		stub.addAlert("5", "77", "1", "News", "A new deck", "Later", "", "Open", "url:localhost/deck");
		Host host = new Host();
		waitFor(() -> AppState.alertFound);
		// The dialog already showing before the menu is reached; the alert is recognised only as a
		// newer dialog than this one.
		final AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		host.tap(host.screen.introForward);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != licence);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("News", shadowOf(alert).getTitle().toString());
		assertEquals("A new deck", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent link = shadowOf(host.run).getNextStartedActivity();
		assertEquals("http://localhost/deck", link.getDataString());
		// One tap on the positive button records one use against key 5.
		assertEquals(1, prefs().getInt(AppState.usedAlertsPrefix + "5", 0));
		// The second vendor query is the one that reports the shown alert.
		waitFor(() -> stub.alertQueries().size() == 2);
		assertTrue(stub.alertQueries().get(1).endsWith("&a=77&b=1"));
		host.controller.pause().stop().destroy();

		// Second launch: with one use recorded for key 5 and that alert's third value being 1, no
		// alert should follow.
		host = new Host();
		waitFor(() -> stub.alertQueries().size() == 3);
		waitFor(() -> !AppState.alertController.requesting);
		final AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		host.tap(host.screen.introForward);
		// Gives a late dialog time to appear, so that the assertSame below proves none did.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(AppState.alertFound);
	}

	/** checkAlerts on a new controller, against what the stand-in now serves. */
	static boolean check() {
		// A new controller each time, so no alertKey or request state from an earlier check leaks
		// into the result.
		return new AlertController().checkAlerts(null, false);
	}

	@Test
	public void checkAlertsRules() throws Exception {
		new Host();
		stub.addAlert("badge1", "1", "9", "Badge", "b", "x", "", "y", "");
		// The only alert served so far has key "badge1", and it yields no alert.
		assertFalse(check());
		stub.addAlert("6", "2", "2", "Two", "m", "x", "", "y", "");
		AlertController controller = new AlertController();
		assertTrue(controller.checkAlerts(null, false));
		assertEquals(6, controller.alertKey);
		// For an alert whose second and third values are 2, two recorded uses hide it and one use
		// still shows it.
		prefs().edit().putInt(AppState.usedAlertsPrefix + "6", 2).commit();
		assertFalse(check());
		prefs().edit().putInt(AppState.usedAlertsPrefix + "6", 1).commit();
		assertTrue(check());
		// Static flag; the finally block restores it even when the assert fails.
		AppState.suppressAlerts = true;
		try {
			assertFalse(check());
		} finally {
			AppState.suppressAlerts = false;
		}
		// An empty reply tail makes the check fail, and "end" restores a tail the check accepts.
		stub.setAlertTail("");
		assertFalse(check());
		stub.setAlertTail("end");
		// A hash set by the stub fails the check; null returns the stub to its normal replies.
		stub.setAlertHash("0123456789abcdef0123456789abcdef");
		assertFalse(check());
		stub.setAlertHash(null);
		AppState.alertsDisabled = true;
		try {
			assertFalse(check());
		} finally {
			AppState.alertsDisabled = false;
		}
	}

	@Test
	public void aStoreLinkStartsItsIntentOnAGoodAnswerOnly() throws Exception {
		Host host = new Host();
		stub.putStoreLink("com.example.deck", "uri:market://details?id=com.example.deck");
		// The "app:" prefix is accepted, and the 3 travels to the market query as as=3.
		assertTrue(AlertController.openLink("app:com.example.deck", 3));
		// Waits until the one market query is done and the progress dialog has closed.
		waitFor(() -> stub.marketQueries().size() == 1 && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		waitFor(() -> shadowOf(host.run).peekNextStartedActivity() != null);
		// The stub's "uri:" value is opened with that prefix removed.
		assertEquals("market://details?id=com.example.deck", shadowOf(host.run).getNextStartedActivity().getDataString());
		assertTrue(stub.marketQueries().get(0).startsWith("p=com.example.deck&as=3&"));

		stub.putStoreLinkBadHash("com.example.other", "uri:market://details?id=com.example.other");
		final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// A bare package name is also accepted, but this answer's hash does not match, so an error
		// dialog replaces the progress dialog and no activity starts.
		assertTrue(AlertController.openLink("com.example.other", 4));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != progress && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "Connection Error".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		assertEquals("Unable to Connect to Market", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(host.run).getNextStartedActivity());
		assertNotSame(progress, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theAdCheckRecordsItsAnswer() throws Exception {
		stub.addApprovedApp("FaeryForest");
		new Host();
		// Launching the app runs the ad check, which stores a true "JumpTap" answer for an
		// approved app after exactly one query.
		waitFor(() -> prefs().getBoolean("JumpTap", false));
		assertTrue(prefs().getBoolean("JumpTap", false));
		assertEquals(1, stub.adCheckQueries().size());
	}
}
