package com.dalnovik.hsf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over the given fragments, one per tab.
 */
public class PreActionBarTabPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;

    public PreActionBarTabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    /**
     * After a restart the manager hands back its restored page instead of the one from getItem, so
     * the list is kept on the fragments that are shown.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        mFragments.set(position, (Fragment) item);
        return item;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * Brings the pages up to date after a refresh. Buoy lists re-read their stored files; pages
     * backed by a loader already follow the provider.
     */
    public void updateContent() {
        for (Fragment fragment : mFragments) {
            if (fragment instanceof BuoyListFragment && fragment.isAdded()) {
                ((BuoyListFragment) fragment).updateList();
            }
        }
    }
}
