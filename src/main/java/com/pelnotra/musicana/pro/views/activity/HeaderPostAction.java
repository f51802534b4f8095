package com.pelnotra.musicana.pro.views.activity;

/**
 * Posted on the header once MainActivity is built: animates the current page's title now that
 * the header has its size.
 */
class HeaderPostAction implements Runnable {
    private MainActivity activity;

    HeaderPostAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.headerTextView.animateText(String.valueOf(activity.adapter.getPageTitle(activity.viewPager.getCurrentItem())));
    }
}
