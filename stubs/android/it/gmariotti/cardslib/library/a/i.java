/*
 * Stand-in for the card library's card header, written for this app from its callers: the
 * header's layout, its title A, and a(View), which binds the inflated layout.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
	public String A;
	private final int layoutRes;

	public i(Context context, int layoutRes) {
		this.layoutRes = layoutRes;
	}

	public int layoutRes() {
		return layoutRes;
	}

	/** Binds the header's inflated layout. */
	public void a(View view) {
	}
}
