/*
 * Stand-in for the card library's base card, written for this app from its callers: a card
 * knows the context its views are made in.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
	protected Context v;

	public b_2(Context context) {
		v = context;
	}
}
