/*
 * Stand-in for the image library's controller builder, written for this app from its callers:
 * it builds the controller that makes a SimpleDraweeView show the requested image.
 */
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public final class PipelineDraweeControllerBuilder {
	private Uri uri;
	private DraweeController oldController;

	PipelineDraweeControllerBuilder() {
	}

	public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
		this.uri = imageRequest.getSourceUri();
		return this;
	}

	public PipelineDraweeControllerBuilder setUri(Uri uri) {
		this.uri = uri;
		return this;
	}

	/** Whether a tap retries a failed load; the stand-in loads once. */
	public PipelineDraweeControllerBuilder setTapToRetryEnabled(boolean tapToRetryEnabled) {
		return this;
	}

	/** The view's current controller, kept when it already shows the same image. */
	public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
		this.oldController = oldController;
		return this;
	}

	public DraweeController build() {
		if (oldController != null && oldController.uri.equals(uri)) {
			return oldController;
		}
		return new DraweeController(uri);
	}
}
