/*
 * Stand-in for the image library's controller builder, written for this app from its callers:
 * it builds the controller that makes a SimpleDraweeView show the requested image.
 */
package com.facebook.drawee.a.a;

import android.net.Uri;

public final class c_2 {
	/** What a SimpleDraweeView shows: the image at uri. */
	public static final class Controller {
		public final Uri uri;

		Controller(Uri uri) {
			this.uri = uri;
		}
	}

	private Uri uri;
	private Controller oldController;

	c_2() {
	}

	/** The image request. */
	public c_2 a(Uri uri) {
		this.uri = uri;
		return this;
	}

	/** Whether a tap retries a failed load; the stand-in loads once. */
	public c_2 a(boolean tapToRetry) {
		return this;
	}

	/** The view's current controller, kept when it already shows the same image. */
	public c_2 a(Controller oldController) {
		this.oldController = oldController;
		return this;
	}

	public Controller c() {
		if (oldController != null && oldController.uri.equals(uri)) {
			return oldController;
		}
		return new Controller(uri);
	}
}
