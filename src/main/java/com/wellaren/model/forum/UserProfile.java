/*
 * One forum user's profile. Boxed and reference fields stay null when unset, and extraRows holds
 * further label/value rows.
 */
package com.wellaren.model.forum;

import com.wellaren.model.ProfileRow;

import java.util.Date;
import java.util.List;

public final class UserProfile {
	public String displayName;
	public String avatarUrl;
	public Boolean online;
	public Date lastActivity;
	public Date registerDate;
	public Long postCount;
	public Long followingCount;
	public Long followerCount;
	public List<ProfileRow> extraRows;
}
