/*
 * Shows the password reset screen, which works in two steps driven by the emailSent flag. The
 * first submit click sends the typed email to auth.api.resetPassword through an AuthTask; on
 * success the instructions and button text change and the flag is set. A later click hands control
 * back to the activity through onLoginHelpSuccess.
 */
package com.wellaren.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.data.auth.LoginResult;
import com.health.and.fitness.FOOD_Weightloss.R;

/**
 * Fragment to show login help UI. Activities using this must implement
 * {@link AuthLoginHelpListener} and {@link AuthLoadingListener}.
 */
public final class AuthLoginHelpFragment extends AuthBaseFragment implements View.OnClickListener {

	private TextView instructionsText;
	private EditText emailInput;
	private Button submitButton;

	private AuthLoginHelpListener helpListener;
	/**
	 * Decides whether onClick sends the reset request or returns to login; it is set only after
	 * resetPassword succeeds, so a failed request can be retried.
	 */
	private boolean emailSent = false;
	private AuthConfig authConfig;

	/** Activities using this fragment must implement this interface. */
	public interface AuthLoginHelpListener {
		/** Notifies the listener that the user clicked on the submit button after the email was sent. */
		void onLoginHelpSuccess();
	}

	public static AuthLoginHelpFragment newInstance(Bundle configOptions) {
		AuthLoginHelpFragment loginHelpFragment = new AuthLoginHelpFragment();
		loginHelpFragment.setArguments(configOptions);
		return loginHelpFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		authConfig = AuthConfig.fromBundle(args, getActivity());

		View view = inflater.inflate(R.layout.auth_login_help_fragment, container, false);
		ImageView logo = (ImageView) view.findViewById(R.id.app_logo);
		instructionsText = (TextView) view.findViewById(R.id.login_help_instructions);
		emailInput = (EditText) view.findViewById(R.id.login_help_email_input);
		submitButton = (Button) view.findViewById(R.id.login_help_submit);

		if (logo != null && authConfig.appLogo != null) {
			logo.setImageResource(authConfig.appLogo);
		}

		// Set up the submit button click handler
		submitButton.setOnClickListener(this);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each check throws before its cast, so an activity missing either interface fails at
		// attach time.
		if (!(activity instanceof AuthLoadingListener)) {
			throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
		}
		loadingListener = (AuthLoadingListener) activity;

		if (!(activity instanceof AuthLoginHelpListener)) {
			throw new IllegalArgumentException("Activity must implemement AuthOnLoginHelpSuccessListener");
		}
		helpListener = (AuthLoginHelpListener) activity;
	}

	@Override
	public void onClick(View v) {
		if (!emailSent) {
			String email = emailInput.getText().toString();
			// An empty field shows a toast and returns before loadingStart, so no request is sent;
			// any non-empty text, even spaces, is sent as it is.
			if (email.length() == 0) {
				showToast(R.string.auth_no_email_toast);
				return;
			}

			loadingStart();
			new AuthTask() {
				@Override
				protected LoginResult call() throws Exception {
					// email is a captured local, so it must stay effectively final for this
					// anonymous class to compile.
					return auth.api.resetPassword(email);
				}

				@Override
				protected void onSuccess(LoginResult result) {
					// After this the next click takes the else branch and calls
					// onLoginHelpSuccess.
					emailSent = true;
					instructionsText.setText(R.string.auth_login_help_email_sent);
					submitButton.setText(R.string.auth_login_help_login_again_button);
				}
			}.execute();
		} else {
			helpListener.onLoginHelpSuccess();
		}
	}

}
