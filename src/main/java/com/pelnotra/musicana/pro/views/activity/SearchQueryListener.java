/*
 * Sends each submitted query and each text change to MainActivity's onSearch along with the
 * current page's index, so the list is filtered as the user types.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.support.v7.widget.SearchView;

/**
 * Filters the current tab with the text typed in the toolbar search.
 */
class SearchQueryListener implements SearchView.OnQueryTextListener {
    private MainActivity activity;

    SearchQueryListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        activity.onSearch(query, activity.viewPager.getCurrentItem());
        // Returning true marks the submit as handled by this listener.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        activity.onSearch(newText, activity.viewPager.getCurrentItem());
        return true;
    }
}
