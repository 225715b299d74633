/*
 * Stand-in for the card library's card with a list, written for this app from its callers.
 * w() builds it: b() sets it up, a() gives the header and c() the rows; CardViewNative then
 * inflates one d() layout a row, binds it through a(row, view) and hands row clicks to the
 * row's listener.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
	/** A row of the list, with the listener its clicks go to. */
	public static class c_2 {
		d_2 listener;

		public void a(d_2 listener) {
			this.listener = listener;
		}

		public d_2 getListener() {
			return listener;
		}
	}

	/** A row that belongs to a card. */
	public static class a_3 extends c_2 {
		protected final b_2 parent;

		public a_3(b_2 parent) {
			this.parent = parent;
		}
	}

	/** Told when a row is clicked. */
	public interface d_2 {
		void a(c_2 card);
	}

	private i header;
	private List<c_2> children;
	private boolean useProgressBar = true;

	public a_2(Context context) {
		super(context);
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c_2> c();

	public abstract View a(c_2 card, View convertView);

	public abstract int d();

	/** Whether the card shows a progress bar below its rows. */
	public void a(boolean useProgressBar) {
		this.useProgressBar = useProgressBar;
	}

	public void w() {
		b();
		header = a();
		children = c();
	}

	public i getHeader() {
		return header;
	}

	public List<c_2> getChildren() {
		return children;
	}

	public boolean isUsingProgressBar() {
		return useProgressBar;
	}
}
