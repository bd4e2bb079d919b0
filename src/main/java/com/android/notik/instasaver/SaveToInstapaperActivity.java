/*
 * Serves as the entry screen both for sharing text to Instapaper and for signing in. onCreate
 * inspects the launching intent. A plain-text share is kept as pendingSave and is either sent at
 * once when stored credentials exist, or held while RestFragment asks for them. Any other share
 * type gets an error dialog, and a launch without a share shows the login form. The fragments call
 * back into makeDialog, showLogin, showPlaceHolder and the pending-save methods, so pendingSave is
 * the state shared between them. handlePaperSave builds the add request from the stored
 * credentials and routes the result to whichever fragment is present.
 */
package com.android.notik.instasaver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.WazaBe.HoloEverywhere.HoloAlertDialogBuilder;
import com.notik.instasaver.R;
import com.notik.restservice.android.service.RESTService;

public class SaveToInstapaperActivity extends FragmentActivity {
	@SuppressWarnings("unused")
	private static final String TAG = SaveToInstapaperActivity.class.getSimpleName();

	//action and type of the incoming intent.
	protected String action;
	protected String type;
	protected Intent intent;
	protected SharedPreferences mPreferences;
	/**
	 * The share intent still to be sent: set in onCreate, replayed by executePendingSave and
	 * cleared after a 201.
	 */
	private Intent pendingSave;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// requestWindowFeature must come before setContentView, which otherwise makes it throw.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		intent = getIntent();
		action = intent.getAction();
		type = intent.getType();
		setContentView(R.layout.main);
		// ACTION_SEND with a type is a share; anything else, such as a plain launch, goes to the
		// login form.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			
			if ("text/plain".equals(type)) {
				// The intent is kept as pendingSave in both branches, so a login reached later,
				// for example after a 403, can still send it.
				if(userAuthenticated()) {
					pendingSave = intent;
					// The placeholder must be added and its transaction executed before
					// handlePaperSave, which finds it by tag and calls showProgress on it.
					showPlaceHolder();
					handlePaperSave(intent);
				}
				else {
					pendingSave = intent;
					showLogin();
				}
			} else {
				makeDialog("This content cannot be saved to Instapaper", "Error", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
					
				});
				showPlaceHolder();
			}
		}
		else {
			showLogin();
		}
	}
	
	public void showPlaceHolder() {
		// add rather than replace keeps an existing rest_fragment in the manager, where it takes
		// priority in handlePaperSave. executePendingTransactions makes the new fragment findable
		// by tag at once.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fragment_container, new PlaceholderFragment(), "place_holder");
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
	}
	
	public void showLogin() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace removes whatever fragment is in the container, so each call brings a fresh,
		// empty form.
		ft.replace(R.id.fragment_container, new RestFragment(), "rest_fragment");
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
	}
	
	public boolean hasPendingSave() {
		return pendingSave == null ? false : true;
	}
	
	private boolean userAuthenticated() {

		// The user counts as signed in only when both stored values are non-empty; missing keys
		// default to the empty string and count as signed out.
		String username = mPreferences.getString("username", "");
		String password = mPreferences.getString("password", "");
		if(!username.equals("") && !password.equals("")) {
			return true;
		}
		return false;
	}
	
	public AlertDialog makeDialog(String msg, String title, DialogInterface.OnClickListener click) {
		// While the activity is finishing, this returns null without showing anything; the callers
		// here ignore the returned dialog.
		if (isFinishing())
			return null;
		
		AlertDialog dialog;
		// The dialog is built on the parent activity when one exists, otherwise on this one.
		AlertDialog.Builder builder = new HoloAlertDialogBuilder(getParent() != null  ? getParent() : this);
		builder.setMessage(msg)
	       .setCancelable(true).setTitle(title)
	       .setPositiveButton("OK", click == null ? new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	           }
	       } : click);
		dialog = builder.create();
		dialog.show();
		return dialog;
	}

	private void handlePaperSave(Intent intent) {
		dumpIntentExtras(intent);
		// rest_fragment takes priority and, if present, gets the result and raises its own
		// spinner. Otherwise the placeholder must exist, since its showProgress and
		// getResultReceiver are called without a null check.
		RestFragment fragment = (RestFragment)getSupportFragmentManager().findFragmentByTag("rest_fragment");
		PlaceholderFragment placeHolder = null;
		if(fragment == null) {
			placeHolder = (PlaceholderFragment)getSupportFragmentManager().findFragmentByTag("place_holder");
			placeHolder.showProgress("Saving to Instapaper...");
		}
		Intent paperIntent = new Intent(this, RESTService.class);
		paperIntent.setData(Uri.parse("https://www.instapaper.com/api/add"));
	        // Credentials come from preferences, not from the form, so a 200 result must have
	        // stored them first.
	        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			String username = preferences.getString("username", "");
			String password = preferences.getString("password", "");
	    	Bundle bundle = new Bundle();
	    	bundle.putString("username", username);
	    	bundle.putString("password", password);
	    	// The shared text is sent as the url and the share subject as the title; either is
	    	// null when the sharing app leaves that extra out.
	    	bundle.putString("url", intent.getStringExtra(Intent.EXTRA_TEXT));
	    	bundle.putString("title", intent.getStringExtra(Intent.EXTRA_SUBJECT));
	    	// HTTP verb code understood by RESTService
	    	paperIntent.putExtra(RESTService.EXTRA_HTTP_VERB, RESTService.POST);
	    	paperIntent.putExtra(RESTService.EXTRA_PARAMS, bundle);
	    	paperIntent.putExtra(RESTService.EXTRA_RESULT_RECEIVER, fragment == null ? placeHolder.getResultReceiver() : fragment.getResultReceiver());
	    	startService(paperIntent);
	}

	private void dumpIntentExtras(Intent intent) {
		
	}

	public void executePendingSave() {
		// Resends the intent kept in pendingSave; the shown callers check hasPendingSave first,
		// since handlePaperSave reads extras from it.
		handlePaperSave(pendingSave);
	}

	public void clearPendingSave() {
		pendingSave = null;
	}
}
