/*
 * Shows the login screen and signs the user in either with a typed username and password or with a
 * Google account. onAttach binds the hosting activity as three listeners. onCreate builds the
 * Google API client and registers on the default EventBus. onCreateView reads AuthConfig from the
 * arguments and wires only the login options that are both enabled and present in the layout.
 * Password login goes through an AuthTask that stores the session and calls onLoginSuccess. Google
 * login runs from connect to onConnected to GoogleLoginTask, which trades an ID token for a
 * session; a connection failure with a resolution starts a resolution activity, and a ResultEvent
 * with request code 0 then clears resolvingError and reconnects.
 */
package com.wellaren.auth;

import android.accounts.Account;
import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.data.ResultEvent;
import com.wellaren.data.auth.LoginRequest;
import com.wellaren.data.auth.LoginResult;
import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.activity.auth.AuthLoginSuccessListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.task.BackgroundTask;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.health.and.fitness.FOOD_Weightloss.R;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.UUID;

/**
 * Fragment to show login UI. {@link Activity}s using this must implement
 * {@link AuthLoginFragmentListener}, {@link AuthLoginSuccessListener} and {@link AuthLoadingListener}.
 */
public final class AuthLoginFragment extends AuthBaseFragment implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, ResultCallback {

	/**
	 * Stores the config bundle as fragment arguments, which the framework keeps when it recreates
	 * the fragment, so onCreateView can rebuild AuthConfig from getArguments each time.
	 */
	public static AuthLoginFragment newInstance(Bundle configOptions) {
		AuthLoginFragment loginFragment = new AuthLoginFragment();
		loginFragment.setArguments(configOptions);
		return loginFragment;
	}

	/**
	 * Container of the username/password form; onCreateView makes it visible only when that login
	 * is enabled and all its views were found.
	 */
	private View loginLayout;
	/**
	 * Read by the login and signup click listeners when clicked, so they send the text as it is at
	 * that moment.
	 */
	EditText usernameInput;
	EditText passwordInput;
	private TextView loginHelpButton;
	private Button loginButton;
	private Button signupButton;
	private Button facebookButton;
	private Button twitterButton;
	private Button googleButton;

	/**
	 * Hosting activity, cast in onAttach; notified after a password login returns a result.
	 */
	private AuthLoginSuccessListener loginSuccessListener;
	/**
	 * Set to false when the resolution activity comes back with a result other than RESULT_OK.
	 */
	boolean authSucceeded;
	/**
	 * Built from the arguments in onCreateView and read again by the click listeners, for example
	 * to pick the email or the username toast.
	 */
	AuthConfig authConfig;

	/** Activities using this class must implement this interface. */
	public interface AuthLoginFragmentListener {
		/**
		 * Called from the signup button with the current username and password text, which may be
		 * empty.
		 */
		void onCredentialsEntered(String username, String password);

		/**
		 * Called by the login help button, and also by facebookButton and twitterButton when they
		 * are shown.
		 */
		void onLoginRequested();
	}

	/* ** GOOGLE LOGIN ** */
	private boolean resolvingError;
	/**
	 * Built in onCreate with this fragment as connection and failure callback; connect is first
	 * called from the Google button click.
	 */
	GoogleApiClient googleApiClient;
	/**
	 * Application object cast in onCreate; its auth provides the api used for Google login and
	 * receives the resulting session.
	 */
	private ApplicationContext appContext;

	/**
	 * Receives the result of the loadVisible call made in onConnected.
	 */
	@Override
	public void onResult(Result result) {

	}

	/**
	 * Exchanges the connected Google account for a session: fetchIdToken fetches the token, calls
	 * the login api and fills loginResult, and onPostExecute reads loginResult rather than the
	 * returned token.
	 */
	private final class GoogleLoginTask extends BackgroundTask {
		/**
		 * Null until appContext.auth.api.login returns; stays null on the early return or on any
		 * exception in fetchIdToken.
		 */
		private LoginResult loginResult;
		/**
		 * Forms the audience of the ID token request, so the token is issued for this server
		 * client.
		 */
		private String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
		/**
		 * Sent to the server as loginRequest.clientId together with the token.
		 */
		private String androidClientId = "YOUR_ANDROID_CLIENT_ID.apps.googleusercontent.com";

		@Override
		protected Object doInBackground() {
			// The returned string reaches onPostExecute but is not read there; the outcome travels
			// through loginResult.
			return fetchIdToken();
		}

		@Override
		protected void onPostExecute(Object response) {
			// The task can finish after the fragment is detached, when there is no activity left
			// to toast on or finish. loginResult is still null if fetchIdToken returned early or
			// threw before login completed. In that case reading status throws, and the catch below
			// shows "failed".
			if (!isAdded())
				return;
			try {
				Toast.makeText(getActivity(), loginResult.status, Toast.LENGTH_LONG).show();

				// Status must equal the exact string SUCCESS. On a match the session goes into the
				// shared app context and the hosting activity is finished. Otherwise a second
				// toast follows the status toast.
				if (loginResult.status.equals("SUCCESS")) {
					appContext.auth.session = loginResult.session;
					getActivity().finish();
				} else {
					Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
				Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Returns null when no current person is available, and otherwise the token, or an empty
		 * string if getToken failed. Failures are logged rather than thrown, so callers learn of
		 * them only through loginResult staying null.
		 */
		private String fetchIdToken() {
			// Needs a connected client, which holds because the task is started from onConnected.
			Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
			if (person == null)
				return null;

			final String displayName = person.getDisplayName();
			person.getImage();
			person.getUrl();

			// The connected account name serves both as the email sent to the server and as the
			// Account name for the token request.
			final String emailAddress = Plus.AccountApi.getAccountName(googleApiClient);
			String email = Plus.AccountApi.getAccountName(googleApiClient);
			Account account = new Account(email, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
			// For a serverClientId S the scope is audience:server:client_id:S, which asks
			// GoogleAuthUtil for an ID token meant for that server client rather than an access
			// token.
			String scopes = "audience:server:client_id:" + serverClientId;
			String token = "";

			try {
				// getToken can throw IOException or GoogleAuthException; either one, or any other
				// exception, skips the login call below and is only logged.
				token = GoogleAuthUtil.getToken(getActivity(), account, scopes);

				LoginRequest loginRequest = new LoginRequest();
				loginRequest.appGuid = UUID.fromString("00000000-0000-0000-0000-000000000000");
				// Unlike password login, no username or password is set; the request carries the
				// Google ID token and profile data instead.
				loginRequest.provider = "GOOGLE";
				loginRequest.idToken = token;
				loginRequest.displayName = displayName;
				loginRequest.email = emailAddress;
				loginRequest.clientId = androidClientId;

				// The result is kept in the field so onPostExecute can read its status and
				// session.
				loginResult = appContext.auth.api.login(loginRequest);

			} catch (final IOException e) {
				Log.e("Hatchling", "Error retrieving ID token.", e);
			} catch (GoogleAuthException e) {
				Log.e("Hatchling", "Error retrieving ID token.", e);
			} catch (Exception e) {
				Log.e("Hatchling", "Error retrieving ID token.", e);
			}

			return token;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Throws ClassCastException unless the application object is an ApplicationContext.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
		// Requests the Plus API with profile and login scopes; the client is only built here, and
		// connecting waits for the Google button.
		googleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_PROFILE)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();

		// The isRegistered check avoids a second registration, which EventBus rejects with an
		// exception; onDestroy unregisters.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Parsed on each view creation from the same argument bundle, so a recreated view gets the
		// same settings.
		authConfig = AuthConfig.fromBundle(args, getActivity());
		// Both options are switched off in the config before the checks below read it.
		authConfig.setFacebookLoginEnabled(false);
		authConfig.setTwitterLoginEnabled(false);

		View view = inflater.inflate(R.layout.auth_login_fragment, container, false);
		ImageView logo = (ImageView) view.findViewById(R.id.app_logo);
		loginLayout = view.findViewById(R.id.auth_login);
		usernameInput = (EditText) view.findViewById(R.id.login_username_input);
		passwordInput = (EditText) view.findViewById(R.id.login_password_input);
		loginHelpButton = (Button) view.findViewById(R.id.auth_login_help);
		loginButton = (Button) view.findViewById(R.id.auth_login_button);
		signupButton = (Button) view.findViewById(R.id.auth_signup_button);
		facebookButton = (Button) view.findViewById(R.id.facebook_login);
		twitterButton = (Button) view.findViewById(R.id.twitter_login);
		googleButton = (Button) view.findViewById(R.id.google_login);

		// The logo is optional in both the layout and the config; if either is null the layout
		// image is left as it is.
		if (logo != null && authConfig.appLogo != null) {
			logo.setImageResource(authConfig.appLogo);
		}

		// Username & Password Login
		boolean isUsernameLoginEnabled;
		// A null config flag counts as disabled, so password login appears only when the flag is
		// explicitly true.
		boolean isUsernameLoginEnabledSet = authConfig.usernameLoginEnabled != null;
		if (isUsernameLoginEnabledSet) {
			isUsernameLoginEnabled = authConfig.usernameLoginEnabled.booleanValue();
		} else {
			isUsernameLoginEnabled = false;
		}

		if (!isUsernameLoginEnabled) {
			isUsernameLoginEnabled = false;
		} else {
			isUsernameLoginEnabled = true;

			if (usernameInput == null) {
				getString(R.string.auth_login_warning_layout_missing_username_field);
			}

			if (passwordInput == null) {
				getString(R.string.auth_login_warning_layout_missing_password_field);
			}

			if (loginButton == null) {
				getString(R.string.auth_login_warning_layout_missing_login_button);
			}

			if (signupButton == null) {
				getString(R.string.auth_login_warning_layout_missing_signup_button);
			}

			if (loginHelpButton == null) {
				getString(R.string.auth_login_warning_layout_missing_login_help_button);
			}

			// Password login needs all five views; if any is missing the form stays hidden instead
			// of failing later on a null view.
			if ((usernameInput == null) || (passwordInput == null) || (loginButton == null) || (signupButton == null)
					|| (loginHelpButton == null)) {
				isUsernameLoginEnabled = false;
			}

			if (!isUsernameLoginEnabled) {
				getString(R.string.auth_login_warning_disabled_username_password_login);
			}
		}

		if (isUsernameLoginEnabled) {
			// This is the only place loginLayout is made visible; when password login is off it
			// keeps the visibility set in the layout.
			loginLayout.setVisibility(View.VISIBLE);

			// Set up the input
			if (authConfig.isUsingEmailAsUsername()) {
				usernameInput.setHint(R.string.auth_email_input_hint);
				usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}

			// Set up the submit button click handler
			if (authConfig.loginButtonText != null) {
				loginButton.setText(authConfig.loginButtonText);
			}
			// Checks run in order and stop at the first failure: an empty username gives the
			// username or email toast, then an empty password gives the password toast. The
			// request is sent only when both are non-empty. A string of spaces has non-zero length
			// and passes.
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String username = usernameInput.getText().toString();
					String password = passwordInput.getText().toString();

					// Validate the login data
					if (username.length() == 0) {
						if (authConfig.isUsingEmailAsUsername()) {
							showToast(R.string.auth_no_email_toast);
						} else {
							showToast(R.string.auth_no_username_toast);
						}
					} else if (password.length() == 0) {
						showToast(R.string.auth_no_password_toast);
					} else {
						final LoginRequest loginRequest = new LoginRequest();
						loginRequest.username = username;
						loginRequest.password = password;
						loadingStart();
						// On success the returned session is saved in auth before onLoginSuccess,
						// so the listener can already use it.
						new AuthTask() {
							@Override
							protected LoginResult call() throws Exception {
								return auth.api.login(loginRequest);
							}

							@Override
							protected void onSuccess(LoginResult result) {
								auth.session = result.session;
								loginSuccessListener.onLoginSuccess();
							}
						}.execute();
					}
				}
			});

			if (authConfig.signupButtonText != null) {
				signupButton.setText(authConfig.signupButtonText);
			}
			// Signup hands the typed credentials on to the signup screen; login help calls
			// onLoginRequested.
			signupButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onCredentialsEntered(usernameInput.getText().toString(),
							passwordInput.getText().toString());
				}
			});

			if (authConfig.loginHelpText != null) {
				loginHelpButton.setText(authConfig.loginHelpText);
			}
			loginHelpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onLoginRequested();
				}
			});
		}

		// Facebook Login
		boolean isFacebookLoginEnabled;
		// Same rule as password login: a null or false flag keeps the button hidden, and an
		// enabled flag with no button in the layout also counts as disabled.
		boolean isFacebookEnabledSet = authConfig.facebookLoginEnabled != null;
		if (isFacebookEnabledSet) {
			isFacebookLoginEnabled = authConfig.facebookLoginEnabled.booleanValue();
		} else {
			isFacebookLoginEnabled = false;
		}
		if (!isFacebookLoginEnabled) {
			isFacebookLoginEnabled = false;
		} else if (facebookButton == null) {
			isFacebookLoginEnabled = false;
			getString(R.string.auth_login_warning_disabled_facebook_login);
		} else {
			isFacebookLoginEnabled = true;
		}
		if (isFacebookLoginEnabled) {
			facebookButton.setVisibility(View.VISIBLE);
			if (authConfig.facebookLoginButtonText != null) {
				facebookButton.setText(authConfig.facebookLoginButtonText);
			}
			// This button does not log in itself; it hands off through onLoginRequested, the same
			// callback as login help.
			facebookButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onLoginRequested();
				}
			});
		}

		// Twitter Login
		boolean isTwitterLoginEnabled;
		boolean isTwitterEnabledSet = authConfig.twitterLoginEnabled != null;
		if (isTwitterEnabledSet) {
			isTwitterLoginEnabled = authConfig.twitterLoginEnabled.booleanValue();
		} else {
			isTwitterLoginEnabled = false;
		}
		if (!isTwitterLoginEnabled) {
			isTwitterLoginEnabled = false;
		} else if (twitterButton == null) {
			isTwitterLoginEnabled = false;
			getString(R.string.auth_login_warning_disabled_twitter_login);
		} else {
			isTwitterLoginEnabled = true;
		}
		if (isTwitterLoginEnabled) {
			twitterButton.setVisibility(View.VISIBLE);
			if (authConfig.twitterLoginButtonText != null) {
				twitterButton.setText(authConfig.twitterLoginButtonText);
			}
			twitterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onLoginRequested();
				}
			});
		}

		// Google Login
		boolean isGoogleLoginEnabled;
		// Same enable rule as the other providers: a null or false flag, or a missing google_login
		// button, keeps Google login hidden.
		boolean isGoogleEnabledSet = authConfig.googleLoginEnabled != null;
		if (isGoogleEnabledSet) {
			isGoogleLoginEnabled = authConfig.googleLoginEnabled.booleanValue();
		} else {
			isGoogleLoginEnabled = false;
		}
		if (!isGoogleLoginEnabled) {
			isGoogleLoginEnabled = false;
		} else if (googleButton == null) {
			isGoogleLoginEnabled = false;
			getString(R.string.auth_login_warning_disabled_google_login);
		} else {
			isGoogleLoginEnabled = true;
		}
		if (isGoogleLoginEnabled) {
			googleButton.setVisibility(View.VISIBLE);
			if (authConfig.googleLoginButtonText != null) {
				googleButton.setText(authConfig.googleLoginButtonText);
			}
			googleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only starts the connection; login continues in onConnected, or in
					// onConnectionFailed if the connection cannot be made.
					googleApiClient.connect();
				}
			});
		}

		return view;
	}

	/**
	 * Bound in onAttach; used by the signup, login help, facebook and twitter buttons.
	 */
	private AuthLoginFragmentListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each check throws before its cast, so an activity missing any of the three interfaces
		// fails at attach time, and the message names the first one missing.
		if (!(activity instanceof AuthLoginFragmentListener)) {
			throw new IllegalArgumentException("Activity must implemement AuthLoginFragmentListener");
		}
		listener = (AuthLoginFragmentListener) activity;

		if (!(activity instanceof AuthLoginSuccessListener)) {
			throw new IllegalArgumentException("Activity must implemement AuthOnLoginSuccessListener");
		}
		loginSuccessListener = (AuthLoginSuccessListener) activity;

		if (!(activity instanceof AuthLoadingListener)) {
			throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
		}
		loadingListener = (AuthLoadingListener) activity;

	}

	/**
	 * GOOGLE LOGIN
	 */

	@Override
	public void onConnected(Bundle bundle) {
		// Both calls need a connected client, which holds here; the people result goes to onResult
		// while GoogleLoginTask does the login.
		Plus.PeopleApi.loadVisible(googleApiClient, null).setResultCallback(this);
		new GoogleLoginTask().execute();
	}

	@Override
	public void onConnectionSuspended(int i) {
		// Tries to connect again as soon as the connection is suspended.
		googleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// resolvingError stops a second failure from starting another resolution while one is
		// showing; failures without a resolution do nothing.
		if (!resolvingError) {
			if (result.hasResolution()) {
				try {
					resolvingError = true;
					// Request code 0 is the value onEventMainThread checks when the result comes
					// back.
					getActivity().startIntentSenderForResult(result.getResolution().getIntentSender(), 0, null, 0, 0, 0);
				} catch (IntentSender.SendIntentException e) {
					// If the resolution intent cannot be sent, the flag is cleared and a plain
					// reconnect is tried instead.
					resolvingError = false;
					googleApiClient.connect();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Stops event delivery to this fragment, undoing the registration made in onCreate.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	/**
	 * EventBus calls this on the main thread for each posted ResultEvent; only request code 0, the
	 * code used in onConnectionFailed, is handled.
	 */
	public void onEventMainThread(ResultEvent ev) {
		if (ev.requestCode == 0) {
			if (ev.resultCode != Activity.RESULT_OK) {
				authSucceeded = false;
			}
			// The flag is cleared whatever the result, so a later failure can start a new
			// resolution; reconnect is skipped if the client is already connected.
			resolvingError = false;
			if (!googleApiClient.isConnected()) {
				googleApiClient.reconnect();
			}
		}
	}

}
