/*
 * Stand-in for the card library's card view, written for this app from its callers: it shows
 * a card's header and one view a row, and calls the row's listener when a row is clicked.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
	private a_2 card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public a_2 getCard() {
		return card;
	}

	public void setCard(a_2 card) {
		this.card = card;
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (card.getHeader() != null) {
			View headerView = inflater.inflate(card.getHeader().layoutRes(), this, false);
			card.getHeader().a(headerView);
			addView(headerView);
		}
		for (final a_2.c_2 row : card.getChildren()) {
			View rowView = card.a(row, inflater.inflate(card.d(), this, false));
			rowView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (row.getListener() != null) {
						row.getListener().a(row);
					}
				}
			});
			addView(rowView);
		}
		if (card.isUsingProgressBar()) {
			addView(new ProgressBar(getContext()));
		}
	}

	/** Replaces the shown card. */
	public void a(a_2 card) {
		setCard(card);
	}
}
