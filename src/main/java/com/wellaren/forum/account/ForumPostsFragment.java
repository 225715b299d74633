/*
 * Profile tab that loads one user's posts from the forum store in a background task. It shows them
 * as a card list, or an empty message when there are none. Arguments are read in
 * onActivityCreated, which starts the first load; the refresh menu item starts another only once
 * the last load has finished. PostsLoadTask fills PostsCard, whose rows are PostRowCard objects
 * drawn by setupChildView. The theme colour from the settings picks the dark or light layouts
 * throughout.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.context.ForumConstants;
import com.wellaren.forum.AppFragment;
import com.wellaren.manager.ForumStore;
import com.wellaren.model.ProfileRow;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ErrorLogger;
import com.health.and.fitness.FOOD_Weightloss.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile tab listing the topics a user started or the replies the user wrote, as the
 * "ARG_DISPLAY_MODE" argument says: one card with a row per post, title and text.
 */
public final class ForumPostsFragment extends AppFragment {

    /**
     * Set in onCreate and used by every later step, including the nested card classes.
     */
    protected ApplicationContext appContext;
    protected long moduleId;
    private String userName;
    private String userId;
    private ForumConstants.ProfileDisplayMode mode;

    /**
     * The current or last load, kept so a refresh can check whether it has finished.
     */
    private PostsLoadTask loadTask;
    private CardViewNative postsCard;
    private TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // PrimaryBgColor is "DARK" or "LIGHT" per the settings; any value but "DARK" gets the
        // light layout.
        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_posts_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_posts_light, null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // getLong gives 0 when the argument is missing; the strings and the mode give null.
        moduleId = bundle.getLong("ARG_MODULE_ID");
        userName = bundle.getString("ARG_USER_NAME");
        userId = bundle.getString("ARG_USER_ID");
        // A missing mode reaches getUserPosts as null, where mode.name() throws; doInBackground
        // catches that, and the tab shows the empty message.
        mode = (ForumConstants.ProfileDisplayMode) bundle.getSerializable("ARG_DISPLAY_MODE");

        // Both tabs of this class live in one activity, so views are looked up in this
        // fragment's own view.
        postsCard = (CardViewNative) getView().findViewById(R.id.card_posts);
        // Both views start hidden, and onPostExecute shows exactly one of them.
        postsCard.setVisibility(View.GONE);
        emptyView = (TextView) getView().findViewById(R.id.posts_empty);
        emptyView.setVisibility(View.GONE);

        // The first load starts only here, after the arguments are read, because the task uses
        // moduleId, userName, userId and mode.
        loadTask = new PostsLoadTask();
        loadTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_profile_option_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // A refresh is ignored until the previous load has finished, so it never starts a second
        // concurrent load.
        if (menuItem.getItemId() == R.id.menu_refresh
                && (loadTask == null || loadTask.status == BackgroundTask.TaskStatus.FINISHED)) {
            loadTask = new PostsLoadTask();
            loadTask.execute();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private final class PostsLoadTask extends BackgroundTask {

        @Override
        protected void onPreExecute() {
            // Runs before the background work; the progress indicator stays up until onPostExecute
            // hides it.
            getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground() {
            // Network and parse errors are logged and turned into a null result, which
            // onPostExecute treats like an empty list.
            try {
                return appContext.forumStore.getUserPosts(moduleId, userName, userId, mode);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // Unchecked cast: doInBackground returns either getUserPosts' ResultValue or null.
            ForumStore.ResultValue<List<ProfileRow>> posts = (ForumStore.ResultValue<List<ProfileRow>>) result;
            // If the fragment was removed or its view destroyed while loading, the result is
            // dropped because there is no view to fill.
            if (!isAdded() || getView() == null) {
                return;
            }
            getView().findViewById(R.id.progress).setVisibility(View.GONE);
            // The card is shown only for a successful, non-empty list. For example, success with
            // zero posts falls to the else branch and shows the empty message, with no toast
            // unless the server sent a message.
            if (posts != null && posts.success && posts.data != null && posts.data.size() > 0) {
                PostsCard card = new PostsCard(appContext);
                card.items = posts.data;
                // init runs the init overrides below, which read items, so items is set first.
                card.init();
                // The first result sets the card; later refreshes replace it in the same view.
                if (postsCard.getCard() == null) {
                    postsCard.setCard(card);
                } else {
                    postsCard.replaceCard(card);
                }
                postsCard.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                postsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // A failed call's message is shown as a long toast; a null result or a blank
                // message shows none.
                if (posts != null && posts.message != null && posts.message.length() > 0) {
                    Toast.makeText(getActivity(), posts.message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /** One row card per post under a header naming the tab. */
    public final class PostsCard extends CardWithList {
        /**
         * Set before init; initChildren turns each row into one PostRowCard.
         */
        List<ProfileRow> items;

        public PostsCard(Context context) {
            super(context);
        }

        @Override
        protected CardHeader initCardHeader() {
            PostsHeaderCard header = new PostsHeaderCard(mContext);
            // Any mode other than RepliedBy, including null, is titled as started-by.
            header.title = getString(mode == ForumConstants.ProfileDisplayMode.RepliedBy ? R.string.replies
                    : R.string.started_by);
            return header;
        }

        @Override
        protected void initCard() {
            // The card has no progress bar of its own; the fragment's progress view covers
            // loading.
            setUseProgressBar(false);
        }

        @Override
        protected List<ListObject> initChildren() {
            List<ListObject> cards = new ArrayList<ListObject>();
            // Each row's label is the post title and its value the post text, as ForumStore.rows
            // builds them.
            for (ProfileRow row : items) {
                PostRowCard card = new PostRowCard(this);
                card.label = row.label;
                card.value = row.value;
                cards.add(card);
            }
            return cards;
        }

        @Override
        public View setupChildView(ListObject baseCard, View view) {
            // Called for each row view; the cast holds because initChildren creates only
            // PostRowCard objects.
            PostRowCard c = (PostRowCard) baseCard;
            ((TextView) view.findViewById(R.id.row_label)).setText(c.label);
            TextView valueTextView = (TextView) view.findViewById(R.id.row_value);
            // Long texts are shortened as on the profile tab; tapping a row shows the whole text.
            if (c.value.length() > 20) {
                // For example, a 25-character text shows its first 19 characters followed by
                // "...", 22 characters in all; texts of 20 or fewer characters show unchanged.
                valueTextView.setText(c.value.substring(0, 19) + "...");
            } else {
                valueTextView.setText(c.value);
            }
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.ic_message_grey600_18dp);
            // Tints the grey message icon a partly transparent blue, with alpha 200 of 255.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public int getChildLayoutId() {
            // The row layout follows the same dark or light choice as the fragment's layout.
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_profile_cardwithlist_item_dark;
            } else {
                return R.layout.forum_profile_cardwithlist_item_light;
            }
        }

        public final class PostsHeaderCard extends CardHeader {
            public PostsHeaderCard(Context context) {
                // The header always uses the info header layout; only its title colour follows the
                // theme.
                super(context, R.layout.forum_profile_cardwithlist_header_info);
            }

            @Override
            public void setupInnerViewElements(View view) {
                view.findViewById(R.id.card_header_ico).setVisibility(View.GONE);
                TextView titleTextView = (TextView) view.findViewById(R.id.card_header_title);
                titleTextView.setText(title);
                titleTextView.setTextColor(appContext.getResources().getColor(
                        appContext.configManager.config.PrimaryBgColor.equals("DARK") ? R.color.theme_dark_title
                                : R.color.theme_light_title));
            }
        }

        public final class PostRowCard extends DefaultListObject {
            public String label;
            public String value;

            public PostRowCard(Card parent) {
                super(parent);
                // Tapping a row shows its full text in a long toast, made with the application
                // context rather than the fragment's activity.
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(ListObject card) {
                        Toast.makeText(appContext, ((PostRowCard) card).value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
