/*
 * Supplies the help pages to the pager: one HelpPageFragment per layout in a fixed list, in list
 * order.
 */
package com.evbeto.android.cinema.help;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evbeto.android.cinema.R;

public final class HelpPagerAdapter extends FragmentPagerAdapter {
    /**
     * Page order and count come from this array; adding a layout here adds a page and moves where
     * HelpDialog hides its Next button.
     */
    private static final int[] pageLayouts = new int[] {
            R.layout.help_welcome, R.layout.help_recording, R.layout.help_during,
            R.layout.help_parameters, R.layout.help_focusing, R.layout.help_advanced,
            R.layout.help_ready
    };

    public HelpPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return pageLayouts.length;
    }

    @Override
    public Fragment getItem(int position) {
        return HelpPageFragment.newInstance(pageLayouts[position]);
    }
}
