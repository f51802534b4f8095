package com.pelnotra.musicana.pro.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.FolderModel;

public class MyFilesAdapter$FolderViewHolder extends RecyclerView.ViewHolder {
   private MyFilesAdapter adapter;
   private TextView textView;
   private TextView folder_path;

   public MyFilesAdapter$FolderViewHolder(MyFilesAdapter adapter, View view) {
      super(view);
      this.adapter = adapter;
      this.textView = (TextView) view.findViewById(R.id.indivitual_song_textview);
      this.folder_path = (TextView) view.findViewById(R.id.path);
   }

   /**
    * Both fields are set on every bind, so a recycled row never keeps another folder's name or
    * path.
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
