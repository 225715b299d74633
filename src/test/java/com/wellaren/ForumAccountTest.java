package com.wellaren;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.health.and.fitness.FOOD_Weightloss.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    static List<String> labels(CardViewNative card) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < card.getChildCount(); i++) {
            TextView label = (TextView) card.getChildAt(i).findViewById(R.id.row_label);
            labels.add(String.valueOf(label != null ? label.getText()
                    : ((TextView) card.getChildAt(i).findViewById(R.id.card_header_title)).getText()));
        }
        return labels;
    }

    @Test
    public void signedOutAccountScreen() throws Exception {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final CardViewNative account = (CardViewNative) activity.findViewById(R.id.card_account);
        TestSupport.waitFor(() -> account.getVisibility() == View.VISIBLE);
        assertEquals("[Account, Sign in, Sign up]", labels(account).toString());
        CardViewNative forum = (CardViewNative) activity.findViewById(R.id.card_forum);
        assertEquals("[Forum, People, Statistics]", labels(forum).toString());
    }
}
