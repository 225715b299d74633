/*
 * Sends one HTTP request with form-encoded parameters and parses the whole response body as one
 * JSON object. Any method other than POST carries the parameters in the query string, while POST
 * writes them to the body. For a status of 400 or more the body is read from the error stream, so
 * a server's refusal still comes back as JSON and not as an IOException.
 */
package com.wellaren.manager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

/**
 * The servers' protocol: form-encoded parameters (a GET's in the query, a POST's in the body),
 * a JSON object back, whatever the HTTP status.
 */
final class JsonHttp {
	private JsonHttp() {
	}

	static JSONObject request(String method, String url, Map<String, String> params,
			Map<String, String> headers) throws IOException, JSONException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Entries with a null value are skipped, so callers can pass optional parameters
			// without checking them first.
			if (param.getValue() != null) {
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		}
		boolean post = "POST".equals(method);
		HttpURLConnection connection = (HttpURLConnection) new URL(
				post || form.length() == 0 ? url : url + "?" + form).openConnection();
		try {
			connection.setRequestMethod(method);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				if (header.getValue() != null) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (post) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream()
					: connection.getInputStream();
			try {
				// The \A delimiter matches only at the start of the input, so next() returns the
				// whole stream as a single token.
				return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
