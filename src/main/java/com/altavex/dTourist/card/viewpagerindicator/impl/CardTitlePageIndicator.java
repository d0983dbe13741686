/*
 * Title indicator that, on each page selection, first lets the base indicator react and then
 * writes the selected page's title into the static CardMainActivity.currentPage, so other code can
 * read which page is showing.
 */
package com.altavex.dTourist.card.viewpagerindicator.impl;

import android.content.Context;
import android.util.AttributeSet;

import com.altavex.dTourist.card.activity.CardMainActivity;
import com.altavex.dTourist.card.viewpagerindicator.TitlePageIndicator;

public class CardTitlePageIndicator extends TitlePageIndicator {

    private String[] titles = null;

    public CardTitlePageIndicator(Context context) {
        super(context);
    }

    public CardTitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardTitlePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called before the pager reports any selection, with one entry for every page
     * position.
     */
    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        CardMainActivity.currentPage = titles[position];
    }
}
