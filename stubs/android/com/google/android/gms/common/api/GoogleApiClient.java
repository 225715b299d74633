/*
 * Stand-in for Google sign-in (not a rebuild). The signed-in Google account is the device's
 * first account of type "com.google" in AccountManager; with none, connecting fails with a
 * resolution that asks for an account (sign-in required). Callbacks come on the main thread.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;

public final class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private ConnectionCallbacks callbacks;
		private OnConnectionFailedListener failedListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			this.failedListener = listener;
			return this;
		}

		public Builder addApi(String api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private volatile Account account;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		callbacks = builder.callbacks;
		failedListener = builder.failedListener;
	}

	public void connect() {
		final Account[] accounts = AccountManager.get(context).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (accounts.length > 0) {
					account = accounts[0];
					callbacks.onConnected(null);
				} else {
					PendingIntent chooser = PendingIntent.getActivity(context, 0,
							AccountManager.newChooseAccountIntent(null, null,
									new String[] { GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE }, null, null, null, null),
							PendingIntent.FLAG_IMMUTABLE);
					failedListener.onConnectionFailed(new ConnectionResult(chooser));
				}
			}
		});
	}

	public void reconnect() {
		account = null;
		connect();
	}

	public boolean isConnected() {
		return account != null;
	}

	/** The signed-in account, or null when not connected. */
	public Account getAccount() {
		return account;
	}
}
