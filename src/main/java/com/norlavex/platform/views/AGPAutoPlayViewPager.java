/*
 * Adds to ViewPager a timed page advance that reposts itself on the view's message queue, and a
 * switch that makes it ignore touch paging. Auto-play starts only when setAutoPlay(true) is
 * called.
 */
package com.norlavex.platform.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that can advance its pages on a timer and can ignore swipes.
 */
public class AGPAutoPlayViewPager extends ViewPager {
    private static final long INTERVAL = 3000;

    private boolean enableSlide = true;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 0) {
                // Wraps after the last page: with 4 pages, item 3 goes to (3+1)%4 = 0.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            }
            postDelayed(this, INTERVAL);
        }
    };

    public AGPAutoPlayViewPager(Context context) {
        super(context);
    }

    public AGPAutoPlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoPlay(boolean autoPlay) {
        // Removing first keeps repeated calls from queuing a second advance loop.
        removeCallbacks(nextPage);
        if (autoPlay) {
            postDelayed(nextPage, INTERVAL);
        }
    }

    public void setEnableSlide(boolean enableSlide) {
        this.enableSlide = enableSlide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here and in onTouchEvent drops swipes, while the timer can still change
        // pages.
        return enableSlide && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enableSlide && super.onTouchEvent(ev);
    }
}
