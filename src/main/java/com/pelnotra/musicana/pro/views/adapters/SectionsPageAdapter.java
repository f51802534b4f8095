package com.pelnotra.musicana.pro.views.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity's tab pages: one fragment and one title per tab, in the order they are added.
 * A rebuild (clear, then add again) gives the new fragments new item ids, so the pager shows
 * them instead of re-attaching the old ones.
 */
public class SectionsPageAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> titleList = new ArrayList<>();
    private final List<Long> idList = new ArrayList<>();
    private long nextId = 0;

    public SectionsPageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Appends the page; position is the tab's place in the saved list, which can skip numbers
     * when names are dropped, so the page goes at the end.
     */
    public void addFragment(Fragment fragment, String title, int position) {
        fragmentList.add(fragment);
        titleList.add(title);
        idList.add(nextId++);
    }

    public void clearFragmentAndTitleList() {
        fragmentList.clear();
        titleList.clear();
        idList.clear();
    }

    public int getPosiFromTitle(String title) {
        return titleList.indexOf(title);
    }

    /**
     * The page's fragment, or null when no page has that position (a hidden tab gives -1).
     */
    public Fragment getFragment(int position) {
        if (position < 0 || position >= fragmentList.size()) {
            return null;
        }
        return fragmentList.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return idList.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        int position = fragmentList.indexOf(object);
        return position == -1 ? POSITION_NONE : position;
    }

    /**
     * Keeps the fragment the pager really shows (after the activity is re-created, the restored
     * one) in the list, so getFragment hands out the page on screen.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentList.set(position, fragment);
        return fragment;
    }
}
