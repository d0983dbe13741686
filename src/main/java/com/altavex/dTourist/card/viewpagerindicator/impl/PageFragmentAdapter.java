/*
 * Fragment adapter for the card screen: one page per title in CONTENT, each built by PageFragment
 * for that title.
 */
package com.altavex.dTourist.card.viewpagerindicator.impl;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class PageFragmentAdapter extends FragmentPagerAdapter {
    protected String[] CONTENT;
    private Activity activity;

    public PageFragmentAdapter(Activity activity, FragmentManager fragmentManager, String[] titles) {
        super(fragmentManager);
        this.activity = activity;
        this.CONTENT = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return PageFragment.newInstance(activity, CONTENT[position]);
    }

    @Override
    public int getCount() {
        return CONTENT.length;
    }
}
