package com.pelnotra.musicana.pro.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotra.musicana.pro.utils.StorageUtil;

import java.util.ArrayList;

/**
 * Shows folder paths as text rows. A long press on a row offers a single "Delete" action.
 */
public class AddFolderFilterAdapter extends RecyclerView.Adapter<AddFolderFilterAdapter$ViewHolder> {

    ArrayList<String> folderPath = new ArrayList<>();
    Context context;


    public AddFolderFilterAdapter(Context context, ArrayList<String> folderPath) {

        this.context = context;

        // The caller's list is kept by reference, so later changes to it show here once the
        // adapter is notified.
        this.folderPath = folderPath;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null == folderPath) ? 0 : folderPath.size();
    }


    @Override
    public void onBindViewHolder(@NonNull final AddFolderFilterAdapter$ViewHolder holder, final int position) {

        // A new StorageUtil is made on every bind and handed to that row's long-press listener.
        final StorageUtil util = new StorageUtil(context);

        holder.FolderPath.setText(folderPath.get(position));

        holder.itemView.setOnLongClickListener(new AddFolderFilterAdapter$1(this, holder, util));
    }

    @Override
    public AddFolderFilterAdapter$ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the layout params of the row root are not applied.
        View view = LayoutInflater.from(context).inflate(2131492991
                , null, false);

        return new AddFolderFilterAdapter$ViewHolder(this, view);
    }


}
