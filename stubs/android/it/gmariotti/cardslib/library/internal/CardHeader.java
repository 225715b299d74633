/*
 * Stand-in for the card library's card header, written for this app from its callers: the
 * header's layout, its title, and setupInnerViewElements, which binds the inflated layout.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
	public String title;
	private final int innerLayout;

	public CardHeader(Context context, int innerLayout) {
		this.innerLayout = innerLayout;
	}

	public int getInnerLayout() {
		return innerLayout;
	}

	/** Binds the header's inflated layout. */
	public void setupInnerViewElements(View view) {
	}
}
