/*
 * Binds a list of TabsReorderModel rows and edits them in place. The checkbox and radio button
 * write straight into the models, moves swap entries in the same list, and getTabList hands that
 * list back for saving. A press on a row's handle starts a drag through the supplied listener.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.TabsReorderModel;
import com.pelnotra.musicana.pro.presenters.ItemTouchHelperAdapter;
import com.pelnotra.musicana.pro.presenters.OnStartDragListenerTabReorder;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Rows of the tab order screen: the tab's name, a box that shows or hides it, a button that makes
 * it the home tab and a handle that drags it. Every change sets isChanged, which the screen checks
 * before saving.
 */
public class TabsReorderAdapter extends RecyclerView.Adapter<TabsReorderAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Static, so it is shared by every instance and can be read without one; the constructor
     * resets it.
     */
    public static boolean isChanged;

    /**
     * The caller's own list, not a copy, so getTabList returns it with the user's edits.
     */
    private final ArrayList<TabsReorderModel> tabList;
    private final Context context;
    private final OnStartDragListenerTabReorder dragListener;

    public TabsReorderAdapter(ArrayList<TabsReorderModel> tabList, Context context, OnStartDragListenerTabReorder dragListener) {
        this.tabList = tabList;
        this.context = context;
        this.dragListener = dragListener;
        // The flag is static, so a new screen starts unchanged.
        isChanged = false;
    }

    public ArrayList<TabsReorderModel> getTabList() {
        return tabList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.tab_reorder_item, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Final so the listeners below refer to this row's model; they are set again on each bind,
        // replacing the listeners of the row a reused holder showed before.
        final TabsReorderModel model = tabList.get(position);
        holder.tabName.setText(model.getTabName());
        holder.shown.setChecked(model.getChecked());
        holder.home.setChecked(model.getHome());

        holder.shown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the box after the click has toggled it, so the model gets the new state.
                model.setChecked(holder.shown.isChecked());
                isChanged = true;
            }
        });

        holder.home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one tab is home.
                for (TabsReorderModel tab : tabList) {
                    // Each tab's home flag becomes whether it is the clicked model, which clears
                    // it on all the others; the full refresh then redraws every visible radio
                    // button.
                    tab.setHome(tab == model);
                }
                isChanged = true;
                notifyDataSetChanged();
            }
        });

        holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Only the press that begins a touch starts the drag; returning false leaves
                    // the event to the view's other handling.
                    dragListener.onStartDrag(holder, model);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return tabList.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are rejected and reported as
        // no move.
        if (fromPosition < 0 || toPosition < 0) {
            return false;
        }
        // Exchanges the two entries; for neighbouring positions this equals a move, e.g. [A, B, C]
        // moved from 0 to 1 gives [B, A, C].
        Collections.swap(tabList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        isChanged = true;
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public void onDrop() {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tabName;
        final CheckBox shown;
        final RadioButton home;
        final ImageView dragHandle;

        /**
         * Finds the four row views once per holder, so each bind does not search the view tree
         * again.
         */
        ViewHolder(View view) {
            super(view);
            tabName = view.findViewById(R.id.tab_name);
            shown = view.findViewById(R.id.tab_shown_checkbox);
            home = view.findViewById(R.id.tab_home_radio);
            dragHandle = view.findViewById(R.id.tab_drag_handle);
        }
    }
}
