/*
 * Shows one forum user's profile as a single card of label and value rows. onActivityCreated reads
 * the module id and an optional user name and id from the arguments, looks up the forum module,
 * hides both the card and the empty view, and starts a ProfileLoadTask. That task's loadProfile
 * fetches the named user's profile or, when neither name nor id was given, the signed-in user's,
 * restoring a session from stored preferences first if needed. onPostExecute turns each non-null
 * profile field into a ProfileRow and hands the rows to a ProfileCardList, or shows the empty
 * view. The refresh item and a result for request code 111 start new loads, and a submitted search
 * opens ForumSearchActivity for the same module.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.AppFragment;
import com.wellaren.manager.ForumStore;
import com.wellaren.model.ProfileRow;
import com.wellaren.model.forum.ForumAccess;
import com.wellaren.model.forum.UserProfile;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.DateUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.health.and.fitness.FOOD_Weightloss.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Of the SearchView callbacks only a submitted query acts; onClose and onQueryTextChange return
 * false, leaving the SearchView's default handling in place.
 */
public final class ForumProfileFragment extends AppFragment implements
        SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    /**
     * Set in onCreate and read by every later callback and by the inner classes, so nothing here
     * may run before onCreate.
     */
    protected ApplicationContext appContext;
    /**
     * Read from the arguments with Bundle.getLong, which gives 0 when the key is absent.
     */
    protected long moduleId;

    /**
     * Resolved in onActivityCreated before the first load; loadProfile reads its forumConfig, user
     * and isSignedIn(), so a load must not start before this is set.
     */
    private ForumAccess module;
    /**
     * The most recent load; the refresh item checks its status so that a tap while a load is
     * running starts nothing new.
     */
    private ProfileLoadTask loadTask;
    private CardViewNative statsCard;
    private TextView emptyView;
    /**
     * userId and userName stay null when their arguments are absent; both null means the signed-in
     * user's profile is shown.
     */
    private String userId;
    private String userName;

    /**
     * Last successful result; ProfileCardList.initCardHeader reads it for the header title and
     * avatar, so it is assigned before each card is built.
     */
    private UserProfile profile;

    public ForumProfileFragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without setHasOptionsMenu(true) the fragment's onCreateOptionsMenu is never called and
        // the refresh item never appears.
        setHasOptionsMenu(true);
        // The cast only works because the application object is an ApplicationContext.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only the exact string "DARK" picks the dark layout; any other value, including a
        // different case, gives the light one.
        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_profile_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_profile_light, null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        moduleId = bundle.getLong("ARG_MODULE_ID");
        if (bundle.containsKey("ARG_USER_NAME")) {
            userName = bundle.getString("ARG_USER_NAME");
        }
        if (bundle.containsKey("ARG_USER_ID")) {
            userId = bundle.getString("ARG_USER_ID");
        }

        module = appContext.forumStore.getForum(moduleId);

        // Both views are found through the activity's view hierarchy, which returns the first view
        // with the id, so these ids must be unique there.
        statsCard = (CardViewNative) getActivity().findViewById(
                R.id.card_profile_stats);
        // Both start hidden so neither shows until the first result decides which one is needed.
        statsCard.setVisibility(View.GONE);
        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        // The load starts only after statsCard and emptyView are found, because onPostExecute uses
        // both.
        loadTask = new ProfileLoadTask();
        loadTask.execute();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_profile_option_menu, menu);

        // icons
        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            // Color.parseColor throws IllegalArgumentException for a malformed colour string; the
            // catch logs it and the refresh item keeps the menu's own icon.
            int color = Color.parseColor(appContext.configManager.config.ActionBarBgColor);
            // The refresh icon follows the contrast colour of the action bar: white when
            // getContrastColor returns Color.WHITE, black otherwise.
            if (ColorUtils.getContrastColor(color) == Color.WHITE) {
                refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_refresh:
                // A new load starts only when there is no task yet or the last one is FINISHED.
                // Other item ids fall through to the superclass result.
                if ((loadTask == null)
                        || (loadTask.status == BackgroundTask.TaskStatus.FINISHED)) {
                    loadTask = new ProfileLoadTask();
                    loadTask.execute();
                }
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Any result code for request 111 reloads the profile; unlike the refresh item, this path
        // does not check whether a load is already running. Other request codes are ignored.
        switch (requestCode) {
        case 111:
                loadTask = new ProfileLoadTask();
                loadTask.execute();
            break;
        }
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The search screen gets the same module id plus the query text; returning true marks the
        // submit as handled.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", this.moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * doInBackground returns the loadProfile result as a plain Object, which onPostExecute casts
     * back; onPreExecute shows the progress bar and onPostExecute fades it out.
     */
    private final class ProfileLoadTask extends BackgroundTask {

        @Override
        protected Object doInBackground() {
            return this.loadProfile();
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is null when loadProfile caught an exception or found no signed-in user.
            ForumStore.ResultValue<UserProfile> obj = (ForumStore.ResultValue<UserProfile>) result;
            // If the fragment was detached while loading, getString and getActivity below would
            // fail, so the result is dropped.
            if (!ForumProfileFragment.this.isAdded()) {
                return;
            }
            // A null result, a result with success false and a result with no data all show the
            // empty view; a toast is shown only for a non-empty message.
            if (obj == null || !obj.success || obj.data == null) {
                statsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                // display error message
                if (obj != null && obj.message != null
                        && obj.message.length() > 0) {
                    Toast.makeText(ForumProfileFragment.this.getActivity(),
                            obj.message, Toast.LENGTH_LONG).show();
                }
            } else {
                // Stored before the card is built because initCardHeader reads the profile field
                // for the title and avatar.
                profile = obj.data;
                List<ProfileRow> items = new ArrayList<ProfileRow>();
                // Each row is added only when its field is non-null, which fixes the order:
                // online, last activity, registration, posts, following, followers, then the extra
                // rows.
                if (profile.online != null) {
                    ProfileRow item = new ProfileRow();
                    item.label = ForumProfileFragment.this
                            .getString(R.string.online);
                    if (profile.online.booleanValue()) {
                        item.value = ForumProfileFragment.this
                                .getString(R.string.yes);
                    } else {
                        item.value = ForumProfileFragment.this
                                .getString(R.string.no);
                    }
                    items.add(item);
                }
                if (profile.lastActivity != null) {
                    ProfileRow item = new ProfileRow();
                    item.label = ForumProfileFragment.this
                            .getString(R.string.last_activity);
                    // Both dates are formatted in the device's default time zone.
                    item.value = DateUtils.formatDateTime(appContext, profile.lastActivity,
                            TimeZone.getDefault());
                    items.add(item);
                }
                if (profile.registerDate != null) {
                    ProfileRow item = new ProfileRow();
                    item.label = ForumProfileFragment.this
                            .getString(R.string.register_on);
                    item.value = DateUtils.formatDateTime(appContext,
                            profile.registerDate, TimeZone.getDefault());
                    items.add(item);
                }
                if (profile.postCount != null) {
                    ProfileRow item = new ProfileRow();
                    item.label = ForumProfileFragment.this
                            .getString(R.string.post_count);
                    item.value = profile.postCount.toString();
                    items.add(item);
                }
                if (profile.followingCount != null) {
                    ProfileRow item = new ProfileRow();
                    item.label = ForumProfileFragment.this
                            .getString(R.string.following_count);
                    item.value = profile.followingCount.toString();
                    items.add(item);
                }
                if (profile.followerCount != null) {
                    ProfileRow item = new ProfileRow();
                    item.label = ForumProfileFragment.this
                            .getString(R.string.follower_count);
                    item.value = profile.followerCount.toString();
                    items.add(item);
                }
                // Add extra rows
                if (profile.extraRows != null) {
                    // An extra row is copied into a new ProfileRow only when both label and value
                    // are non-empty; TextUtils.isEmpty treats null and "" alike.
                    for (ProfileRow row : profile.extraRows) {
                        if (!TextUtils.isEmpty(row.label)
                                && !TextUtils.isEmpty(row.value)) {
                            ProfileRow item = new ProfileRow();
                            item.label = row.label;
                            item.value = row.value;
                            items.add(item);
                        }
                    }
                }

                // A profile whose fields are all null and that has no usable extra rows yields
                // zero rows and shows the empty view instead of an empty card.
                if (items.size() > 0) {
                    // setup card
                    ProfileCardList card = new ProfileCardList(appContext);
                    // initChildren() iterates items and throws if it is still null, so it is assigned
                    // right after construction.
                    card.items = items;

                    card.init();
                    // Only a view with no card yet takes setCard; later loads pass the new card to
                    // replaceCard(card) on the existing view.
                    if (statsCard.getCard() == null) {
                        statsCard.setCard(card);
                    } else {
                        statsCard.replaceCard(card);
                    }
                    statsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            // Hide progress
            try {
                // getView() is null once the fragment's view is gone, and then the progress bar is
                // left untouched.
                if (getView() != null) {
                    ProgressBar progress = (ProgressBar) getView()
                            .findViewById(R.id.progress);
                    Animation a = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.fade_out_fast);
                    // The fade alone would leave the bar in place once the animation ends;
                    // ProgressBarHider sets it to GONE at that point.
                    a.setAnimationListener(new ProgressBarHider(progress));
                    progress.startAnimation(a);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected void onPreExecute() {
            // Show progress
            try {
                // If the view or the bar is missing, the exception is logged and the load goes on
                // without the indicator.
                ProgressBar progress = (ProgressBar) getView().findViewById(
                        R.id.progress);
                progress.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected void onCancelled() {
        }

        private ForumStore.ResultValue<UserProfile> loadProfile() {
            // Stays null on any caught exception and when no user is signed in; onPostExecute
            // shows either case as the empty view.
            ForumStore.ResultValue<UserProfile> result = null;
            try {
                // The forum config is loaded first, and only when the module has none yet.
                if (module.forumConfig == null) {
                    appContext.forumStore.loadConfig(moduleId);
                }

                // Either a name or an id is enough; both are passed as given, so one of them may
                // be null.
                if (userName != null || userId != null) {
                    result = appContext.forumStore.getUserProfile(moduleId,
                            userName, userId);
                } else {
                    // With no cached user, a session is rebuilt from the stored token and token
                    // secret for this module when the store has none, and then the user is loaded.
                    if (module.user == null) {
                        if (!appContext.forumStore.hasSession()) {
                            String accountName = appContext.preferences
                                    .getForumToken(module);
                            String accountPassword = appContext.preferences
                                    .getForumTokenSecret(module);
                            appContext.forumStore.setSession(accountName, accountPassword);
                        }
                        appContext.forumStore.loadUser(moduleId);
                    }
                    // isSignedIn() is checked after the load attempt; if it is still false, result
                    // stays null.
                    if (module.isSignedIn()) {
                        result = appContext.forumStore
                                .getUserProfile(moduleId, module.user.userName,
                                        module.user.userId);
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return result;
        }
    }

    /**
     * Its only job is hiding the bar when the fade-out ends; the start and repeat callbacks do
     * nothing.
     */
    final class ProgressBarHider implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressBarHider(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * One card with a header and one row per ProfileRow. Its items field is package-private and is
     * set by onPostExecute before init().
     */
    public final class ProfileCardList extends CardWithList {
        public ProfileCardList(Context context) {
            super(context);
        }

        /**
         * Rebuilt from items on every initChildren call, so it always matches the latest rows.
         */
        private List<ListObject> cards;
        List<ProfileRow> items;

        @Override
        protected List<ListObject> initChildren() {
            // Init the list of cards
            cards = new ArrayList<ListObject>();

            // Every row gets the same list icon; only the label and value differ.
            for (ProfileRow row : items) {
                // Create a Card
                RowCard card = new RowCard(this);

                // Init title, value and icon
                card.label = row.label;
                card.value = row.value;
                card.iconRes = R.drawable.ic_view_list_grey600_18dp;

                cards.add(card);
            }
            return cards;
        }

        @Override
        public View setupChildView(ListObject baseCard, View view) {
            TextView labelTextView = (TextView) view
                    .findViewById(R.id.row_label);
            TextView valueTextView = (TextView) view
                    .findViewById(R.id.row_value);
            ImageView icoImageView = (ImageView) view.findViewById(R.id.icon);

            RowCard c = (RowCard) baseCard;
            labelTextView.setText(c.label);
            if (c.value.length() > 20) {
                valueTextView.setText(c.value.substring(0, 19) + "...");
            } else {
                valueTextView.setText(c.value);
            }
            icoImageView.setImageResource(c.iconRes);

            icoImageView.setColorFilter(Color.argb(200, 60, 178, 239)); // #3cb2ef
            return view;
        }

        @Override
        public int getChildLayoutId() {
            // Same theme rule as the fragment layout: only "DARK" picks the dark row layout.
            if (appContext.configManager.config.PrimaryBgColor
                    .equals("DARK")) {
                return R.layout.forum_profile_cardwithlist_item_dark;
            } else {
                return R.layout.forum_profile_cardwithlist_item_light;
            }
        }

        @Override
        protected void initCard() {
            // The card has no progress bar of its own; the fragment's progress bar covers loading.
            setUseProgressBar(false);
        }

        @Override
        protected CardHeader initCardHeader() {
            // The title is the display name, or R.string.info when there is no profile or the name
            // is empty. A null avatarUrl makes HeaderCard fall back to a default avatar.
            HeaderCard headerCard = new HeaderCard(mContext);
            if (profile != null
                    && !TextUtils.isEmpty(profile.displayName)) {
                headerCard.title = profile.displayName;
            } else {
                headerCard.title = ForumProfileFragment.this
                        .getString(R.string.info);
            }
            if (profile != null
                    && !TextUtils.isEmpty(profile.avatarUrl)) {
                headerCard.avatarUrl = profile.avatarUrl;
            } else {
                headerCard.avatarUrl = null;
            }
            return headerCard;
        }

        /**
         * Uses the header_info layout; setupInnerViewElements fills its icon and title when the
         * views exist.
         */
        public final class HeaderCard extends CardHeader {
            public HeaderCard(Context context) {
                super(context, R.layout.forum_profile_cardwithlist_header_info);
            }

            public String avatarUrl;

            @Override
            public void setupInnerViewElements(View view) {
                // With no view there is nothing to bind, so both the icon and the title are
                // skipped.
                if (view == null) {
                    return;
                }

                // Init Drawee
                SimpleDraweeView ico = (SimpleDraweeView) view
                        .findViewById(R.id.card_header_ico);
                if (ico != null) {
                    try {
                        // An empty URL gives the bundled default avatar that matches the theme;
                        // otherwise the URL is parsed and loaded. setOldController passes the
                        // current controller to the new one. A failure here is logged and the
                        // title is still set.
                        if (TextUtils.isEmpty(avatarUrl)) {
                            if (appContext.configManager.config.PrimaryBgColor
                                    .equals("DARK")) {
                                ico.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
                                        .setTapToRetryEnabled(false)
                                        .setOldController(ico.getController())
                                        .build());
                            } else {
                                ico.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
                                        .setTapToRetryEnabled(false)
                                        .setOldController(ico.getController())
                                        .build());
                            }
                        } else {
                            ico.setController(Fresco.newDraweeControllerBuilder()
                                    .setUri(Uri.parse(avatarUrl))
                                    .setTapToRetryEnabled(false)
                                    .setOldController(ico.getController())
                                    .build());

                        }
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }

                // Retrieve title view and set title
                TextView title = (TextView) view
                        .findViewById(R.id.card_header_title);
                // The title colour follows the same "DARK" rule as the layouts.
                if (title != null) {
                    title.setText(this.title);

                    if (appContext.configManager.config.PrimaryBgColor
                            .equals("DARK")) {
                        title.setTextColor(appContext.getResources().getColor(
                                R.color.theme_dark_title));
                    } else {
                        title.setTextColor(appContext.getResources().getColor(
                                R.color.theme_light_title));
                    }
                }
            }
        }

        /**
         * Tapping a row shows its full value in a long toast, which is the only way to read a
         * value cut to 19 characters.
         */
        public final class RowCard extends DefaultListObject {
            public RowCard(Card parent) {
                super(parent);
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(ListObject card) {
                        RowCard c = (RowCard) card;
                        Toast.makeText(appContext, c.value, Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }

            public String label;
            public String value;
            /**
             * Drawable resource id for the row icon, set in initChildren.
             */
            public int iconRes;

        }
    }

}
