/*
 * Robolectric tests of the forum account and forum cards for module 1. They check which rows each
 * card lists for a signed-out guest, under different forum flags, for an unreachable server and
 * for a restored session. They also check which screen, and which extras, each row click starts.
 * labels reads a card's children in order, so a whole card compares as one string.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.model.forum.ForumAccess;
import com.health.and.fitness.FOOD_Weightloss.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountTest {
    private ApplicationContext app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    /** The card's header title and row labels, in order. */
    static List<String> labels(CardViewNative card) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < card.getChildCount(); i++) {
            // A child with a row_label view is a row. Any other child is read as the header
            // through card_header_title, which then has to exist.
            TextView label = (TextView) card.getChildAt(i).findViewById(R.id.row_label);
            labels.add(String.valueOf(label != null ? label.getText()
                    : ((TextView) card.getChildAt(i).findViewById(R.id.card_header_title)).getText()));
        }
        return labels;
    }

    private CardViewNative loadedCard(Activity activity, int id) throws Exception {
        final CardViewNative card = (CardViewNative) activity.findViewById(id);
        // The card stays hidden until its content arrives from the background thread, so
        // visibility marks it as loaded.
        TestSupport.waitFor(() -> card.getVisibility() == View.VISIBLE);
        return card;
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void signedOutRowsStartTheirScreens() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        CardViewNative account = loadedCard(activity, R.id.card_account);
        // Signed out with the server's default flags, sign-up is offered and the forum card lists
        // People.
        assertEquals("[Account, Sign in, Sign up]", labels(account).toString());
        CardViewNative forum = loadedCard(activity, R.id.card_forum);
        assertEquals("[Forum, People, Statistics]", labels(forum).toString());

        // Child 0 is the header, so child 1 is Sign in. It starts for a result and carries the
        // module id as a long extra.
        account.getChildAt(1).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ForumSignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(1L, signIn.getLongExtra("ARG_MODULE_ID", 0));

        // Child 2 of the forum card is Statistics, which starts without expecting a result.
        forum.getChildAt(2).performClick();
        Intent statistics = nextStarted();
        assertEquals(ForumStatisticsActivity.class.getName(), statistics.getComponent().getClassName());
        assertEquals(1L, statistics.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void rowRulesFollowTheForumConfig() throws Exception {
        ForumAccess forum = app.forumStore.getForum(1);
        // The config is set before the activity exists. With sign-up off, guest member list on and
        // restricted on, the cards are expected to lose both the Sign up and People rows.
        forum.forumConfig = new ForumAccess.Config();
        forum.forumConfig.signUpEnabled = "0";
        forum.forumConfig.guestMemberList = "1";
        forum.forumConfig.restricted = "1";
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("[Account, Sign in]", labels(loadedCard(activity, R.id.card_account)).toString());
        assertEquals("[Forum, Statistics]", labels(loadedCard(activity, R.id.card_forum)).toString());
    }

    @Test
    public void unreachableForumStillShowsSignedOutCards() throws Exception {
        // Points module 1 at an address where the test expects no forum to answer, so no config or
        // user can load.
        app.configManager.config.forumUrls.put(1L, "http://127.0.0.1:1/forum");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("[Account, Sign in]", labels(loadedCard(activity, R.id.card_account)).toString());
        assertEquals("[Forum, Statistics]", labels(loadedCard(activity, R.id.card_forum)).toString());
    }

    @Test
    public void savedSessionIsRestoredAndSignOutEndsIt() throws Exception {
        // forumLogin yields the token and secret as a two-element array, saved here as if by an
        // earlier run.
        String[] session = TestSupport.forumLogin("ann", "ann-pass");
        ForumAccess forum = app.forumStore.getForum(1);
        app.preferences.setForumToken(forum, session[0]);
        app.preferences.setForumTokenSecret(forum, session[1]);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        CardViewNative account = loadedCard(activity, R.id.card_account);
        // The signed-in card has the user name as its header, so child 3 is Profile and child 4 is
        // Sign out.
        assertEquals("[ann, Messages, Conversations, Profile, Sign out]", labels(account).toString());

        account.getChildAt(3).performClick();
        Intent profile = nextStarted();
        assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the user's name and id as string extras.
        assertEquals("ann", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals("1", profile.getStringExtra("ARG_USER_ID"));

        account.getChildAt(4).performClick();
        // Sign out asks for confirmation. The positive button must clear the saved token and bring
        // back the signed-out rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.preferences.getForumToken(forum));
        final CardViewNative rebuilt = (CardViewNative) activity.findViewById(R.id.card_account);
        // The view is looked up again, and a non-null getCard shows that its content has been set
        // after the rebuild.
        TestSupport.waitFor(() -> rebuilt.getVisibility() == View.VISIBLE && rebuilt.getCard() != null);
        assertEquals("[Account, Sign in, Sign up]", labels(rebuilt).toString());

        // The server ended the session: the old token no longer loads a user.
        app.forumStore.setSession(session[0], session[1]);
        // loadUser is called directly so the old token's failure to load a user can be checked.
        app.forumStore.loadUser(1);
        assertFalse(forum.isSignedIn());
    }

    @Test
    public void signOutOnAnotherHostRebuildsTheCardsSignedOut() throws Exception {
        String[] session = TestSupport.forumLogin("ann", "ann-pass");
        app.forumStore.setSession(session[0], session[1]);
        // Hosts the account fragment inside the statistics activity, to check that sign-out
        // rebuilds the card wherever it is shown.
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        AppCompatActivity host = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(intent.getExtras());
        // commitNow attaches the fragment at once, in place of the activity's own content.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        final CardViewNative account = loadedCard(host, R.id.card_account);
        assertEquals("[ann, Messages, Conversations, Profile, Sign out]", labels(account).toString());

        account.getChildAt(4).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The same card view is polled, because on this host it is expected to be refilled in
        // place.
        TestSupport.waitFor(() -> labels(account).toString().equals("[Account, Sign in, Sign up]"));
    }

    @Test
    public void searchShowsForSignedInUsersAndSubmitsToSearchScreen() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        loadedCard(activity, R.id.card_account);
        ForumAccountFragment fragment = (ForumAccountFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // The options menu is built by hand into a MenuBuilder so the item's visibility can be
        // read directly.
        MenuBuilder menu = new MenuBuilder(activity);
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        assertFalse("guest search is off in the forum's flags", menu.findItem(R.id.menu_search).isVisible());

        // A non-null user counts as signed in, which must show search even with guest search off.
        app.forumStore.getForum(1).user = new ForumAccess.User();
        menu = new MenuBuilder(activity);
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("run", true);
        Intent search = nextStarted();
        assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("run", search.getStringExtra("ARG_SEARCH_QUERY"));
        assertEquals(1L, search.getLongExtra("ARG_MODULE_ID", 0));
    }
}
