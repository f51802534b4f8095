package com.pelnotra.musicana.pro.views.activity;

import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnotra.musicana.pro.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * Builds each bottom-bar tab from bottom_bar_tab_item and picks its icon by matching the page
 * title against the tab title strings.
 */
class TabIconProvider implements SmartTabLayout.TabProvider {
    private MainActivity activity;
    private LayoutInflater inflater;
    private Resources res;

    TabIconProvider(MainActivity mainActivity, LayoutInflater inflater, Resources res) {
        this.activity = mainActivity;
        this.inflater = inflater;
        this.res = res;
    }

    public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
        View customView = this.inflater.inflate(R.layout.bottom_bar_tab_item, container, false);
        ImageView icon = (ImageView) customView.findViewById(R.id.item_icon);
        // Titles are compared as text, so the adapter's page titles must equal these string
        // resources exactly. A null title becomes "null" and, like any unmatched title, keeps the
        // layout's default icon.
        if (String.valueOf(adapter.getPageTitle(position)).equals(this.activity.getString(R.string.recently_added))) {
            icon.setImageDrawable(this.res.getDrawable(R.drawable.ic_recently_added));
        } else if (String.valueOf(adapter.getPageTitle(position)).equals(this.activity.getString(R.string.title_playlists))) {
            icon.setImageDrawable(this.res.getDrawable(R.drawable.ic_playlist));
        } else if (String.valueOf(adapter.getPageTitle(position)).equals(this.activity.getString(R.string.title_albums))) {
            icon.setImageDrawable(this.res.getDrawable(R.drawable.ic_albums));
        } else if (String.valueOf(adapter.getPageTitle(position)).equals(this.activity.getString(R.string.title_artists))) {
            icon.setImageDrawable(this.res.getDrawable(R.drawable.ic_artists));
        } else if (String.valueOf(adapter.getPageTitle(position)).equals(this.activity.getString(R.string.title_musics))) {
            icon.setImageDrawable(this.res.getDrawable(R.drawable.ic_songs));
        } else if (String.valueOf(adapter.getPageTitle(position)).equals(this.activity.getString(R.string.title_genres))) {
            icon.setImageDrawable(this.res.getDrawable(R.drawable.ic_genres));
        }
        return customView;
    }
}
