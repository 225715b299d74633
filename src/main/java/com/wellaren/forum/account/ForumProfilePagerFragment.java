/*
 * Hosts a three-page pager for one forum user: a ForumProfileFragment and two ForumPostsFragment
 * pages in StartedBy and RepliedBy modes. onViewCreated reads the module id, user name and user id
 * from the arguments, styles the tab strip from the configured action bar colour, and attaches a
 * ProfilePagerAdapter. The adapter passes the same three arguments to every page it creates and
 * adds a display mode for the two post pages. With neither a user name nor an id, the profile page
 * shows the signed-in user.
 */
package com.wellaren.forum.account;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellaren.context.ApplicationContext;
import com.wellaren.context.ForumConstants;
import com.wellaren.forum.AppFragment;
import com.wellaren.model.forum.ForumAccess;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.astuetz.PagerSlidingTabStrip;
import com.health.and.fitness.FOOD_Weightloss.R;

public final class ForumProfilePagerFragment extends AppFragment {

    protected ApplicationContext appContext;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager pager;

    private ProfilePagerAdapter pagerAdapter;

    private long moduleId;
    private String userId;
    private String userName;
    private ForumAccess module;

    public ForumProfilePagerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // get arguments
        try {
            // Bundle.getString returns null for a missing key, so the name and id may be null and
            // are passed on to the pages that way. If reading fails, the exception is logged and
            // moduleId stays 0.
            Bundle args = getArguments();
            moduleId = args.getLong("ARG_MODULE_ID");
            userName = args.getString("ARG_USER_NAME");
            userId = args.getString("ARG_USER_ID");
            this.module = appContext.forumStore.getForum(moduleId);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // The configured action bar colour must be a string Color.parseColor accepts; the tab text
        // uses the contrast colour of that same background.
        tabStrip.setBackgroundColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor));
        tabStrip.setIndicatorColor(0xFF96AA39);
        tabStrip.setIndicatorHeight(8);
        tabStrip.setTextColor(ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)));
        // A transparent colour and a zero height hide the underline and the dividers.
        tabStrip.setUnderlineColor(Color.TRANSPARENT);
        tabStrip.setUnderlineHeight(0);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setDividerPadding(0);
        tabStrip.setAllCaps(true);

        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setOffscreenPageLimit(0);
        // The child fragment manager keeps the page fragments owned by this fragment, not by the
        // activity.
        pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);

        // 4 dp converted to pixels for the current screen density, for example 8 px at density
        // 2.0.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());

        pager.setPageMargin(pageMargin);

        // Called after the pager has its adapter, because the strip builds its tabs from that
        // adapter's page titles.
        tabStrip.setViewPager(pager);
        // Every callback is empty, so changing pages has no further effect here.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout must contain the tabs and pager views that onViewCreated looks up.
        return inflater.inflate(R.layout.forum_profile_tab, null);
    }

    public final class ProfilePagerAdapter extends FragmentPagerAdapter {
        /**
         * Resolved when the adapter is built, which needs the fragment attached; the array's order
         * and length set the page order and count.
         */
        private final String[] titles = {
                ForumProfilePagerFragment.this.getString(R.string.profile),
                ForumProfilePagerFragment.this.getString(R.string.started_by),
                ForumProfilePagerFragment.this.getString(R.string.replies), };

        public ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * Position 1 gives the StartedBy page, position 2 the RepliedBy page, and every other
         * position, including 0, the profile page. FragmentPagerAdapter calls this only when no
         * fragment exists yet for a position.
         */
        @Override
        public Fragment getItem(int position) {
            AppFragment fragment;

            if (position == 1) {
                // Started by
                fragment = new ForumPostsFragment();
                Bundle args = new Bundle();
                args.putLong("ARG_MODULE_ID", moduleId);
                args.putString("ARG_USER_NAME", userName);
                args.putString("ARG_USER_ID", userId);
                args.putSerializable("ARG_DISPLAY_MODE",
                        ForumConstants.ProfileDisplayMode.StartedBy);
                fragment.setArguments(args);
                fragment.setRetainInstance(true);
            } else if (position == 2) {
                // Replied by
                fragment = new ForumPostsFragment();
                Bundle args = new Bundle();
                args.putLong("ARG_MODULE_ID", moduleId);
                args.putString("ARG_USER_NAME", userName);
                args.putString("ARG_USER_ID", userId);
                args.putSerializable("ARG_DISPLAY_MODE",
                        ForumConstants.ProfileDisplayMode.RepliedBy);
                fragment.setArguments(args);
                fragment.setRetainInstance(true);
            } else {
                // Profile
                fragment = new ForumProfileFragment();
                Bundle args = new Bundle();
                args.putLong("ARG_MODULE_ID", moduleId);
                args.putString("ARG_USER_NAME", userName);
                args.putString("ARG_USER_ID", userId);
                fragment.setArguments(args);
                fragment.setRetainInstance(true);
            }

            return fragment;

        }
    }

}
