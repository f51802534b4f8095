package com.pelnotra.musicana.pro.views.activity;

import android.support.v7.widget.SearchView;

/**
 * Closing the toolbar search shows the current tab's whole list again.
 */
class SearchCloseListener implements SearchView.OnCloseListener {
    private MainActivity activity;

    SearchCloseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onClose() {
        activity.onSearch("", activity.viewPager.getCurrentItem());
        return false;
    }
}
