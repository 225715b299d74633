/*
 * Stand-in for Google sign-in (not a rebuild): the signed-in person and account name come from
 * the client's device account; the stand-in knows no one else, so loadVisible finds nobody.
 */
package com.google.android.gms.plus;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
	public static final String API = "plus";
	public static final String SCOPE_PLUS_PROFILE = "profile";
	public static final String SCOPE_PLUS_LOGIN = "login";

	public static final People PeopleApi = new People();
	public static final Accounts AccountApi = new Accounts();

	private Plus() {
	}

	/** A result to come, handed to its callback on the main thread. */
	public static final class PendingResult {
		private final Result result;

		PendingResult(Result result) {
			this.result = result;
		}

		public void setResultCallback(final ResultCallback callback) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onResult(result);
				}
			});
		}
	}

	public static final class People {
		/** The signed-in person, or null when the client is not connected. */
		public Person getCurrentPerson(GoogleApiClient client) {
			return client.isConnected() ? new Person(client.getAccount().name) : null;
		}

		public PendingResult loadVisible(GoogleApiClient client, String pageToken) {
			return new PendingResult(new Result() {
			});
		}
	}

	public static final class Accounts {
		public String getAccountName(GoogleApiClient client) {
			return client.isConnected() ? client.getAccount().name : null;
		}
	}
}
