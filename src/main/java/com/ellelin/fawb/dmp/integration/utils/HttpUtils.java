/*
 * Sends POST requests through one shared OkHttpClient, adding a bearer token when one is given,
 * and hands the raw Response back to the caller.
 */
package com.ellelin.fawb.dmp.integration.utils;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class HttpUtils {

	private static final OkHttpClient client = new OkHttpClient();

	public static Response doPost(String url, RequestBody body) throws IOException {
		// A null token means no Authorization header is sent.
		return doPost(url, body, null);
	}

	public static Response doPost(String url, RequestBody body, String accessToken) throws IOException {
		Request.Builder request = new Request.Builder().url(url).post(body);
		if (accessToken != null) {
			request.header("Authorization", "Bearer " + accessToken);
		}
		// The call is synchronous; an error status comes back as a Response, and IOException
		// signals only a transport failure.
		return client.newCall(request.build()).execute();
	}
}
