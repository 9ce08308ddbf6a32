/*
 * Opens the FAQ from home item 2 under Robolectric and checks the departments loaded by the first
 * data download, then the questions of the "Water Supply" department. The department tile is found
 * by its title rather than by its position.
 */
package com.norledor.nmc.cityinfo;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norledor.nmc.fragments.FAQFragment;
import com.norledor.nmc.fragments.FAQListingFragment;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;
import com.norledor.nmc.start.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * FAQ (home item 2): the departments that the first data download brought from the help server
 * (data/faq.json), then a department's questions and answers.
 */
@RunWith(RobolectricTestRunner.class)
public class FAQTest {

    @Test
    public void departmentsThenQuestions() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("faq-device");
        AppLauncher.openMenuItem(welcome, 2);
        RecyclerView departments = Screens.waitForScreen(welcome, FAQFragment.class).getView().findViewById(R.id.faqRecyclerView);
        assertEquals(2, departments.getAdapter().getItemCount());
        // The tiles are searched by title because their order is not fixed here. If no tile
        // matched, water would stay null and the click below would fail.
        View water = null;
        for (int i = 0; i < 2; i++) {
            View tile = Screens.row(welcome, departments, i);
            if ("Water Supply".equals(((TextView) tile.findViewById(R.id.categoryTitleTextView)).getText().toString())) {
                water = tile;
            }
        }
        water.performClick();

        ListView questions = Screens.waitForScreen(welcome, FAQListingFragment.class).getView().findViewById(R.id.faqListView);
        assertEquals(2, questions.getAdapter().getCount());
        // Asking the adapter for row 0 with no view to reuse builds that row directly, whether or
        // not the ListView has laid it out.
        View first = questions.getAdapter().getView(0, null, questions);
        assertEquals("Que. How do I apply for a new water connection?",
                ((TextView) first.findViewById(R.id.questionTextView)).getText().toString().trim());
        assertTrue(((TextView) first.findViewById(R.id.answerTextView)).getText().toString().startsWith("Ans - Apply at your ward office"));
    }
}
