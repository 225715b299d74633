/*
 * Robolectric tests of the sign-in screen, driven through its views after TestSupport.startServer.
 * Each test types into fields and clicks buttons, then waits for a toast, a finishing activity or
 * a changed view, because login work runs on BackgroundTask's thread and reports back on the main
 * looper. setUp builds the screen with username, Google and Facebook login switched on through
 * intent extras. Assertions compare toast texts, view visibility and the shown fragment's type.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellaren.activity.auth.AuthActivity;
import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.auth.AuthLoginFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.task.BackgroundTask;
import com.health.and.fitness.FOOD_Weightloss.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    /**
     * The scope under which addGoogleAccount registers the device token, so the Google tests
     * depend on the login requesting this exact scope.
     */
    private static final String GOOGLE_SCOPE = "audience:server:client_id:YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
    private ApplicationContext app;
    private AuthActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, AuthActivity.class);
        intent.putExtra(AuthConfig.USERNAME_LOGIN_ENABLED, true);
        intent.putExtra(AuthConfig.GOOGLE_LOGIN_ENABLED, true);
        intent.putExtra(AuthConfig.FACEBOOK_LOGIN_ENABLED, true);
        // setup() takes the activity through create, start and resume, so its views exist before
        // each test.
        activity = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String clickForToast(int id) throws Exception {
        // Resetting first matters: a toast left from an earlier click would end the wait at once
        // and return the wrong text.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Sign-in is judged by the activity finishing and then by a non-null session on the
     * application.
     */
    private void waitForSignedIn() throws Exception {
        TestSupport.waitFor(() -> activity.isFinishing());
        assertNotNull(app.auth.session);
    }

    private void show(int buttonId) {
        activity.findViewById(buttonId).performClick();
        // Idling the main looper runs posted work such as fragment transactions, so the new
        // screen's views exist on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginScreenFollowsTheOptions() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auth_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.google_login).getVisibility());
        // Facebook's button is expected to be gone, although its extra was set to true in setUp.
        assertEquals(View.GONE, activity.findViewById(R.id.facebook_login).getVisibility());
    }

    @Test
    public void emailAsUsernameGivesTextEmailKeyboards() {
        Intent intent = new Intent(app, AuthActivity.class);
        intent.putExtra(AuthConfig.USERNAME_LOGIN_ENABLED, true);
        intent.putExtra(AuthConfig.USING_EMAIL_AS_USERNAME, true);
        // Builds a second activity with email-as-username on, replacing the one from setUp.
        activity = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        // The expected type combines the text class with the email-address variation, and both the
        // login and sign-up fields must carry it.
        int email = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        assertEquals(email, ((EditText) activity.findViewById(R.id.login_username_input)).getInputType());
        show(R.id.auth_signup_button);
        assertEquals(email, ((EditText) activity.findViewById(R.id.signup_username_input)).getInputType());
    }

    @Test
    public void passwordLoginStoresSessionAndFinishes() throws Exception {
        type(R.id.login_username_input, "ann");
        type(R.id.login_password_input, "ann-pass");
        activity.findViewById(R.id.auth_login_button).performClick();
        waitForSignedIn();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void loginChecksFieldsAndShowsRefusal() throws Exception {
        // Checks run in order: an empty username, then an empty password, then the server's
        // refusal code shown as the toast text.
        assertEquals("Please enter your username", clickForToast(R.id.auth_login_button));
        type(R.id.login_username_input, "ann");
        assertEquals("Please enter your password", clickForToast(R.id.auth_login_button));
        type(R.id.login_password_input, "wrong");
        assertEquals("WRONG_PASSWORD", clickForToast(R.id.auth_login_button));
        // After a refusal the progress view must be hidden and the screen must stay open so the
        // user can try again.
        assertEquals(View.GONE, activity.findViewById(R.id.auth_progress).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signupButtonCarriesCredentialsAndCreatesAccount() throws Exception {
        type(R.id.login_username_input, "dana");
        type(R.id.login_password_input, "dana-pass");
        // Switching to sign-up must copy the typed username and password into the sign-up form.
        show(R.id.auth_signup_button);
        assertEquals("dana", ((TextView) activity.findViewById(R.id.signup_username_input)).getText().toString());
        assertEquals("dana-pass", ((TextView) activity.findViewById(R.id.signup_password_input)).getText().toString());
        type(R.id.signup_confirm_password_input, "dana-pass");
        type(R.id.signup_email_input, "dana@example.com");
        type(R.id.signup_name_input, "Dana");
        activity.findViewById(R.id.create_account).performClick();
        waitForSignedIn();
    }

    @Test
    public void signupChecksEachFieldInOrder() throws Exception {
        show(R.id.auth_signup_button);
        // Each click reports only the first failing check, so filling the fields one at a time
        // walks the rules: username, then password, then length of at least 6 ("short" has 5),
        // then confirmation present and matching, then email, then name. With every field valid,
        // the server refuses the taken username.
        assertEquals("Please enter your username", clickForToast(R.id.create_account));
        type(R.id.signup_username_input, "ann");
        assertEquals("Please enter your password", clickForToast(R.id.create_account));
        type(R.id.signup_password_input, "short");
        assertEquals("The password must be at least 6 characters long", clickForToast(R.id.create_account));
        type(R.id.signup_password_input, "long-enough");
        assertEquals("Please enter your password again", clickForToast(R.id.create_account));
        type(R.id.signup_confirm_password_input, "other");
        assertEquals("The passwords do not match", clickForToast(R.id.create_account));
        type(R.id.signup_confirm_password_input, "long-enough");
        assertEquals("Please enter your email", clickForToast(R.id.create_account));
        type(R.id.signup_email_input, "ann2@example.com");
        assertEquals("Please enter your name", clickForToast(R.id.create_account));
        type(R.id.signup_name_input, "Ann");
        assertEquals("USERNAME_TAKEN", clickForToast(R.id.create_account));
    }

    @Test
    public void loginHelpSendsResetEmailThenReturnsToLogin() throws Exception {
        show(R.id.auth_login_help);
        assertEquals("Please enter your email", clickForToast(R.id.login_help_submit));
        type(R.id.login_help_email_input, "nobody@example.com");
        // An unknown email gets the server's code as a toast. A known one changes the instructions
        // text and turns the submit button into a way back to login.
        assertEquals("UNKNOWN_EMAIL", clickForToast(R.id.login_help_submit));
        type(R.id.login_help_email_input, "ann@example.com");
        activity.findViewById(R.id.login_help_submit).performClick();
        final TextView instructions = (TextView) activity.findViewById(R.id.login_help_instructions);
        TestSupport.waitFor(() -> instructions.getText().toString().contains("was sent"));
        assertEquals("Back to login", ((TextView) activity.findViewById(R.id.login_help_submit)).getText());
        // The same button now has to return to the login fragment.
        show(R.id.login_help_submit);
        assertTrue(activity.getSupportFragmentManager()
                .findFragmentById(R.id.auth_fragment_container) instanceof AuthLoginFragment);
    }

    /**
     * Adds a device account and a cached token for GOOGLE_SCOPE, so a token request for that scope
     * can be answered from the shadow account manager.
     */
    private void addGoogleAccount() {
        Account account = new Account("gina@example.com", "com.google");
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, GOOGLE_SCOPE, "gina-google-token");
    }

    @Test
    public void googleButtonSignsInWithTheDeviceAccount() throws Exception {
        addGoogleAccount();
        activity.findViewById(R.id.google_login).performClick();
        waitForSignedIn();
        // The last toast must carry the server's success code.
        assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleWithoutAccountAsksForOneThenReconnects() throws Exception {
        activity.findViewById(R.id.google_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no account on the device, the click must start an intent-sender request for the
        // user to choose or add one.
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());

        addGoogleAccount();
        // onActivityResult is protected, so reflection delivers an OK result with request code 0
        // and no data, as if the chooser had returned.
        java.lang.reflect.Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class,
                int.class, Intent.class);
        onActivityResult.setAccessible(true);
        onActivityResult.invoke(activity, 0, Activity.RESULT_OK, null);
        waitForSignedIn();
    }

    @Test
    public void googleLoginEndingAfterTheScreenIsGoneShowsNothing() throws Exception {
        addGoogleAccount();
        activity.findViewById(R.id.google_login).performClick();
        // The login fragment is removed while its task is still queued, so a late result finds no
        // screen.
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentById(R.id.auth_fragment_container)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // Tasks run in the order they start, so this one ends after the login task.
        final BackgroundTask last = new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                return null;
            }
        };
        last.execute();
        // FINISHED is set on the main thread after this task's onPostExecute. Main-thread posts
        // run in order, so the login task's result has been handled by then.
        TestSupport.waitFor(() -> last.status == BackgroundTask.TaskStatus.FINISHED);
        // No toasts at all means the removed fragment ignored its late result.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
