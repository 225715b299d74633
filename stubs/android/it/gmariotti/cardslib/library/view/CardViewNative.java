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

import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
	private CardWithList card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public CardWithList getCard() {
		return card;
	}

	public void setCard(CardWithList card) {
		this.card = card;
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (card.getCardHeader() != null) {
			View headerView = inflater.inflate(card.getCardHeader().getInnerLayout(), this, false);
			card.getCardHeader().setupInnerViewElements(headerView);
			addView(headerView);
		}
		for (final CardWithList.ListObject row : card.getChildren()) {
			View rowView = card.setupChildView(row, inflater.inflate(card.getChildLayoutId(), this, false));
			rowView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (row.getOnItemClickListener() != null) {
						row.getOnItemClickListener().onItemClick(row);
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
	public void replaceCard(CardWithList card) {
		setCard(card);
	}
}
