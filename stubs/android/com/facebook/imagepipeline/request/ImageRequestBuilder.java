/*
 * Stand-in for the image library's request builder, written for this app from its callers:
 * a request names the image by URI; a resource id becomes "res:///<id>".
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {
	private final Uri uri;

	private ImageRequestBuilder(Uri uri) {
		this.uri = uri;
	}

	public static ImageRequestBuilder newBuilderWithResourceId(int resId) {
		return new ImageRequestBuilder(Uri.parse("res:///" + resId));
	}

	public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
		return new ImageRequestBuilder(uri);
	}

	public ImageRequest build() {
		return new ImageRequest(uri);
	}
}
