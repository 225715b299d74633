/*
 * Pairs a forum module's fixed id and URL with a configuration and a user that can change, plus
 * helpers that read the configuration's string flags.
 */
package com.wellaren.model.forum;

/**
 * One forum module: its id and base URL from the app's settings, the forum's configuration and
 * the signed-in user, both filled by ForumStore.
 */
public final class ForumAccess {
	/** The forum's flags; "1" turns a feature on. */
	public static final class Config {
		public String signUpEnabled;
		public String guestMemberList;
		public String guestSearch;
		public String messages;
		public String conversations;
		public String restricted;
	}

	public static final class User {
		public String userName;
		public String userId;
		public String avatarUrl;
	}

	public final long moduleId;
	public final String url;
	/**
	 * volatile, so a value set on a background thread is seen by the main thread without locking.
	 * It is null until loaded.
	 */
	public volatile Config forumConfig;
	/**
	 * Null means signed out, and isSignedIn checks only this field.
	 */
	public volatile User user;

	public ForumAccess(long moduleId, String url) {
		this.moduleId = moduleId;
		this.url = url;
	}

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isGuestSearchEnabled() {
		// Each flag helper is false when the config is missing and true only for the exact string
		// "1", so "0", null or "true" all read as off.
		return forumConfig != null && "1".equals(forumConfig.guestSearch);
	}

	public boolean isMessageEnabled() {
		return forumConfig != null && "1".equals(forumConfig.messages);
	}

	public boolean isConversationEnabled() {
		return forumConfig != null && "1".equals(forumConfig.conversations);
	}

	public boolean isRestricted() {
		return forumConfig != null && "1".equals(forumConfig.restricted);
	}
}
