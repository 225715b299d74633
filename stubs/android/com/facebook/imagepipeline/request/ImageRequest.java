/*
 * Stand-in for the image library's image request, written for this app from its callers: the
 * image's URI.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequest {
	private final Uri sourceUri;

	ImageRequest(Uri sourceUri) {
		this.sourceUri = sourceUri;
	}

	public Uri getSourceUri() {
		return sourceUri;
	}
}
