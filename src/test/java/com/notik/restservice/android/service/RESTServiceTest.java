/*
 * Sends requests through RESTService via Robolectric to a throwaway HTTP server that echoes back
 * the method, raw query and body. The test checks where parameters go for GET and for POST, that
 * an error status still carries its body, and that an unreachable server gives 500. Each request
 * stores the receiver's code and body in fields, and the assertions read those fields.
 */
package com.notik.restservice.android.service;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RESTServiceTest {
	private int code;
	private String result;

	/** Sends a request through RESTService and keeps what its receiver gets. */
	private void request(String uri, Integer verb, String password) {
		Bundle params = new Bundle();
		params.putString("username", "a reader");
		params.putString("password", password);
		Intent intent = new Intent().setData(Uri.parse(uri)).putExtra(RESTService.EXTRA_PARAMS, params)
				.putExtra(RESTService.EXTRA_RESULT_RECEIVER, new ResultReceiver(null) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						code = resultCode;
						result = resultData.getString(RESTService.REST_RESULT);
					}
				});
		// A null verb leaves the extra out entirely, which exercises the GET default.
		if (verb != null) {
			intent.putExtra(RESTService.EXTRA_HTTP_VERB, verb);
		}
		Robolectric.buildIntentService(RESTService.class, intent).create().handleIntent();
	}

	@Test
	public void sendsParametersAndHandsOnTheAnswer() throws Exception {
		// echoes the method, query and body; a wrong password is refused
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] answer = (exchange.getRequestMethod() + " " + query + " " + body).getBytes(StandardCharsets.UTF_8);
			// Any request whose query or body contains "wrong" gets 403, which models a refused
			// password.
			exchange.sendResponseHeaders((query + body).contains("wrong") ? 403 : 200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/authenticate";
		try {
			request(uri, null, "secret");
			assertEquals(200, code);
			// For GET the parameters sit in the query and the body is empty, hence the trailing
			// space. The space in "a reader" arrives as %20.
			assertEquals("GET username=a%20reader&password=secret ", result);

			request(uri, RESTService.POST, "secret");
			assertEquals(200, code);
			// A POST carries no query, so getRawQuery gives null and the echo prints it as "null".
			assertEquals("POST null username=a%20reader&password=secret", result);

			request(uri, RESTService.POST, "wrong");
			assertEquals(403, code);
			// The 403 body still arrives because RESTService reads the error stream for statuses
			// of 400 and above.
			assertEquals("POST null username=a%20reader&password=wrong", result);
		} finally {
			server.stop(0);
		}

		// Once the server is stopped the connection fails, and RESTService's IOException path
		// reports 500.
		request(uri, null, "secret");
		assertEquals(500, code);
	}
}
