/*
 * Immutable carrier of an activity's request and result codes, posted by AuthActivity on the event
 * bus.
 */
package com.wellaren.data;

/** An activity result, posted on the event bus for the fragments that started it. */
public final class ResultEvent {
	public final int requestCode;
	public final int resultCode;

	public ResultEvent(int requestCode, int resultCode) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
	}
}
