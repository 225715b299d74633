/*
 * Stand-in for the card library's base card, written for this app from its callers: a card
 * knows the context its views are made in.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
	protected Context mContext;

	public Card(Context context) {
		mContext = context;
	}
}
