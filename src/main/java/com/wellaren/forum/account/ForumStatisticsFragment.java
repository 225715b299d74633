/*
 * Shows a card of forum statistics for the module whose id arrives in the "ARG_MODULE_ID"
 * argument. Once the activity exists, the fragment looks up the forum and hides both the card and
 * the empty view. It then starts a StatisticsLoadTask, which loads the forum config if needed and
 * fetches the statistics. On completion the task turns each non-null count into a formatted
 * ProfileRow and hands the rows to a StatisticsCard shown in the CardViewNative, or shows the
 * empty view plus any server message. The refresh menu item and an activity result with request
 * code 111 start a new task, and a PrimaryBgColor of "DARK" switches layouts and title colours
 * throughout.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumStore;
import com.wellaren.model.ProfileRow;
import com.wellaren.model.forum.ForumAccess;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.health.and.fitness.FOOD_Weightloss.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    // ///////// Members ///////////

    protected ApplicationContext app;
    /**
     * Read from the arguments in onActivityCreated and used by fetchStatistics on every load, so
     * the fragment must be created with that argument set.
     */
    protected long               moduleId;

    /**
     * Both views are found through the activity rather than this fragment's view; after a load
     * finishes, only one of the two is visible.
     */
    private CardViewNative       statsCard;
    private TextView             emptyView;

    /**
     * fetchStatistics checks this forum's forumConfig to decide whether to load the config before
     * fetching statistics.
     */
    private ForumAccess          forum;
    /**
     * Holds the latest task so the refresh button can tell whether one is still running.
     */
    private StatisticsLoadTask   loadTask;

    // ////////// Events ////////////

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This has to be called because we are implementing
        // onCreateOptionsMenu()
        setHasOptionsMenu(true);

        // Get Application Context
        app = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Matching is exact and case-sensitive, so any value other than "DARK" gets the light
        // layout.
        if (app.configManager.config.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        }
        else {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get the forum module
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        // Looked up before any task starts because fetchStatistics dereferences this field.
        forum = app.forumStore.getForum(moduleId);

        // Get statistics card
        statsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        // Both views stay hidden until onPostExecute decides which one fits the result.
        statsCard.setVisibility(View.GONE);

        // Get empty view
        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        // Start retrieving statistics from server
        loadTask = new StatisticsLoadTask();
        // Started only after statsCard and emptyView are assigned, because onPostExecute writes to
        // both of them.
        loadTask.execute();
    }

    // Add Refresh Button to the Action Bar
    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        // Color.parseColor throws on an unparseable ActionBarBgColor; the exception is logged and
        // the icon from the menu resource is kept.
        try {
            final MenuItem item = menu.findItem(R.id.menu_refresh);
            // Picks a white icon when white is the contrast colour for the action bar background,
            // otherwise a black one.
            if (ColorUtils.getContrastColor(Color.parseColor(app.configManager.config.ActionBarBgColor)) == Color.WHITE) {
                item.setIcon(R.drawable.ic_refresh_white_24dp);
            }
            else {
                item.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        }
        catch (final Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_refresh:
            // Taps while a load is still running are ignored, so only one refresh task runs at a
            // time.
            if (loadTask == null || loadTask.status == BackgroundTask.TaskStatus.FINISHED) {
                // Start retrieving server
                loadTask = new StatisticsLoadTask();
                loadTask.execute();
            }
            break;
        }

        // Every item, including refresh, still reaches the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Unlike the refresh button, this path does not check whether a previous task is still
        // running.
        if (requestCode == 111) {
            // Start retrieving server
            loadTask = new StatisticsLoadTask();
            loadTask.execute();
        }
    }

    // ////////// Background Tasks ////////////

    private final class StatisticsLoadTask extends BackgroundTask {
        @Override
        protected final void onPreExecute() {
            try {
                // If the fragment has no view yet, getView() returns null; the resulting exception
                // is logged and the spinner is simply not shown.
                final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            }
            catch (final Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            // fetchStatistics catches its own exceptions, so the result is either a ResultValue or
            // null.
            return fetchStatistics();
        }

        @Override
        protected final void onCancelled()

        {
        }

        @Override
        protected final void onPostExecute(final Object result) {
            // A null here means fetchStatistics hit an exception; it is handled by the failure
            // branch below.
            final ForumStore.ResultValue<ForumStatistics> stats = (ForumStore.ResultValue<ForumStatistics>) result;

            // The task can finish after the fragment is detached; getString and getActivity below
            // need it attached, so in that case nothing is updated.
            if (isAdded()) {
                if (stats != null && stats.success && stats.data != null) {
                    // Uses the default locale's pattern, which groups digits, so 12345 becomes
                    // "12,345" in an English locale.
                    final DecimalFormat df = new DecimalFormat();

                    List<ProfileRow> rows = new ArrayList<ProfileRow>();
                    // Each statistic becomes a row only when non-null, and rows keep this fixed
                    // order: threads, posts, members, active members, online, guests.
                    if (stats.data.totalThreads != null) {
                        ProfileRow row = new ProfileRow();
                        row.label = getString(R.string.total_threads);
                        row.value = df.format(stats.data.totalThreads);
                        rows.add(row);
                    }
                    if (stats.data.totalPosts != null) {
                        ProfileRow row = new ProfileRow();
                        row.label = getString(R.string.total_posts);
                        row.value = df.format(stats.data.totalPosts);
                        rows.add(row);
                    }
                    if (stats.data.totalMembers != null) {
                        ProfileRow row = new ProfileRow();
                        row.label = getString(R.string.total_members);
                        row.value = df.format(stats.data.totalMembers);
                        rows.add(row);
                    }
                    if (stats.data.activeMembers != null) {
                        ProfileRow row = new ProfileRow();
                        row.label = getString(R.string.active_members);
                        row.value = df.format(stats.data.activeMembers);
                        rows.add(row);
                    }
                    if (stats.data.totalOnline != null) {
                        ProfileRow row = new ProfileRow();
                        row.label = getString(R.string.total_online);
                        row.value = df.format(stats.data.totalOnline);
                        rows.add(row);
                    }
                    if (stats.data.guestOnline != null) {
                        ProfileRow row = new ProfileRow();
                        row.label = getString(R.string.guest_online);
                        row.value = df.format(stats.data.guestOnline);
                        rows.add(row);
                    }
                    // A successful response in which all six counts are null shows the empty view,
                    // but no toast is raised.
                    if (rows.size() > 0) {
                        StatisticsCard card = new StatisticsCard(app);
                        // initChildren() iterates rows and throws on null, so rows must be set before
                        // the card is built.
                        card.rows = rows;
                        card.init();

                        // The first load attaches the card; later refreshes swap it out in place.
                        if (statsCard.getCard() == null) {
                            statsCard.setCard(card);
                        }
                        else {
                            statsCard.replaceCard(card);
                        }

                        statsCard.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                    else {
                        statsCard.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                }
                else {
                    // Reached when the result is null, reports failure, or carries no data.
                    statsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                    // The server message is toasted only when it is non-empty; a null result gives
                    // just the empty view.
                    if (stats != null && stats.message != null && stats.message.length() > 0) {
                        final String errorMessage = stats.message;
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                }

                try {
                    // The view can be gone by now even while the fragment is added, so the spinner
                    // is faded only when the view exists.
                    if (getView() != null) {
                        final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                        final Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        // A view animation does not change visibility, so the listener hides the
                        // bar when the fade ends; without it the spinner would reappear.
                        fadeOut.setAnimationListener(new ProgressHideListener(progressBar));
                        progressBar.startAnimation(fadeOut);
                    }
                }
                catch (final Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }

        private ForumStore.ResultValue<ForumStatistics> fetchStatistics() {
            ForumStore.ResultValue<ForumStatistics> result = null;
            try {
                // The config is loaded first when missing. Any exception from either call is
                // logged and leaves result null.
                if (forum.forumConfig == null) {
                    app.forumStore.loadConfig(moduleId);
                }
                result = app.forumStore.getStatistics(moduleId);
            }
            catch (final Exception ex) {
                ErrorLogger.log(ex);
            }

            return result;
        }
    }

    // ////////// Inner Classes ////////////

    public final class StatisticsCard extends CardWithList {

        /**
         * Package-private so onPostExecute can assign it before init(); it must be non-null by
         * then.
         */
        List<ProfileRow>             rows;
        /**
         * Rebuilt from rows on every initChildren call.
         */
        private List<ListObject> rowCards;

        public StatisticsCard(final Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {

            StatisticsHeaderCard header = new StatisticsHeaderCard(mContext);
            // iconUrl is left unset here, so setupInnerViewElements hides the header icon.
            header.title = getString(R.string.statistics);
            return header;
        }

        @Override
        protected final void initCard() {
            // Turns off the library's built-in progress bar because the fragment shows its own
            // spinner.
            setUseProgressBar(false);
        }

        @Override
        protected final List<ListObject> initChildren() {
            rowCards = new ArrayList<ListObject>();

            for (ProfileRow row : rows) {
                StatisticsRowCard rowCard = new StatisticsRowCard(this);
                rowCard.label = row.label;
                rowCard.value = row.value;
                // Every row uses the same list icon, tinted in setupChildView.
                rowCard.iconRes = R.drawable.ic_view_list_grey600_18dp;
                rowCards.add(rowCard);
            }

            return rowCards;
        }

        @Override
        public final View setupChildView(final ListObject cardRow, final View convertView) {

            // The passed view is used as-is, so it must already be inflated from the layout given
            // by getChildLayoutId().
            View itemView = convertView;
            TextView lbl = (TextView) itemView.findViewById(R.id.row_label);
            TextView val = (TextView) itemView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) itemView.findViewById(R.id.icon);

            StatisticsRowCard row = (StatisticsRowCard) cardRow;
            lbl.setText(row.label);
            // Shorten long values
            if (row.value.length() > 20) {
                val.setText(row.value.substring(0, 19) + "...");
            }
            else {
                val.setText(row.value);
            }
            icon.setImageResource(row.iconRes);
            // Applies a fixed blue tint at alpha 200, whatever the theme.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return itemView;
        }

        @Override
        public final int getChildLayoutId() {
            // Uses the same exact "DARK" test as onCreateView, so the rows always match the
            // fragment's theme.
            if (app.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            }
            else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }

        public final class StatisticsHeaderCard extends CardHeader {

            /**
             * A null or empty value hides the icon view instead of starting an image request.
             */
            public String iconUrl;

            public StatisticsHeaderCard(final Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void setupInnerViewElements(final View view) {
                if (view != null) {
                    // Retrieve elements
                    SimpleDraweeView iconImageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (iconImageView != null) {
                        if (TextUtils.isEmpty(iconUrl)) {
                            iconImageView.setVisibility(View.GONE);
                        }
                        else {
                            try {
                                // Passing the old controller lets Fresco reuse it; exceptions,
                                // such as from an invalid URI, are logged and the icon is left as
                                // it was.
                                iconImageView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
                                        .setTapToRetryEnabled(false)
                                        .setOldController(iconImageView.getController())
                                        .build());
                            }
                            catch (final Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView titleTextView = (TextView) view.findViewById(R.id.card_header_title);
                    if (titleTextView != null) {
                        // title is the CardHeader field set in initCardHeader.
                        titleTextView.setText(title);
                        if (app.configManager.config.PrimaryBgColor.equals("DARK")) {
                            titleTextView.setTextColor(app.getResources().getColor(R.color.theme_dark_title));
                        }
                        else {
                            titleTextView.setTextColor(app.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        public final class StatisticsRowCard extends DefaultListObject {

            public String label;
            public String value;
            public int    iconRes;

            public StatisticsRowCard(final Card parentCard) {
                super(parentCard);
                // Shows the row's full value in a toast, which recovers text that setupChildView
                // truncated.
                setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public final void onItemClick(final ListObject card) {
                        StatisticsRowCard c = (StatisticsRowCard) card;
                        Toast.makeText(app, c.value, Toast.LENGTH_LONG).show();
                    }

                });
            }
        }
    }

    /**
     * Lets onPostExecute hide the progress bar once its fade-out finishes.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        private ProgressBar progressBar = null;

        public ProgressHideListener(final ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationStart(final Animation animation) {
        }

        @Override
        public final void onAnimationRepeat(final Animation animation) {
        }

        @Override
        public final void onAnimationEnd(final Animation animation) {
            // Hiding the bar here keeps it from reappearing after the fade ends.
            progressBar.setVisibility(View.GONE);
        }
    }
}
