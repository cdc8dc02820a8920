/*
 * Supplies ViewPager pages from a fixed list of fragments and a parallel array of titles. Both are
 * read by the same position, so the titles array needs at least as many entries as there are
 * fragments.
 */
package net.pellato.android.duxue.module.home.leave.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class LeavesPagerAdapter extends FragmentPagerAdapter {

    private final String[] titles;

    private ArrayList<Fragment> fragments;

    public LeavesPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes only from the fragments, so getPageTitle indexes titles up to this
        // count minus one.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
