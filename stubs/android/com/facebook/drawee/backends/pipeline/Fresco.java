/*
 * Stand-in for the image library's entry point, written for this app from its callers (the
 * served library needs its native code, which this host cannot load): it gives a new
 * controller builder.
 */
package com.facebook.drawee.backends.pipeline;

public final class Fresco {
	private Fresco() {
	}

	public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
		return new PipelineDraweeControllerBuilder();
	}
}
