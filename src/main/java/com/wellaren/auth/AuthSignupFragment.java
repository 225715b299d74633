/*
 * Shows the sign-up form, filled in with any username and password passed to newInstance, and
 * creates an account from it. onCreateView builds AuthConfig from the arguments, sets the minimum
 * password length and adapts the form when the email doubles as the username. onClick checks the
 * fields in a fixed order, stopping with a toast at the first error, then sends a LoginRequest to
 * auth.api.signup through an AuthTask. On success the session is stored and the activity's
 * onLoginSuccess is called.
 */
package com.wellaren.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.activity.auth.AuthLoginSuccessListener;
import com.wellaren.data.auth.LoginRequest;
import com.wellaren.data.auth.LoginResult;
import com.health.and.fitness.FOOD_Weightloss.R;

/**
 * Fragment to show signup UI. {@link Activity}s using this must implement
 * {@link AuthLoginSuccessListener} and {@link AuthLoadingListener}.
 */
public final class AuthSignupFragment extends AuthBaseFragment implements View.OnClickListener {

	private EditText usernameInput;
	private EditText passwordInput;
	private EditText confirmPasswordInput;
	private EditText emailInput;
	private EditText nameInput;
	private Button createAccountButton;

	private AuthLoginSuccessListener signupSuccessListener;
	private AuthConfig authConfig;
	private int minPasswordLength;

	/**
	 * Copies configOptions into a new Bundle before adding the credentials, so the caller's bundle
	 * does not gain the USERNAME and PASSWORD keys.
	 */
	public static AuthSignupFragment newInstance(Bundle configOptions, String username, String password) {
		AuthSignupFragment signupFragment = new AuthSignupFragment();
		Bundle args = new Bundle(configOptions);
		args.putString(AuthSignupFragment.USERNAME, username);
		args.putString(AuthSignupFragment.PASSWORD, password);
		signupFragment.setArguments(args);
		return signupFragment;
	}

	/**
	 * Private keys for the carried-over credentials; written by newInstance and read in
	 * onCreateView.
	 */
	private static final String USERNAME = "com.parse.ui.AuthSignupFragment.USERNAME";
	private static final String PASSWORD = "com.parse.ui.AuthSignupFragment.PASSWORD";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		authConfig = AuthConfig.fromBundle(args, getActivity());
		// Defaults to 6 characters unless the config gives a value; with a config value of 8, a
		// 7-character password is rejected in onClick.
		minPasswordLength = 6;
		if (authConfig.minPasswordLength != null) {
			minPasswordLength = authConfig.minPasswordLength.intValue();
		}

		// Either key may be absent, and getString then returns null.
		String username = args.getString(USERNAME);
		String password = args.getString(PASSWORD);

		View view = inflater.inflate(R.layout.auth_signup_fragment, container, false);

		ImageView logo = (ImageView) view.findViewById(R.id.app_logo);
		usernameInput = (EditText) view.findViewById(R.id.signup_username_input);
		passwordInput = (EditText) view.findViewById(R.id.signup_password_input);
		confirmPasswordInput = (EditText) view.findViewById(R.id.signup_confirm_password_input);
		emailInput = (EditText) view.findViewById(R.id.signup_email_input);
		nameInput = (EditText) view.findViewById(R.id.signup_name_input);
		createAccountButton = (Button) view.findViewById(R.id.create_account);

		// Set the values we already have
		usernameInput.setText(username);
		passwordInput.setText(password);

		if (logo != null && authConfig.appLogo != null) {
			logo.setImageResource(authConfig.appLogo);
		}

		// Set up the signup form
		if (authConfig.isUsingEmailAsUsername()) {
			usernameInput.setHint(R.string.auth_email_input_hint);
			usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

			// Use username field as email address and don't show a separate
			// email field
			if (emailInput != null) {
				emailInput.setVisibility(View.GONE);
			}
		}

		// Set up the submit button click handler
		if (authConfig.signupSubmitButtonText != null) {
			createAccountButton.setText(authConfig.signupSubmitButtonText);
		}
		createAccountButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof AuthLoginSuccessListener)) {
			throw new IllegalArgumentException("Activity must implemement AuthOnLoginSuccessListener");
		}
		signupSuccessListener = (AuthLoginSuccessListener) activity;

		if (!(activity instanceof AuthLoadingListener)) {
			throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
		}
		loadingListener = (AuthLoadingListener) activity;
	}

	@Override
	public void onClick(View v) {
		// Get the text fields' content
		String username = usernameInput.getText().toString();
		String password = passwordInput.getText().toString();
		String passwordAgain = confirmPasswordInput.getText().toString();
		// email stays null when the email is not the username and the layout has no email field,
		// which skips the email check below; name works the same way with nameInput.
		String email = null;
		if (authConfig.isUsingEmailAsUsername()) {
			email = usernameInput.getText().toString();
		} else if (emailInput != null) {
			email = emailInput.getText().toString();
		}
		String name = null;
		if (nameInput != null) {
			name = nameInput.getText().toString();
		}

		// Validate the sign up data
		if (username.length() == 0) {
			if (authConfig.isUsingEmailAsUsername()) {
				showToast(R.string.auth_no_email_toast);
			} else {
				showToast(R.string.auth_no_username_toast);
			}
			return;
		} else if (password.length() == 0) {
			showToast(R.string.auth_no_password_toast);
			return;
		} else if (password.length() < minPasswordLength) {
			showToast(getResources().getQuantityString(R.plurals.auth_password_too_short_toast, minPasswordLength,
					minPasswordLength));
			return;
		} else if (passwordAgain.length() == 0) {
			showToast(R.string.auth_reenter_password_toast);
			return;
		} else if (!password.equals(passwordAgain)) {
			showToast(R.string.auth_mismatch_confirm_password_toast);
			// Selecting the confirmation text and focusing it lets the user retype only that
			// field.
			confirmPasswordInput.selectAll();
			confirmPasswordInput.requestFocus();
			return;
		} else if (email != null && email.length() == 0) {
			showToast(R.string.auth_no_email_toast);
			return;
		} else if (name != null && name.length() == 0) {
			showToast(R.string.auth_no_name_toast);
			return;
		}

		final LoginRequest signupRequest = new LoginRequest();
		signupRequest.username = username;
		signupRequest.password = password;
		signupRequest.email = email;
		// The name is sent as displayName, the same field Google login fills from the profile.
		signupRequest.displayName = name;
		loadingStart();
		new AuthTask() {
			@Override
			protected LoginResult call() throws Exception {
				return auth.api.signup(signupRequest);
			}

			@Override
			protected void onSuccess(LoginResult result) {
				// The session is stored before onLoginSuccess, so the listener can already use it.
				auth.session = result.session;
				signupSuccessListener.onLoginSuccess();
			}
		}.execute();
	}
}
