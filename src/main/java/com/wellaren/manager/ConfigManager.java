/*
 * Reads the app's settings once, in the constructor, from a raw JSON resource into a public
 * Config. A missing required key throws JSONException, which ApplicationContext turns into a
 * start-up failure.
 */
package com.wellaren.manager;

import android.content.Context;

import com.health.and.fitness.FOOD_Weightloss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/** Holds the app's settings, read from res/raw/app_settings.json. */
public final class ConfigManager {
	public static final class Config {
		/** "DARK" or "LIGHT". */
		public String PrimaryBgColor;
		/** "#RRGGBB". */
		public String ActionBarBgColor;
		/** Forum module id to the forum's base URL, in the file's order. */
		public final Map<Long, String> forumUrls = new LinkedHashMap<Long, String>();
		public String authUrl;
	}

	public final Config config = new Config();

	public ConfigManager(Context context) throws IOException, JSONException {
		InputStream in = context.getResources().openRawResource(R.raw.app_settings);
		JSONObject json;
		try {
			// The \A delimiter matches only at the start of the input, so next() returns the whole
			// stream as one string.
			json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			in.close();
		}
		config.PrimaryBgColor = json.getString("PrimaryBgColor");
		config.ActionBarBgColor = json.getString("ActionBarBgColor");
		config.authUrl = json.getString("authUrl");
		JSONArray forums = json.getJSONArray("forums");
		for (int i = 0; i < forums.length(); i++) {
			JSONObject forum = forums.getJSONObject(i);
			// The LinkedHashMap keeps the file's order, so the first entry is the first forum
			// listed; a repeated id keeps its first position but takes the later URL.
			config.forumUrls.put(forum.getLong("id"), forum.getString("url"));
		}
	}
}
