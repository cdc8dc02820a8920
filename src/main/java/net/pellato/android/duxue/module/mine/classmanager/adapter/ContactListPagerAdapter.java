/*
 * Serves a fixed list of ContactListFragment pages to a view pager, titled from the
 * class_management_tab_titles string array, which the constructor reads once.
 */
package net.pellato.android.duxue.module.mine.classmanager.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import java.util.ArrayList;

import net.pellato.android.duxue.module.mine.classmanager.ContactListFragment;

public class ContactListPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<ContactListFragment> fragments;
    private String[] titles;

    public ContactListPagerAdapter(FragmentManager fragmentManager, ArrayList<ContactListFragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
        titles = MyApplication.getInstance().getResources().getStringArray(R.array.class_management_tab_titles);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A page past the end of the title array gets an empty title instead of an index error,
        // e.g. three fragments and two titles leave the third tab blank.
        return position < titles.length ? titles[position] : "";
    }
}
