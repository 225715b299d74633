/*
 * Stand-in for the app's event bus, written for this app from its callers: it hands on to
 * de.greenrobot.event.EventBus.
 */
package b.a.a;

import de.greenrobot.event.EventBus;

public final class c_2 {
	private static final c_2 DEFAULT = new c_2();

	private c_2() {
	}

	public static c_2 a() {
		return DEFAULT;
	}

	public void a(Object subscriber) {
		EventBus.getDefault().register(subscriber);
	}

	public boolean b(Object subscriber) {
		return EventBus.getDefault().isRegistered(subscriber);
	}

	public void c(Object subscriber) {
		EventBus.getDefault().unregister(subscriber);
	}

	/** Posts the event to the registered subscribers. */
	public void d(Object event) {
		EventBus.getDefault().post(event);
	}
}
