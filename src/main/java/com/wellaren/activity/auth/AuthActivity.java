/*
 * Hosts the sign-in flow in one container. The login fragment is added first, and signup and login
 * help replace it on the back stack. The fragments call back through the listener interfaces this
 * class implements. The loading callbacks show and hide the shared progress view, and activity
 * results are posted again on the event bus.
 */
package com.wellaren.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.wellaren.auth.AuthLoginFragment;
import com.wellaren.auth.AuthLoginHelpFragment;
import com.wellaren.auth.AuthSignupFragment;
import com.wellaren.data.ResultEvent;
import com.health.and.fitness.FOOD_Weightloss.R;

import de.greenrobot.event.EventBus;

/**
 * The sign-in screens: login first, then signup or login help on top of it. The intent's extras
 * are the AuthConfig options. Finishes with RESULT_OK once signed in.
 */
public class AuthActivity extends AppCompatActivity implements AuthLoginFragment.AuthLoginFragmentListener,
		AuthLoginSuccessListener, AuthLoadingListener, AuthLoginHelpFragment.AuthLoginHelpListener {
	private Bundle options;
	private View progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_activity);
		progress = findViewById(R.id.auth_progress);
		// Missing extras become an empty bundle, so the fragments always receive an options
		// bundle.
		options = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.auth_fragment_container, AuthLoginFragment.newInstance(options)).commit();
		}
	}

	/**
	 * Adding to the back stack lets Back, or popBackStack, return to the login fragment.
	 */
	private void show(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.auth_fragment_container, fragment)
				.addToBackStack(null).commit();
	}

	@Override
	public void onCredentialsEntered(String username, String password) {
		show(AuthSignupFragment.newInstance(options, username, password));
	}

	@Override
	public void onLoginRequested() {
		show(AuthLoginHelpFragment.newInstance(options));
	}

	@Override
	public void onLoginHelpSuccess() {
		// Pops the help screen, which returns to the login fragment beneath it.
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onLoginSuccess() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onLoadingStart() {
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingFinish() {
		progress.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is posted on the default bus, so a fragment that subscribes can match it by
		// request code.
		EventBus.getDefault().post(new ResultEvent(requestCode, resultCode));
	}
}
