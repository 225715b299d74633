/*
 * Forum counters, each a boxed Long so a missing value stays null.
 */
package com.wellaren.model.forum;

public final class ForumStatistics {
	public Long totalThreads;
	public Long totalPosts;
	public Long totalMembers;
	public Long activeMembers;
	public Long totalOnline;
	public Long guestOnline;
}
