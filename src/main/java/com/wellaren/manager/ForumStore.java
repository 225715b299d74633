/*
 * Talks to each configured forum over JSON HTTP and keeps one ForumAccess per module id, created
 * on first use from the URL in the settings. Every request goes through call(), which adds the
 * current session token and secret as headers. loadConfig and loadUser store what they fetch on
 * the module's ForumAccess. The profile, statistics and posts calls return a ResultValue whose
 * data is filled only when the server reports success.
 */
package com.wellaren.manager;

import com.wellaren.context.ForumConstants;
import com.wellaren.model.ProfileRow;
import com.wellaren.model.forum.ForumAccess;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.model.forum.UserProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The forum client: each module's ForumAccess, and the calls to the forum at the module's base
 * URL. The session, when set, goes with every call.
 */
public final class ForumStore {
	/** A call's answer: data when success, else the server's message. */
	public static final class ResultValue<T> {
		public boolean success;
		public String message;
		public T data;
	}

	/**
	 * Volatile, so a session set on one thread is seen by calls on other threads; hasSession tests
	 * only the token.
	 */
	public volatile String sessionToken;
	public volatile String sessionSecret;

	private final ConfigManager configManager;
	/**
	 * Guarded by the synchronized getForum, the only code that touches it.
	 */
	private final Map<Long, ForumAccess> forums = new HashMap<Long, ForumAccess>();

	public ForumStore(ConfigManager configManager) {
		this.configManager = configManager;
	}

	public synchronized ForumAccess getForum(long id) {
		ForumAccess forum = forums.get(id);
		if (forum == null) {
			// Created once per id and then reused, so the forumConfig and user set by the load
			// calls stay attached to it.
			forum = new ForumAccess(id, configManager.config.forumUrls.get(id));
			forums.put(id, forum);
		}
		return forum;
	}

	public boolean hasSession() {
		return sessionToken != null;
	}

	public void setSession(String token, String secret) {
		sessionToken = token;
		sessionSecret = secret;
	}

	public void loadConfig(long id) throws IOException, JSONException {
		JSONObject json = call(id, "GET", "/config", new HashMap<String, String>());
		ForumAccess.Config config = new ForumAccess.Config();
		// Each setting is kept as the server's string, or null when it is absent.
		config.signUpEnabled = json.optString("signUpEnabled", null);
		config.guestMemberList = json.optString("guestMemberList", null);
		config.guestSearch = json.optString("guestSearch", null);
		config.messages = json.optString("messages", null);
		config.conversations = json.optString("conversations", null);
		config.restricted = json.optString("restricted", null);
		getForum(id).forumConfig = config;
	}

	/** Sets the module's user from the session, or null when there is none or it is not valid. */
	public void loadUser(long id) throws IOException, JSONException {
		ForumAccess.User user = null;
		// Without a session no request is sent, and the user is cleared.
		if (hasSession()) {
			JSONObject json = call(id, "GET", "/user", new HashMap<String, String>());
			// A missing or false success also leaves the user null.
			if (json.optBoolean("success")) {
				user = new ForumAccess.User();
				user.userName = json.getString("userName");
				user.userId = json.getString("userId");
				user.avatarUrl = json.optString("avatarUrl", null);
			}
		}
		getForum(id).user = user;
	}

	/** Ends the session on the server; true when it was open there. */
	public boolean signOut(long id) {
		try {
			// Without a session nothing is sent; any network or parse error counts as not signed
			// out and returns false.
			return hasSession() && call(id, "POST", "/signout", new HashMap<String, String>()).optBoolean("success");
		} catch (Exception ex) {
			return false;
		}
	}

	public ResultValue<UserProfile> getUserProfile(long id, String userName, String userId)
			throws IOException, JSONException {
		JSONObject json = call(id, "GET", "/profile", user(userName, userId));
		ResultValue<UserProfile> result = result(json);
		if (result.success) {
			UserProfile profile = new UserProfile();
			profile.displayName = json.optString("displayName", null);
			profile.avatarUrl = json.optString("avatarUrl", null);
			// online, lastActivity and registerDate stay null when the server omits them; the
			// dates are read as epoch milliseconds.
			profile.online = json.has("online") ? json.getBoolean("online") : null;
			profile.lastActivity = json.has("lastActivity") ? new Date(json.getLong("lastActivity")) : null;
			profile.registerDate = json.has("registerDate") ? new Date(json.getLong("registerDate")) : null;
			profile.postCount = number(json, "postCount");
			profile.followingCount = number(json, "followingCount");
			profile.followerCount = number(json, "followerCount");
			// A missing extraRows array gives null, not an empty list.
			profile.extraRows = rows(json.optJSONArray("extraRows"), "label", "value");
			result.data = profile;
		}
		return result;
	}

	public ResultValue<ForumStatistics> getStatistics(long id) throws IOException, JSONException {
		JSONObject json = call(id, "GET", "/statistics", new HashMap<String, String>());
		ResultValue<ForumStatistics> result = result(json);
		if (result.success) {
			ForumStatistics statistics = new ForumStatistics();
			statistics.totalThreads = number(json, "totalThreads");
			statistics.totalPosts = number(json, "totalPosts");
			statistics.totalMembers = number(json, "totalMembers");
			statistics.activeMembers = number(json, "activeMembers");
			statistics.totalOnline = number(json, "totalOnline");
			statistics.guestOnline = number(json, "guestOnline");
			result.data = statistics;
		}
		return result;
	}

	/** The topics the user started or the replies the user wrote: a row each, title and text. */
	public ResultValue<List<ProfileRow>> getUserPosts(long id, String userName, String userId,
			ForumConstants.ProfileDisplayMode mode) throws IOException, JSONException {
		Map<String, String> params = user(userName, userId);
		// The enum constant's name, StartedBy or RepliedBy, is sent as the mode; a null mode
		// throws NullPointerException here.
		params.put("mode", mode.name());
		JSONObject json = call(id, "GET", "/posts", params);
		ResultValue<List<ProfileRow>> result = result(json);
		if (result.success) {
			// getJSONArray throws when a successful answer has no posts array, unlike the optional
			// arrays elsewhere.
			result.data = rows(json.getJSONArray("posts"), "title", "text");
		}
		return result;
	}

	private JSONObject call(long id, String method, String path, Map<String, String> params)
			throws IOException, JSONException {
		Map<String, String> headers = new HashMap<String, String>();
		// Both headers are always added, and hold null when there is no session.
		headers.put("X-Session-Token", sessionToken);
		headers.put("X-Session-Secret", sessionSecret);
		return JsonHttp.request(method, getForum(id).url + path, params, headers);
	}

	private static Map<String, String> user(String userName, String userId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", userName);
		params.put("userId", userId);
		return params;
	}

	private static <T> ResultValue<T> result(JSONObject json) {
		ResultValue<T> result = new ResultValue<T>();
		// success defaults to false and message to null when the answer omits them; data is left
		// for the caller to fill.
		result.success = json.optBoolean("success");
		result.message = json.optString("message", null);
		return result;
	}

	private static Long number(JSONObject json, String key) throws JSONException {
		// Boxed, so a missing key yields null instead of 0.
		return json.has(key) ? json.getLong(key) : null;
	}

	private static List<ProfileRow> rows(JSONArray array, String labelKey, String valueKey) throws JSONException {
		if (array == null) {
			return null;
		}
		List<ProfileRow> rows = new ArrayList<ProfileRow>();
		for (int i = 0; i < array.length(); i++) {
			ProfileRow row = new ProfileRow();
			// optString gives an empty string for a missing key, so every row has a non-null label
			// and value.
			row.label = array.getJSONObject(i).optString(labelKey);
			row.value = array.getJSONObject(i).optString(valueKey);
			rows.add(row);
		}
		return rows;
	}
}
