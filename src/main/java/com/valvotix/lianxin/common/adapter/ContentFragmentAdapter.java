/*
 * Serves a fixed list of pager fragments. Holder collects them in add order, and set() wraps that
 * list in an adapter, so pager position n shows the n-th fragment added.
 */
package com.valvotix.lianxin.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面ViewPager的fragment适配器，页面按Holder.add的顺序排列
 */
public class ContentFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    /**
     * Private, so adapters are made only through Holder.set.
     */
    private ContentFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Throws IndexOutOfBoundsException for a position at or past getCount.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public static class Holder {
        private FragmentManager fm;
        private List<Fragment> fragments = new ArrayList<>();

        public Holder(FragmentManager fm) {
            this.fm = fm;
        }

        public Holder add(Fragment fragment) {
            fragments.add(fragment);
            return this;
        }

        /**
         * The adapter gets Holder's own list instance, not a copy.
         */
        public ContentFragmentAdapter set() {
            return new ContentFragmentAdapter(fm, fragments);
        }
    }
}
