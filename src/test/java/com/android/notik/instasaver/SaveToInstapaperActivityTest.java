/*
 * Robolectric checks of how SaveToInstapaperActivity reacts to the way it is launched. A launcher
 * start must build the sign-in form with its views under the ids 5, 10, 20 and 30. A shared image
 * must be refused with an error dialog that finishes the activity once confirmed.
 */
package com.android.notik.instasaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SaveToInstapaperActivityTest {

	@Test
	public void launcherShowsSignInForm() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SaveToInstapaperActivity activity = Robolectric.buildActivity(SaveToInstapaperActivity.class, launch).setup().get();

		// Views are looked up by fixed numeric ids, and SaveLinkTest relies on the same ids for
		// signing in.
		assertEquals("Please enter your Instapaper credentials", ((TextView) activity.findViewById(5)).getText().toString());
		assertEquals("Email or Username", ((EditText) activity.findViewById(10)).getHint().toString());
		assertEquals("Password", ((EditText) activity.findViewById(20)).getHint().toString());
		assertEquals("Sign in", ((Button) activity.findViewById(30)).getText().toString());
	}

	@Test
	public void sharedImageCannotBeSaved() {
		// Only the MIME type is set and no text is attached. The test expects the error dialog
		// right after setup, with no user action.
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/png");
		SaveToInstapaperActivity activity = Robolectric.buildActivity(SaveToInstapaperActivity.class, share).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error", shadowOf(dialog).getTitle().toString());
		assertEquals("This content cannot be saved to Instapaper", shadowOf(dialog).getMessage().toString());
		// Idling the main looper after the click lets the work the click posted run before
		// finishing is checked.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
