/*
 * Fragment adapter that also supplies page titles from the inherited CONTENT array. The position
 * is taken modulo the array length, so with three titles position 4 yields CONTENT[1].
 */
package com.altavex.dTourist.card.viewpagerindicator.impl;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.altavex.dTourist.card.viewpagerindicator.TitleProvider;

public class PageTitleFragmentAdapter extends PageFragmentAdapter implements TitleProvider {
    public PageTitleFragmentAdapter(Activity cardMainActivity, FragmentManager fragmentManager, String[] titles) {
        super(cardMainActivity, fragmentManager, titles);
    }

    public String getTitle(int position) {
        return CONTENT[position % CONTENT.length];
    }
}
