/*
 * Shows each PlaylistsModel as a row with the playlist's name. A tap opens the screen for that
 * playlist, and a long press on a user playlist offers to rename or delete it. onCreateViewHolder
 * inflates playlist_item into a PlaylistsHolder, and onBindViewHolder sets the name and attaches
 * both listeners, each capturing that row's model. The rename and delete dialogs are kept in the
 * renameDialog and deleteDialog fields so the buttons inside them can dismiss them. Both actions
 * go through the DataBaseHelper singleton and are keyed by the model's playlist ID.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.database.DataBaseHelper;
import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.pelnotra.musicana.pro.views.activity.PlayListUser;
import com.pelnotra.musicana.pro.views.activity.PlayList_Most_Played;
import com.pelnotra.musicana.pro.views.activity.Playlist_Recently_Added;
import com.pelnotra.musicana.pro.views.activity.Playlist_Recently_Played;

import java.util.ArrayList;

public class PlaylistsAdapter extends RecyclerView.Adapter<PlaylistsAdapter.PlaylistsHolder> {

    /**
     * Used to inflate views, read strings and start activities, and cast to Activity after a tap,
     * so it must be an Activity context.
     */
    Context pContext;
    /**
     * The constructor replaces this empty list with the caller's list, so later changes to that
     * list appear here after a notify. getItemCount also allows the caller's list to be null.
     */
    ArrayList<PlaylistsModel> playlistsArray = new ArrayList<>();
    /**
     * Holds the most recently created rename dialog; each rename from any row replaces it, and the
     * done and cancel buttons dismiss whatever it holds.
     */
    android.support.v7.app.AlertDialog renameDialog;
    android.support.v7.app.AlertDialog deleteDialog;

    public PlaylistsAdapter(Context pContext, ArrayList<PlaylistsModel> playlistsArray) {
        this.pContext = pContext;
        this.playlistsArray = playlistsArray;
    }

    @NonNull
    @Override
    public PlaylistsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params while
        // leaving the attaching to RecyclerView.
        View itemview = LayoutInflater.from(pContext).inflate(R.layout.playlist_item, parent, false);
        return new PlaylistsHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistsHolder holder, final int position) {


        // model is final so the listeners below capture this row's playlist; because both
        // listeners are set again on every bind, a recycled row never keeps the previous
        // playlist's handlers.
        final PlaylistsModel model = playlistsArray.get(position);
        holder.playlistName.setText(model.getPlaylistName());

        holder.playlistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built-in playlists are known only by their name (the string resources Playlists
                // builds them from), compared case-insensitively. A user playlist with one of these
                // names is routed the same way.
                if (model.getPlaylistName().equalsIgnoreCase(pContext.getString(R.string.recently_added))) {
                    Intent intent = new Intent(pContext, Playlist_Recently_Added.class);
                    pContext.startActivity(intent);
                } else if (model.getPlaylistName().equalsIgnoreCase(pContext.getString(R.string.recently_played))) {
                    Intent intent = new Intent(pContext, Playlist_Recently_Played.class);
                    pContext.startActivity(intent);
                } else if (model.getPlaylistName().equalsIgnoreCase(pContext.getString(R.string.most_played))) {
                    Intent intent = new Intent(pContext, PlayList_Most_Played.class);
                    pContext.startActivity(intent);
                } else {

                    Intent pIntent = new Intent(pContext, PlayListUser.class);
                    // Only user playlists get extras, and only the ID and the name; the three
                    // built-in screens are started with none.
                    pIntent.putExtra("playListID", model.getPlaylistID());
                    pIntent.putExtra("playlistName", model.getPlaylistName());
                    pContext.startActivity(pIntent);

                }
                ((Activity) pContext).overridePendingTransition(2130771995, 2130771994);

            }
        });

        holder.playlistLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Uses the same three-name test as a tap: a built-in name shows no menu, but the
                // press is still consumed because the method returns true below.
                if (model.getPlaylistName().equalsIgnoreCase(pContext.getString(R.string.recently_added)) || model.getPlaylistName().equalsIgnoreCase(pContext.getString(R.string.recently_played))
                        || model.getPlaylistName().equalsIgnoreCase(pContext.getString(R.string.most_played))) {

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(pContext, R.style.PlaylistDialogTheme);
                    // The order of this array fixes the 'which' values in the switch: 0 is Rename
                    // and 1 is Delete.
                    String[] options = {"Rename", "Delete"};
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        @SuppressLint("StringFormatInvalid")
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    LayoutInflater inflater = LayoutInflater.from(pContext);
                                    // Inflated with no parent, because the dialog supplies the
                                    // window the view goes into.
                                    View view = inflater.inflate(R.layout.rename_playlist_dialog, null, false);
                                    AlertDialog.Builder renameBuilder = new AlertDialog.Builder(pContext);
                                    renameBuilder.setView(view);
                                    final EditText renameET = view.findViewById(R.id.rename_playlist_et);
                                    ImageView doneIV = view.findViewById(R.id.doneRenameIV);
                                    ImageView cancelIV = view.findViewById(R.id.cancelRename);

                                    doneIV.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // Only an empty field is rejected, and the dialog
                                            // stays open. A name made only of spaces is not empty
                                            // and is sent to the database.
                                            String textValue = renameET.getText().toString();
                                            if (!(textValue.isEmpty())) {
                                                DataBaseHelper pDatabaseHelper = DataBaseHelper.getInstance(pContext);
                                                // Only a result of exactly 1 counts as success; any
                                                // other value is reported as an existing name. The
                                                // dialog closes in both cases.
                                                int flag = pDatabaseHelper.updatePlaylistName(textValue, model.getPlaylistID());
                                                if (flag == 1) {
                                                    renameET.setText("");
                                                    Toast.makeText(pContext, "Playlist name has been updated", Toast.LENGTH_SHORT).show();
                                                    renameDialog.dismiss();

                                                } else {
                                                    Toast.makeText(pContext, "Playlist name is already exists", Toast.LENGTH_SHORT).show();
                                                    renameDialog.dismiss();
                                                }

                                            } else {
                                                Toast.makeText(pContext, "Please enter playlist name", Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });
                                    cancelIV.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            renameDialog.dismiss();
                                        }
                                    });

                                    // The dialog is created after the button listeners are
                                    // attached but before show, so the field is already set by the
                                    // time either button can be tapped.
                                    renameDialog = renameBuilder.create();
                                    renameDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                                    renameDialog.getWindow().setBackgroundDrawableResource(R.color.dialog_background);
                                    renameDialog.show();
                                    // Set after show: the keyboard appears at once and the window
                                    // pans to keep the field in view.
                                    renameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                    break;
                                case 1:
                                    AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(pContext);
                                    final LayoutInflater deleteInflater = LayoutInflater.from(pContext);
                                    View dialogView = deleteInflater.inflate(R.layout.delete_playlist_dialog, null, false);
                                    ImageView okay = dialogView.findViewById(R.id.delete_ok);
                                    ImageView cancel = dialogView.findViewById(R.id.delete_cancel);
                                    TextView text = dialogView.findViewById(R.id.delete_tv);
                                    // The message is a format string that takes the playlist name
                                    // as its argument. The SuppressLint on onClick silences lint's
                                    // format check for it.
                                    text.setText(pContext.getResources().getString(R.string.delete_playlist_message, model.getPlaylistName()));
                                    deleteBuilder.setView(dialogView);
                                    deleteDialog = deleteBuilder.create();
                                    // A transparent window background leaves only the layout's own
                                    // drawing visible.
                                    deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    deleteDialog.show();

                                    okay.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DataBaseHelper pDatabaseHelper = DataBaseHelper.getInstance(pContext);
                                            // The result of deletePlaylist is not read, so the
                                            // success toast is shown in every case.
                                            pDatabaseHelper.deletePlaylist(model.getPlaylistID());
                                            Toast.makeText(pContext, "Playlist has been deleted", Toast.LENGTH_SHORT).show();
                                            deleteDialog.dismiss();
                                        }
                                    });

                                    cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            deleteDialog.dismiss();
                                        }
                                    });
                                    break;
                            }
                            // Closes the options list after either choice; the rename or delete
                            // dialog opened above stays on screen.
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.getWindow().setBackgroundDrawableResource(R.color.dialog_background);
                    alertDialog.show();
                }

                // Returning true consumes the long press, so no tap is delivered after it.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the adapter shows zero rows.
        if (playlistsArray == null) {
            return 0;
        } else {
            return playlistsArray.size();
        }
    }

    /**
     * Looks up the name text and the clickable parent layout once per inflated row, so binding
     * only sets the text and listeners.
     */
    public class PlaylistsHolder extends RecyclerView.ViewHolder {
        TextView playlistName;
        LinearLayout playlistLayout;


        public PlaylistsHolder(View itemView) {
            super(itemView);


            playlistName = itemView.findViewById(R.id.playlistNameTV);
            playlistLayout = itemView.findViewById(R.id.playlistParentLayout);


        }
    }


}
