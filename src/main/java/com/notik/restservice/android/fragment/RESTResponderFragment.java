/*
 * A base fragment for screens that start RESTService requests. It builds the ResultReceiver that
 * goes into each request intent, and that receiver unpacks every reply into a status code and a
 * body string for the subclass's onRESTResult.
 */
package com.notik.restservice.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;

import com.notik.restservice.android.service.RESTService;

/**
 * A fragment that receives the results of the requests that RESTService makes for it.
 */
public abstract class RESTResponderFragment extends Fragment {

	/**
	 * A receiver to hand to RESTService: it passes each result to onRESTResult on the main thread.
	 */
	public ResultReceiver getResultReceiver() {
		// Each call makes a new receiver. Its Handler is bound to the main looper, so
		// onReceiveResult runs on the main thread whichever thread sends.
		return new ResultReceiver(new Handler(Looper.getMainLooper())) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				// RESTService stores null under REST_RESULT when no answer came, so onRESTResult
				// can receive a null body together with code 500.
				onRESTResult(resultCode, resultData.getString(RESTService.REST_RESULT));
			}
		};
	}

	/**
	 * Handles the HTTP status and body of a request.
	 */
	public abstract void onRESTResult(int code, String result);
}
