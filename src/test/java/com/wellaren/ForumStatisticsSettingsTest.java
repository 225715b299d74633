package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.TextView;
import android.view.View;

import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.health.and.fitness.FOOD_Weightloss.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsSettingsTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private static <T extends Activity> T start(Class<T> type, long moduleId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void waitForResult(final Activity activity) throws Exception {
        TestSupport.waitFor(() -> activity.findViewById(R.id.card_statistics_stats).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void statisticsCardShowsTheServerTotals() throws Exception {
        Activity activity = start(ForumStatisticsActivity.class, 1);
        waitForResult(activity);
        CardViewNative card = (CardViewNative) activity.findViewById(R.id.card_statistics_stats);
        assertEquals("[Statistics, Threads, Posts, Members, Active members, Online, Guests online]",
                ForumAccountTest.labels(card).toString());
        assertEquals("6", ((TextView) card.getChildAt(2).findViewById(R.id.row_value)).getText());
    }

    @Test
    public void statisticsServerFailureShowsEmptyView() throws Exception {
        ((ApplicationContext) RuntimeEnvironment.getApplication()).configManager.config.forumUrls.put(1L,
                "http://127.0.0.1:" + TestSupport.PORT + "/nowhere");
        Activity activity = start(ForumStatisticsActivity.class, 1);
        waitForResult(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals("Unknown call /nowhere/statistics", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void darkThemeAndLightActionBarPickDarkLayoutAndBlackIcons() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        app.configManager.config.PrimaryBgColor = "DARK";
        app.configManager.config.ActionBarBgColor = "#FFEB3B";
        AppCompatActivity activity = start(ForumStatisticsActivity.class, 1);
        waitForResult(activity);
        CardViewNative card = (CardViewNative) activity.findViewById(R.id.card_statistics_stats);
        assertEquals(Color.WHITE, ((TextView) card.findViewById(R.id.card_header_title)).getCurrentTextColor());
        MenuBuilder menu = new MenuBuilder(activity);
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
                .onCreateOptionsMenu(menu, activity.getMenuInflater());
        assertEquals(R.drawable.ic_refresh_black_24dp,
                shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }

    private static EditTextPreference signature(long moduleId) {
        PreferenceFragment fragment = (PreferenceFragment) start(ForumSettingsActivity.class, moduleId)
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        return (EditTextPreference) fragment.getPreferenceScreen().getPreference(0);
    }

    @Test
    public void eachModuleKeepsItsOwnSignature() {
        signature(42).setText("Ann, runner");
        signature(7).setText("Bob");
        android.content.SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("Ann, runner", prefs.getString("FORUM_SETTINGS_SIGNATURE_42", null));
        assertEquals("Bob", prefs.getString("FORUM_SETTINGS_SIGNATURE_7", null));
        assertEquals("Ann, runner", signature(42).getText());
    }
}
