/*
 * Shows a plain background while a shared link is being saved, and reacts to the status code
 * RESTService reports back through this fragment's result receiver. SaveToInstapaperActivity
 * raises the spinner through showProgress. onRESTResult closes it and, depending on the code,
 * shows an error, reloads the login form, or finishes the activity. A 200 stores the credentials
 * and, after the user presses OK, replays the pending save. The fragment relies on being attached
 * to SaveToInstapaperActivity, since it casts getActivity() to it.
 */
package com.android.notik.instasaver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.notik.instasaver.R;
import com.notik.restservice.android.fragment.RESTResponderFragment;
import com.notik.restservice.android.service.RESTService;

@SuppressLint("ValidFragment")
public class PlaceholderFragment extends RESTResponderFragment implements View.OnClickListener {
    /**
     * Tag for debugging
     */
    private static final String TAG = RestFragment.class.getSimpleName();

    protected LoginView loginView;
    
    /**
     * dialog is raised by onClick, while mProgressDialog is raised by showProgress; onRESTResult
     * closes both.
     */
    protected ProgressDialog dialog;
    protected EditText username;
    protected EditText password;
    protected ProgressDialog mProgressDialog;

    /**
     * Shows a titleless, indeterminate, non-cancelable dialog on the hosting activity, and keeps
     * only the newest one in mProgressDialog.
     */
    public void showProgress(String msg) {
    	mProgressDialog = ProgressDialog.show(getActivity(), "", msg, true, false);
    }

	public PlaceholderFragment() {
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// Inflated without a parent, so the layout root's own layout parameters are not taken from
    	// the container.
    	return inflater.inflate(R.layout.plain_background, null);
    }

    /**
     * Handle the results of the web service
     */
    @Override
    public void onRESTResult(int code, String result) {

        // Only the status code is logged; the response body in result is never read.
        Log.v(TAG, code + "");

        // dismiss previous progress dialog, if it exists
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dismissProgress();
        // handle result
        switch (code) {
        // 403 shows an error and swaps in the login form so the user can retype the credentials,
        // while the pending save is kept. Codes not listed here only close the dialogs.
        case 403: // wrong username or password
        	((SaveToInstapaperActivity)getActivity()).makeDialog("Incorrect username or password. Please check your credentials and try again.", "Error", null);
        	((SaveToInstapaperActivity)getActivity()).showLogin();
            break;
        // 201 clears the pending save before finishing, so nothing sends it again.
        case 201: // page saved
        	Toast.makeText(getActivity(), "Saved to Instapaper", Toast.LENGTH_LONG).show();
        	((SaveToInstapaperActivity)getActivity()).clearPendingSave();
        	getActivity().finish();
        	break;
        // 500 only shows a dialog; this fragment stays and the pending save is kept.
        case 500: // server error
        	((SaveToInstapaperActivity)getActivity()).makeDialog("The service encountered an error. Please try again later.", "Sorry", null);
        	break;
        // 200 stores the typed username and password under the keys the activity reads to decide
        // the user is signed in and to build the save request.
        case 200: // valid username and password
        	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        	SharedPreferences.Editor editor = preferences.edit();

			editor.putString("username", username.getText().toString());
			editor.putString("password", password.getText().toString());

			// apply writes in the background and exists from Gingerbread on; older versions fall
			// back to the blocking commit.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				editor.apply();
			} else {
				editor.commit();
			}
        	//show dialog confirming result, if the user confirms, continue to do things.
        	((SaveToInstapaperActivity)getActivity()).makeDialog("You have succesfully logged into your Instapaper account!", "Success", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					// After OK, a queued shared link is sent with the new credentials; with
					// nothing queued, the activity closes.
					if(((SaveToInstapaperActivity)getActivity()).hasPendingSave()) {
						((SaveToInstapaperActivity) getActivity()).executePendingSave();
					}
					else {
						getActivity().finish();
					}
				}
        	});
        	break;
        }
    }
    
    /**
     * Does nothing when no dialog was created or it is already gone, so calling it twice or before
     * showProgress is harmless.
     */
    public void dismissProgress() {
    	if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
    	}
    }

    @Override
    public void onClick(View v) {
    	// The spinner appears for any click, before the id is checked.
    	dialog = ProgressDialog.show(getActivity(), "", "Signing in...", true, false);
    	switch (v.getId()) {
         // Only id 30 sends a request: the credentials go as parameters to the authenticate URL,
         // and the answer returns to onRESTResult through getResultReceiver.
         case 30:
       	 Activity a = getActivity();
       	 Intent msgIntent = new Intent(a, RESTService.class);
       	 msgIntent.setData(Uri.parse("https://www.instapaper.com/api/authenticate"));
       	 Bundle bundle = new Bundle();
       	 bundle.putString("username", username.getText().toString());
       	 bundle.putString("password", password.getText().toString());
       	 msgIntent.putExtra(RESTService.EXTRA_PARAMS, bundle);
       	 	msgIntent.putExtra(RESTService.EXTRA_RESULT_RECEIVER, getResultReceiver());
       	 
         //start network thread
         a.startService(msgIntent);
       	 	break;
    	}
    }
}
