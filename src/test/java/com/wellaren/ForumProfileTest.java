/*
 * Robolectric tests of the forum profile screen for module 1: a named user, the signed-in user's
 * own profile, an unknown user and the posts tabs. The helpers wait until either the loaded card
 * or its empty view becomes visible. They then read the header and rows as text, so each result
 * compares as a list of strings.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.context.ForumConstants;
import com.wellaren.forum.account.ForumPostsFragment;
import com.wellaren.model.forum.ForumAccess;
import com.health.and.fitness.FOOD_Weightloss.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumProfileTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private FragmentActivity start(String userName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumProfileActivity.class);
        // Without ARG_USER_NAME, the screen is expected to show the signed-in user's own profile.
        intent.putExtra("ARG_MODULE_ID", 1L);
        if (userName != null) {
            intent.putExtra("ARG_USER_NAME", userName);
        }
        return Robolectric.buildActivity(ForumProfileActivity.class, intent).setup().get();
    }

    /** Header title, then "label=value" for each row. */
    private static List<String> rows(CardViewNative card) {
        List<String> rows = new ArrayList<String>();
        // Child 0 is the header, and rows start at child 1.
        rows.add(String.valueOf(((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getText()));
        for (int i = 1; i < card.getChildCount(); i++) {
            rows.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText() + "="
                    + ((TextView) card.getChildAt(i).findViewById(R.id.row_value)).getText());
        }
        return rows;
    }

    private static View visibleOne(final View card, final View empty) throws Exception {
        // Whichever view becomes visible decides the outcome, and callers tell success from
        // failure by the returned view's id.
        TestSupport.waitFor(() -> card.getVisibility() == View.VISIBLE || empty.getVisibility() == View.VISIBLE);
        return card.getVisibility() == View.VISIBLE ? card : empty;
    }

    private static View postsTab(FragmentActivity activity, ForumConstants.ProfileDisplayMode mode) throws Exception {
        // The tabs sit in the child fragment manager of the fragment placed in the activity's
        // content view.
        Fragment pagerFragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        for (Fragment tab : pagerFragment.getChildFragmentManager().getFragments()) {
            // Tabs are told apart by the display mode stored in their arguments.
            if (tab instanceof ForumPostsFragment && tab.getArguments().getSerializable("ARG_DISPLAY_MODE") == mode) {
                return visibleOne(tab.getView().findViewById(R.id.card_posts), tab.getView().findViewById(R.id.posts_empty));
            }
        }
        // If no tab has the mode, the test fails with the mode's name.
        throw new AssertionError("no tab " + mode);
    }

    @Test
    public void namedUserProfileFillsRowsInOrder() throws Exception {
        FragmentActivity activity = start("ann");
        CardViewNative card = (CardViewNative) visibleOne(activity.findViewById(R.id.card_profile_stats),
                activity.findViewById(R.id.empty));
        List<String> rows = rows(card);
        // The header is the display name, and the rows follow a fixed order: online, last
        // activity, registered on, then counts and extra rows.
        assertEquals("Ann Smith", rows.get(0));
        assertEquals("Online=No", rows.get(1));
        // Only the start of the value is compared, leaving out the time part that the device's
        // format and zone decide.
        assertEquals(true, rows.get(2).startsWith("Last activity=Mar 12, 2024"));
        assertEquals(true, rows.get(3).startsWith("Registered on=Apr 2, 2023"));
        assertEquals("[Posts=3, Following=1, Followers=2, Location=Oslo]", rows.subList(4, 8).toString());
    }

    @Test
    public void ownProfileComesFromTheSavedSession() throws Exception {
        String[] session = TestSupport.forumLogin("cleo", "cleo-pass");
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        ForumAccess forum = app.forumStore.getForum(1);
        // Saving the session before start lets the screen load the user's own profile without a
        // user name.
        app.preferences.setForumToken(forum, session[0]);
        app.preferences.setForumTokenSecret(forum, session[1]);
        FragmentActivity activity = start(null);
        CardViewNative card = (CardViewNative) visibleOne(activity.findViewById(R.id.card_profile_stats),
                activity.findViewById(R.id.empty));
        assertEquals("Cleo Park", rows(card).get(0));
        assertEquals("Online=Yes", rows(card).get(1));
    }

    @Test
    public void unknownUserShowsEmptyViewAndServerMessage() throws Exception {
        FragmentActivity activity = start("zed");
        View shown = visibleOne(activity.findViewById(R.id.card_profile_stats), activity.findViewById(R.id.empty));
        assertEquals(R.id.empty, shown.getId());
        // The server's message must reach the user as a toast.
        assertEquals("User zed was not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postTabsListTopicsStartedAndReplies() throws Exception {
        FragmentActivity activity = start("ann");
        // Each value is the post's first 19 characters followed by three dots.
        assertEquals("[Started by, Meals before a run=What do you eat bef..., Cooking in bulk=Which meals keep we...]",
                rows((CardViewNative) postsTab(activity, ForumConstants.ProfileDisplayMode.StartedBy)).toString());
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals("[Replies, Walking goals=Faster ones work be...]",
                rows((CardViewNative) postsTab(activity, ForumConstants.ProfileDisplayMode.RepliedBy)).toString());
    }

    @Test
    public void userWithoutTopicsGetsEmptyPostsTab() throws Exception {
        FragmentActivity activity = start("cleo");
        // A user with no started topics gets posts_empty and a toast naming that user.
        assertEquals(R.id.posts_empty, postsTab(activity, ForumConstants.ProfileDisplayMode.StartedBy).getId());
        assertEquals("cleo has started no topics", ShadowToast.getTextOfLatestToast());
    }
}
