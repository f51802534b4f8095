/*
 * Builds one side-menu row in code: a 30 dp square icon followed by white 18 sp title text,
 * centred vertically with fixed padding on all sides.
 */
package com.pelnotra.musicana.pro.views.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the side menu: an icon and a title.
 */
public class ResideMenuItem extends LinearLayout {

    public ResideMenuItem(Context context, int icon, String title) {
        super(context);
        // Pixels per dp, truncated to an int, so the sizes below scale with screen density; at
        // density 2.0 dp is 2 and the icon is 60 by 60 pixels, while a density of 1.5 truncates to
        // 1.
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(16 * dp, 12 * dp, 16 * dp, 12 * dp);

        ImageView iconView = new ImageView(context);
        iconView.setImageResource(icon);
        addView(iconView, new LayoutParams(30 * dp, 30 * dp));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setPadding(12 * dp, 0, 0, 0);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
