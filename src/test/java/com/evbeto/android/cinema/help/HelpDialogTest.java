/*
 * Robolectric test of the HelpDialog activity. It pages the ViewPager with the Next button and
 * checks the page index and which title text is shown, then checks that Close finishes the
 * activity.
 */
package com.evbeto.android.cinema.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evbeto.android.cinema.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The help pages: Next goes through the seven pages and hides on the last, Close ends the help.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpDialogTest {

    @Test
    public void nextPagesThroughTheHelpAndCloseEndsIt() {
        HelpDialog help = Robolectric.buildActivity(HelpDialog.class).setup().get();
        ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
        View next = help.findViewById(R.id.cNextIntro);
        assertTrue(shows(pager, R.string.help_welcome_title));
        // Pages 0 to 6: each Next press must move the pager by one, so the seventh page is index
        // 6.
        for (int page = 1; page < 7; page++) {
            assertEquals(View.VISIBLE, next.getVisibility());
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(View.GONE, next.getVisibility());
        assertTrue(shows(pager, R.string.help_ready_title));
        // The click on the hidden Next button must leave the pager on the last page.
        next.performClick();
        assertEquals(6, pager.getCurrentItem());

        assertFalse(help.isFinishing());
        help.findViewById(R.id.cCloseIntro).performClick();
        assertTrue(help.isFinishing());
    }

    private static boolean shows(View pager, int text) {
        // Collects views under the pager that match the string resource. The match counts only
        // when the first one found is a TextView.
        ArrayList<View> found = new ArrayList<View>();
        pager.findViewsWithText(found, pager.getResources().getString(text), View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty() && found.get(0) instanceof TextView;
    }
}
