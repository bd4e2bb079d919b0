/*
 * Robolectric tests that drive SaveToInstapaperActivity through sign-in and link sharing against a
 * local Instapaper server process, started once for the whole class. The helpers copy the steps
 * Android would take: start the activity, run the RESTService intent it queued, then idle the main
 * looper so that results and dialog clicks get delivered. The server's output is also how the
 * tests observe it, since it announces when it is ready and prints one line for each saved link.
 */
package com.android.notik.instasaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.notik.restservice.android.service.RESTService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's jobs against the Instapaper stand-in in stubs/instapaper, which the surefire settings point it at.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveLinkTest {
	private static Process instapaper;
	private static BufferedReader instapaperOutput;

	@BeforeClass
	public static void startInstapaper() throws IOException {
		// The server runs in a separate JVM with one account, reader:secret. Stderr is merged into
		// stdout so that every line comes through one reader.
		instapaper = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/instapaper/InstapaperServer.java", "reader:secret").redirectErrorStream(true).start();
		instapaperOutput = new BufferedReader(new InputStreamReader(instapaper.getInputStream()));
		// Blocks until the server prints its serving line, so no test can send a request before it
		// listens. If the process ends first, readLine returns null and this throws.
		while (!instapaperOutput.readLine().startsWith("serving")) {
		}
	}

	@AfterClass
	public static void stopInstapaper() throws InterruptedException {
		// waitFor lets the server process end before the test class finishes.
		instapaper.destroy();
		instapaper.waitFor();
	}

	private static Intent shareLink() {
		return new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "https://example.org/article").putExtra(Intent.EXTRA_SUBJECT, "An article");
	}

	private static SaveToInstapaperActivity start(Intent intent) {
		return Robolectric.buildActivity(SaveToInstapaperActivity.class, intent).setup().get();
	}

	/** Runs the request that the app started, as Android would, and lets its result reach the app. */
	private static void runRequest(SaveToInstapaperActivity activity) {
		// Under Robolectric a started service is only recorded. This takes the next recorded
		// intent and handles it synchronously in a fresh RESTService.
		Intent request = shadowOf(activity).getNextStartedService();
		Robolectric.buildIntentService(RESTService.class, request).create().handleIntent();
		// Runs whatever the result posted to the main looper, before the test checks the outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes the preference keys that signInStoresCredentials shows a successful sign-in leaving
	 * behind. The username always matches the server's one account.
	 */
	private static void storeCredentials(String password) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("username", "reader").putString("password", password).commit();
	}

	/**
	 * Views 10, 20 and 30 are the username field, the password field and the Sign in button, as
	 * SaveToInstapaperActivityTest checks. The click starts a request, which runRequest then
	 * carries out.
	 */
	private static void signIn(SaveToInstapaperActivity activity, String password) {
		((EditText) activity.findViewById(10)).setText("reader");
		((EditText) activity.findViewById(20)).setText(password);
		activity.findViewById(30).performClick();
		runRequest(activity);
	}

	private static AlertDialog dialog(String title) {
		// Only the newest dialog is examined, so the title check also confirms which dialog
		// appeared last.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private static void clickOk(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertLinkSaved(SaveToInstapaperActivity activity) throws IOException {
		assertEquals("Saved to Instapaper", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// Blocks until the server prints its next line. That line is the save message from
		// /api/add, built from the username, url and title parameters the app sent.
		assertEquals("saved for reader: https://example.org/article An article", instapaperOutput.readLine());
	}

	@Test
	public void signInStoresCredentials() {
		SaveToInstapaperActivity activity = start(new Intent(Intent.ACTION_MAIN));
		signIn(activity, "secret");

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals("reader", preferences.getString("username", ""));
		assertEquals("secret", preferences.getString("password", ""));
		clickOk(dialog("Success"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongPasswordStoresNothing() {
		SaveToInstapaperActivity activity = start(new Intent(Intent.ACTION_MAIN));
		signIn(activity, "wrong");

		dialog("Error");
		// Uses contains instead of reading with a default, so even an empty stored password would
		// fail the test.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("password"));
	}

	@Test
	public void sharedLinkIsSavedWhenSignedIn() throws IOException {
		storeCredentials("secret");
		SaveToInstapaperActivity activity = start(shareLink());
		runRequest(activity);

		assertLinkSaved(activity);
	}

	@Test
	public void rejectedStoredPasswordAsksToSignInAgain() throws IOException {
		storeCredentials("old");
		SaveToInstapaperActivity activity = start(shareLink());
		// The server refuses the stored password "old", which gives an Error dialog. After a new
		// sign-in succeeds, the link request is started again.
		runRequest(activity);
		clickOk(dialog("Error"));
		signIn(activity, "secret");
		clickOk(dialog("Success"));
		runRequest(activity);

		assertLinkSaved(activity);
	}

	@Test
	public void sharedLinkIsSavedAfterSigningIn() throws IOException {
		SaveToInstapaperActivity activity = start(shareLink());
		signIn(activity, "secret");
		clickOk(dialog("Success"));
		// The test expects no request before sign-in, so signIn's runRequest takes the sign-in
		// call and this one takes the link request that follows its Success dialog.
		runRequest(activity);

		assertLinkSaved(activity);
	}
}
