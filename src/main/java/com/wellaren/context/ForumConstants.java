/*
 * Holds forum-wide constants; the class cannot be instantiated.
 */
package com.wellaren.context;

public final class ForumConstants {
	private ForumConstants() {
	}

	/** Which of a user's posts a posts tab lists. */
	public enum ProfileDisplayMode {
		StartedBy, RepliedBy
	}
}
