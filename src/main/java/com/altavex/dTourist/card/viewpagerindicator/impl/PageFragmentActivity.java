/*
 * Base activity that keeps the pager, its fragment adapter and the indicator as protected fields
 * for subclasses to create and connect.
 */
package com.altavex.dTourist.card.viewpagerindicator.impl;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.altavex.dTourist.card.viewpagerindicator.PageIndicator;

public abstract class PageFragmentActivity extends FragmentActivity {

    protected ViewPager mPager;
    protected PageFragmentAdapter mAdapter;
    protected PageIndicator mIndicator;
}
