/*
 * Stand-in for the card library's card with a list, written for this app from its callers.
 * init() builds it: initCard() sets it up, initCardHeader() gives the header and initChildren()
 * the rows; CardViewNative then inflates one getChildLayoutId() layout a row, binds it through
 * setupChildView and hands row clicks to the row's listener.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
	/** A row of the list, with the listener its clicks go to. */
	public static class ListObject {
		OnItemClickListener onItemClickListener;

		public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
			this.onItemClickListener = onItemClickListener;
		}

		public OnItemClickListener getOnItemClickListener() {
			return onItemClickListener;
		}
	}

	/** A row that belongs to a card. */
	public static class DefaultListObject extends ListObject {
		protected final Card parentCard;

		public DefaultListObject(Card parentCard) {
			this.parentCard = parentCard;
		}
	}

	/** Told when a row is clicked. */
	public interface OnItemClickListener {
		void onItemClick(ListObject object);
	}

	private CardHeader cardHeader;
	private List<ListObject> children;
	private boolean useProgressBar = true;

	public CardWithList(Context context) {
		super(context);
	}

	protected abstract CardHeader initCardHeader();

	protected abstract void initCard();

	protected abstract List<ListObject> initChildren();

	public abstract View setupChildView(ListObject object, View convertView);

	public abstract int getChildLayoutId();

	/** Whether the card shows a progress bar below its rows. */
	public void setUseProgressBar(boolean useProgressBar) {
		this.useProgressBar = useProgressBar;
	}

	public void init() {
		initCard();
		cardHeader = initCardHeader();
		children = initChildren();
	}

	public CardHeader getCardHeader() {
		return cardHeader;
	}

	public List<ListObject> getChildren() {
		return children;
	}

	public boolean isUsingProgressBar() {
		return useProgressBar;
	}
}
