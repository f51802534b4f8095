/*
 * Shows folders in a RecyclerView, one folder_item row for each, with the folder's name and path,
 * and passes row taps to MyFilesItemClickListener. onCreateViewHolder builds a FolderViewHolder
 * for every position. onBindViewHolder fills its two text views through SetFolderName, then
 * bindFolder attaches a click handler for that same folder.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.FolderModel;

import java.util.ArrayList;

public class MyFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Folder row taps.
     */
    public interface MyFilesItemClickListener {
        /**
         * Receives the tapped FolderModel and the row's adapter position at tap time.
         */
        void folderonclicklistener(FolderModel folderModel, int position);
    }

    private Context context;
    /**
     * Kept by reference; a null list gives zero rows.
     */
    private ArrayList<FolderModel> FilesAndFolderList = new ArrayList<>();
    private MyFilesAdapter.MyFilesItemClickListener listener;


    public MyFilesAdapter(Context context, ArrayList<FolderModel> FilesAndFolderList, MyFilesAdapter.MyFilesItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.FilesAndFolderList = FilesAndFolderList;
    }

    @Override
    public int getItemCount() {
        if (FilesAndFolderList == null) {
            return 0;
        }
        return FilesAndFolderList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The casts hold because onCreateViewHolder creates no other holder type.
        FolderModel folderDetails = FilesAndFolderList.get(position);
        ((FolderViewHolder) holder).SetFolderName(folderDetails);
        ((FolderViewHolder) holder).bindFolder(folderDetails, listener);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflating against parent with attachToRoot false applies the parent's layout params. It
        // leaves attaching the view to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_item, parent, false);
        return new FolderViewHolder(this, view);
    }

    public static class FolderViewHolder extends RecyclerView.ViewHolder {
       private MyFilesAdapter adapter;
       private TextView textView;
       private TextView folder_path;

       public FolderViewHolder(MyFilesAdapter adapter, View view) {
          super(view);
          this.adapter = adapter;
          this.textView = (TextView) view.findViewById(R.id.indivitual_song_textview);
          this.folder_path = (TextView) view.findViewById(R.id.path);
       }

       /**
        * Name and path are both set on every bind, so a recycled row never keeps the text of an
        * earlier folder.
        */
       public void SetFolderName(FolderModel folderModel) {
          this.textView.setText(folderModel.getFolderName());
          this.folder_path.setText(folderModel.getFolderPath());
       }

       /**
        * The click hands over the folder bound here and the row's position. Each bind replaces the
        * previous listener.
        */
       public void bindFolder(final FolderModel folderModel, final MyFilesAdapter.MyFilesItemClickListener listener) {
          this.itemView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                listener.folderonclicklistener(folderModel, getAdapterPosition());
             }
          });
       }
    }
}
