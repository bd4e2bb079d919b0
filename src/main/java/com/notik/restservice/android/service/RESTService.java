/*
 * Carries out one HTTP request per intent on the IntentService worker thread. It reads the target
 * URI, the verb and a Bundle of string parameters from the intent, form-encodes the parameters,
 * and sends them in the query for GET or in the body for POST. The resulting status and response
 * text then go to the ResultReceiver carried in the same intent.
 */
package com.notik.restservice.android.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * Makes the HTTP request that an intent describes and sends its status and body to the intent's ResultReceiver.
 */
public class RESTService extends IntentService {
	private static final String TAG = RESTService.class.getSimpleName();

	public static final String EXTRA_HTTP_VERB = "net.notik.android.restservicetutorial.EXTRA_HTTP_VERB";
	public static final String EXTRA_PARAMS = "net.sampledev.android.restservicetutorial.EXTRA_PARAMS";
	public static final String EXTRA_RESULT_RECEIVER = "net.sampledev.android.restservicetutorial.EXTRA_RESULT_RECEIVER";
	public static final String REST_RESULT = "net.sampledev.android.restservicetutorial.REST_RESULT";

	public static final int GET = 1;
	public static final int POST = 2;

	public RESTService() {
		super("restservice");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Uri action = intent.getData();
		Bundle params = intent.getBundleExtra(EXTRA_PARAMS);
		// Any verb other than POST is sent as GET, and that includes an intent with no verb extra.
		int verb = intent.getIntExtra(EXTRA_HTTP_VERB, GET);
		ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);

		// parameters, form-encoded: in the query of a GET, in the body of a POST
		Uri.Builder form = new Uri.Builder();
		// EXTRA_PARAMS must be present, because a missing bundle fails here before any request is
		// made.
		for (String key : params.keySet()) {
			// Entries whose value is null are left out of the form, so they reach the server
			// neither as an empty value nor as a key.
			if (params.getString(key) != null) {
				form.appendQueryParameter(key, params.getString(key));
			}
		}
		// Values come out percent-encoded, so "a reader" becomes a%20reader. The query can be null
		// when nothing was appended, and the POST write below allows for that.
		String query = form.build().getEncodedQuery();

		// a request that gets no HTTP answer is a server error
		int code = 500;
		String body = null;
		try {
			URL url = new URL(verb == POST ? action.toString() : action.buildUpon().encodedQuery(query).toString());
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			if (verb == POST) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(query == null ? new byte[0] : query.getBytes("UTF-8"));
				}
			}
			code = connection.getResponseCode();
			// Statuses of 400 and above are read from the error stream, so the body of a 403 still
			// reaches the receiver. A missing stream gives an empty body rather than null.
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			body = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
			connection.disconnect();
		} catch (IOException e) {
			Log.e(TAG, "No answer from " + action, e);
		}

		Bundle result = new Bundle();
		result.putString(REST_RESULT, body);
		// Exactly one send happens per intent, whether the request succeeded, was refused or
		// failed to connect.
		receiver.send(code, result);
	}
}
