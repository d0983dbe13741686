/*
 * Fragment that builds one page of the card screen. The select label given at construction is
 * matched against localized resource strings, and the matching CardMainPageInflaterUtil method
 * inflates that page's view. The activity and the inflater helper are static, so every instance
 * uses whichever activity was passed most recently.
 */
package com.altavex.dTourist.card.viewpagerindicator.impl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altavex.dTourist.R;
import com.altavex.dTourist.card.activity.CardMainActivity;
import com.altavex.dTourist.card.util.CardMainPageInflaterUtil;

/**
 * 名片通信录页面切换Fragment
 *
 */
public final class PageFragment extends Fragment {
    private static CardMainActivity cardMainActivity = null;
    private static CardMainPageInflaterUtil cardMainPageInflaterUtil = null;

    /**
     * Page label, compared in onCreateView against the my_card, communication_record and
     * card_holder strings.
     */
    private String select = "";

    /**
     * 系统重建 Activity 时用它恢复页面; 页面标签在 onCreateView 中从保存的状态取回。
     */
    public PageFragment() {
    }

    public PageFragment(CardMainActivity cardMainActivity, String select) {
        PageFragment.cardMainActivity = cardMainActivity;
        this.select = select;
        PageFragment.cardMainPageInflaterUtil = new CardMainPageInflaterUtil(PageFragment.cardMainActivity);
    }

    /**
     * The Activity is cast to CardMainActivity, so any other Activity type throws
     * ClassCastException here.
     */
    public static PageFragment newInstance(Activity cardMainActivity, String select) {
        return new PageFragment((CardMainActivity) cardMainActivity, select);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("select", select);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View pageView = null;
        // 系统恢复的页面: 取回页面标签, 并改用重建后的 Activity
        if (savedInstanceState != null) {
            select = savedInstanceState.getString("select");
            PageFragment.cardMainActivity = (CardMainActivity) getActivity();
            PageFragment.cardMainPageInflaterUtil = new CardMainPageInflaterUtil(PageFragment.cardMainActivity);
        }

        // If select matches none of the three labels, pageView stays null and the fragment shows
        // no view.
        if (cardMainActivity.getString(R.string.my_card).equals(select)) {
            pageView = cardMainPageInflaterUtil.inflaterMyCardPage(inflater);
        } else if (cardMainActivity.getString(R.string.communication_record).equals(select)) {
            pageView = cardMainPageInflaterUtil.inflaterContactPage(inflater);
        } else if (cardMainActivity.getString(R.string.card_holder).equals(select)) {
            pageView = cardMainPageInflaterUtil.inflaterCardHolderPage(inflater);
        }

        return pageView;
    }
}
