/*
 * Stand-in for the image library's request builder, written for this app from its callers:
 * a request names the image by URI; a resource id becomes "res:///<id>".
 */
package com.facebook.imagepipeline.l;

import android.net.Uri;

public final class b_2 {
	private final Uri uri;

	private b_2(Uri uri) {
		this.uri = uri;
	}

	public static b_2 a(int resId) {
		return new b_2(Uri.parse("res:///" + resId));
	}

	public static b_2 a(Uri uri) {
		return new b_2(uri);
	}

	/** The request: the image's URI. */
	public Uri a() {
		return uri;
	}
}
