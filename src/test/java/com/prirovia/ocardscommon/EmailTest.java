/*
 * Sends a reading by email through a local AffirmStub and checks what the app shows for each kind
 * of answer. Setup starts the stub on a free port with the app's secret key and a temporary
 * outbox, points AppState.affirmHost at it, reads a four-card spread and opens the email form.
 * send fills the form, taps send and polls until a mail or a new dialog appears. The Contacts
 * provider answers the contact picks that fill the sender or recipient fields.
 */
package com.prirovia.ocardscommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;

import com.prirovia.ocardsbafaeryforest_app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;

import stubs.AffirmStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Email a reading through the email service's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EmailTest {
	Host host;
	AffirmStub stub;
	/**
	 * A temporary directory where the stub writes each accepted message as a file.
	 */
	Path outbox;

	@Before
	public void aFourCardReadingWithTheServiceRunning() throws Exception {
		host = Host.atMainMenu();
		outbox = Files.createTempDirectory("outbox");
		// Port 0 lets the stub take any free port, so affirmHost must be set from baseUrl before
		// anything is sent. Sharing secretKey lets the stub accept the app's checksum.
		stub = AffirmStub.start(0, AppState.secretKey, outbox);
		AppState.affirmHost = stub.baseUrl();
		ReadingTest.readSpread(host, AppState.ButtonId.BUTTON_4);
		host.tap(AppState.emailButton);
		assertEquals(View.VISIBLE, AppState.emailFieldBody.getVisibility());
	}

	@After
	public void stopTheService() {
		stub.stop();
	}

	/** Fills the fields and taps send; returns the dialog the answer shows, or null. */
	AlertDialog send(String to) throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		AppState.emailFieldFromName.setText("Ann");
		AppState.emailFieldFromAddress.setText("ann@example.org");
		AppState.emailFieldToAddress.setText(to);
		AppState.emailFieldBody.setText("For you");
		int sent = stub.sent().size();
		host.tap(host.screen.sendEmail);
		for (int i = 0; i < 100 && stub.sent().size() == sent && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
		return after == before ? null : after;
	}

	@Test
	public void aSendLeavesOneMessageInTheOutboxAndShowsNoDialog() throws Exception {
		assertEquals(null, send("bo@example.org"));
		assertEquals(1, stub.sent().size());
		AffirmStub.Mail mail = stub.sent().get(0);
		assertEquals("Ann", mail.name());
		assertEquals("ann@example.org", mail.from());
		assertEquals("bo@example.org", mail.to());
		assertEquals("For you", mail.message());
		// Every card in the reading appears in the mailed text as "card " followed by its id.
		for (ReadingScreen.Item item : host.screen.activeItems)
			assertTrue(mail.reading().contains("card " + item.card.id));
		assertEquals(1, Files.list(outbox).count());
		// A successful send hides the form and plays the sendmail sound.
		assertEquals(View.GONE, AppState.emailFieldBody.getVisibility());
		assertTrue(shadowOf(AppState.soundPool).wasResourcePlayed(R.raw.sendmail));
	}

	@Test
	public void theServicesAnswersShowTheirMessages() throws Exception {
		AlertDialog dialog = send("not an address");
		assertEquals(AppState.emailToInvalidMsg, shadowOf(dialog).getTitle().toString());
		// The form is reopened before each further send.
		host.tap(AppState.emailButton);
		String secret = AppState.secretKey;
		// A different key makes the checksum fail, and the finally block restores the real key for
		// later tests.
		AppState.secretKey = "another secret";
		try {
			assertEquals(AppState.checksumErrorMsg, shadowOf(send("bo@example.org")).getTitle().toString());
		} finally {
			AppState.secretKey = secret;
		}
		// With the stub stopped, the app reports no connection, and across all three attempts
		// nothing reached the outbox.
		stub.stop();
		host.tap(AppState.emailButton);
		assertEquals("No internet connection.", shadowOf(send("bo@example.org")).getTitle().toString());
		assertEquals(0, stub.sent().size());
	}

	/** The contacts a picked contact's addresses are read from. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the app's projection, so the row's three values must match its
			// column count; the asserts show their order as id, name, address.
			MatrixCursor cursor = new MatrixCursor(projection);
			// Only contact id 7 has a row, and any other id gets an empty cursor.
			if ("7".equals(args[0]))
				cursor.addRow(new Object[] {7, "Bo", "bo@example.org"});
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aContactPickedWithTheSecondPickerFillsTheRecipient() {
		// Registering under the contacts authority routes the app's contact lookups to Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		host.tap(host.screen.picker1);
		Intent pick = shadowOf(host.run).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The result's URI ends in 7, the id the provider answers.
		shadowOf(host.run).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		// picker1 fills only the recipient address and leaves the sender name empty.
		assertEquals("bo@example.org", AppState.emailFieldToAddress.getText().toString());
		assertEquals("", AppState.emailFieldFromName.getText().toString());

		host.tap(host.screen.picker0);
		pick = shadowOf(host.run).getNextStartedActivityForResult().intent;
		shadowOf(host.run).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		// picker0 fills both the sender name and the sender address, and the reading screen stays
		// the current menu.
		assertEquals("Bo", AppState.emailFieldFromName.getText().toString());
		assertEquals("bo@example.org", AppState.emailFieldFromAddress.getText().toString());
		assertSame(host.screen, AppState.currentMenu);
	}
}
