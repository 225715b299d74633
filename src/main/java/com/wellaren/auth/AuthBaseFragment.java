/*
 * Shared base for sign-in fragments: helpers for long toasts and for notifying the loading
 * listener, plus AuthTask, which subclasses complete with call and onSuccess. Subclasses set
 * loadingListener; while it is null, the loading calls do nothing.
 */
package com.wellaren.auth;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.auth.LoginResult;
import com.wellaren.manager.AuthManager;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ErrorLogger;

/** Base of the sign-in screens: toasts, the loading listener, and account-server calls. */
public abstract class AuthBaseFragment extends Fragment {
	protected AuthLoadingListener loadingListener;

	protected void showToast(int id) {
		showToast(getString(id));
	}

	protected void showToast(CharSequence text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}

	protected void loadingStart() {
		if (loadingListener != null) {
			loadingListener.onLoadingStart();
		}
	}

	protected void loadingFinish() {
		if (loadingListener != null) {
			loadingListener.onLoadingFinish();
		}
	}

	/**
	 * Runs one account-server call off the main thread, then finishes loading and, while the
	 * screen is still shown, hands a "SUCCESS" result to onSuccess or shows any other status as a
	 * toast. A failed call's status is its error.
	 */
	protected abstract class AuthTask extends BackgroundTask {
		/**
		 * Read when the task is constructed, so the task must be created while the fragment is
		 * attached to an activity.
		 */
		protected final AuthManager auth = ((ApplicationContext) getActivity().getApplicationContext()).auth;

		protected abstract LoginResult call() throws Exception;

		protected abstract void onSuccess(LoginResult result);

		@Override
		protected final Object doInBackground() {
			try {
				return call();
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				LoginResult failed = new LoginResult();
				// A null exception message becomes the text "null"; either way the status is not
				// "SUCCESS", so it ends up in a toast.
				failed.status = String.valueOf(ex.getMessage());
				return failed;
			}
		}

		@Override
		protected final void onPostExecute(Object result) {
			// Loading ends before the attached check, so the indicator is hidden even when the
			// result is dropped.
			loadingFinish();
			if (!isAdded()) {
				return;
			}
			LoginResult loginResult = (LoginResult) result;
			if ("SUCCESS".equals(loginResult.status)) {
				onSuccess(loginResult);
			} else {
				showToast(loginResult.status);
			}
		}
	}
}
