/*
 * Stand-in for the image library's controller, written for this app from its callers: what a
 * SimpleDraweeView shows, the image at uri.
 */
package com.facebook.drawee.interfaces;

import android.net.Uri;

public final class DraweeController {
	public final Uri uri;

	public DraweeController(Uri uri) {
		this.uri = uri;
	}
}
