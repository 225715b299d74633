/*
 * Client for the account server, plus the session it returned. Api turns each call into a map of
 * named parameters, posts it to the base URL plus a path, and reads the JSON answer into a
 * LoginResult. The session field is volatile, so a write from one thread is visible to readers on
 * other threads.
 */
package com.wellaren.manager;

import com.wellaren.data.auth.LoginRequest;
import com.wellaren.data.auth.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** The app's account: the account server's client and the session it gave. */
public final class AuthManager {
	/** The account server's calls. Each answers a status, "SUCCESS" or the reason it refused. */
	public static final class Api {
		private final String url;

		Api(String url) {
			this.url = url;
		}

		public LoginResult login(LoginRequest request) throws IOException, JSONException {
			Map<String, String> params = new HashMap<String, String>();
			params.put("provider", request.provider);
			// A null appGuid is sent as a null parameter rather than failing on toString.
			params.put("appGuid", request.appGuid == null ? null : request.appGuid.toString());
			params.put("idToken", request.idToken);
			params.put("displayName", request.displayName);
			params.put("email", request.email);
			params.put("clientId", request.clientId);
			params.put("username", request.username);
			params.put("password", request.password);
			return post("/login", params);
		}

		public LoginResult signup(LoginRequest request) throws IOException, JSONException {
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", request.username);
			params.put("password", request.password);
			params.put("email", request.email);
			params.put("displayName", request.displayName);
			return post("/signup", params);
		}

		public LoginResult resetPassword(String email) throws IOException, JSONException {
			Map<String, String> params = new HashMap<String, String>();
			params.put("email", email);
			return post("/reset", params);
		}

		private LoginResult post(String path, Map<String, String> params) throws IOException, JSONException {
			// No extra headers are sent: account calls carry no session.
			JSONObject json = JsonHttp.request("POST", url + path, params, new HashMap<String, String>());
			LoginResult result = new LoginResult();
			// getString throws JSONException when status is missing, and AuthTask turns that
			// exception into a toast.
			result.status = json.getString("status");
			// optString with a null fallback leaves session null when the server sent none.
			result.session = json.optString("session", null);
			return result;
		}
	}

	public final Api api;
	public volatile String session;

	public AuthManager(String url) {
		api = new Api(url);
	}
}
