/*
 * Contract for a view that mirrors which page a ViewPager shows. Because it extends
 * OnPageChangeListener, an implementation gets the pager's scroll and selection callbacks itself.
 * setOnPageChangeListener lets it pass those same events on to one more listener.
 */
package com.altavex.dTourist.card.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show the currently selected page (from ViewPager) and provide
 * support to indicate to user what the next and/or previous page in the ViewPager is.
 *
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view
     */
    void setViewPager(ViewPager view);

    /**
     * Overload of the binding call that also takes a starting page index.
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * Set the current page of both the ViewPager and indicator.
     *
     * This <code>must</code> be used if you need to set the page before
     * the views are drawn on screen (e.g., default start page).
     *
     * @param item
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     *
     * @param listener
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();
}
