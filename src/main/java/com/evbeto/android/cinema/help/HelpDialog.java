/*
 * Full-screen, untitled, translucent activity that pages through the help layouts supplied by
 * HelpPagerAdapter. A ViewPager shows the pages, and a line indicator bound to it tracks the
 * position. Page changes reach onPageSelected through the listener set on the indicator. The Next
 * button steps one page forward and is hidden on the last page, while Close ends the activity.
 */
package com.evbeto.android.cinema.help;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.evbeto.android.cinema.CinemaUtils;
import com.evbeto.android.cinema.R;
import com.viewpagerindicator.LinePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class HelpDialog extends FragmentActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private ViewPager pager;
    private PageIndicator indicator;
    private Button nextButton;
    private HelpPagerAdapter adapter;

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.cNextIntro) {
            // Guards against moving past the end: with seven pages, index 6 is the last, so Next
            // does nothing there.
            if (pager.getCurrentItem() < adapter.getCount() - 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        } else if (id == R.id.cCloseIntro) {
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The window feature is requested before setContentView, which Android requires for
        // requestWindowFeature to take effect.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.help_dialog);
        CinemaUtils.applyTypeface(this, getWindow().getDecorView());
        adapter = new HelpPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        indicator = (LinePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(this);
        nextButton = (Button) findViewById(R.id.cNextIntro);
        nextButton.setOnClickListener(this);
        Button closeButton = (Button) findViewById(R.id.cCloseIntro);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        // Next is visible on every page but the last; with seven pages it shows for indices 0 to 5
        // and is removed from layout at 6. The first page appears without this callback, so Next
        // keeps its layout visibility there.
        if (index < adapter.getCount() - 1)
            nextButton.setVisibility(View.VISIBLE);
        else
            nextButton.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
