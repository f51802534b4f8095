package com.pelnotra.musicana.pro.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.ArtistSongModel;

import java.util.ArrayList;

/**
 * Rows for one artist. Row 0 is a fixed "All Songs" entry, and the other rows show albums with
 * their art.
 */
public class ArtistSongAdapter extends RecyclerView.Adapter<ArtistSongAdapter$ViewHolder> {

    /**
     * Row taps; position 0 is the "All Songs" row.
     */
    public interface itemClickListener {
        void onClick(ArtistSongModel artistSongModel, int position, ImageView albumArt);
    }

    private ArrayList<ArtistSongModel> ArtistSongList = new ArrayList<>();

    private Context context;

    private ArtistSongAdapter.itemClickListener itemClickListener;

    public ArtistSongAdapter(ArrayList<ArtistSongModel> ArtistSongList, Context context, ArtistSongAdapter.itemClickListener itemClickListener) {
        this.ArtistSongList = ArtistSongList;
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // No null check, so a null list throws here.
        return ArtistSongList.size();
    }


    @Override
    public void onBindViewHolder(ArtistSongAdapter$ViewHolder holder, final int position) {


        // Row 0 still reads item 0, so the list needs an entry at index 0 even though its fields
        // are not shown.
        ArtistSongModel currentPos = ArtistSongList.get(position);
        // the first row stands for all songs of the artist
        if (position == 0) {
            holder.albumName.setText("All Songs");
            holder.artistName.setText("");
            // Row 0 always shows bg0 and an empty artist line. Both branches set all three views,
            // so a recycled row keeps nothing from before.
            Glide.with(context).load(R.drawable.bg0).into(holder.albumArt);
        }
        else {
            holder.artistName.setText(currentPos.getArtistName());

            Glide.with(context).load(currentPos.getAlbumArt()).apply(new RequestOptions().placeholder(R.drawable.bg0)).into(holder.albumArt);
            holder.albumName.setText(currentPos.getAlbumName());
        }

        // The list item is passed to the listener for row 0 too.
        holder.bind(currentPos, itemClickListener);

    }

    @Override
    public ArtistSongAdapter$ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflated with the parent's context, not the stored one.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_list_item, parent, false);
        return new ArtistSongAdapter$ViewHolder(this, view);
    }


}
