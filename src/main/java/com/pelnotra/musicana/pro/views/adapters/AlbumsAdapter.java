/*
 * Binds album models to rows that show name, artist and cover, and lets a search query narrow the
 * rows. The constructor stores one list under two fields. allAlbums stays the source for
 * filtering, while albums is what counting and binding read, and AlbumFilter swaps albums for its
 * result when it publishes. Covers load through Glide, with the drawable bg0 as fallback and
 * placeholder. Each bind attaches a click listener that reports the album and its current position
 * to the caller's listener. A Volley queue is made once and kept in a static field shared by every
 * instance.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.AlbumsModel;

import java.io.File;
import java.util.ArrayList;

public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.AlbumsHolder> implements Filterable {

    /**
     * Album row taps.
     */
    public interface RecyclerItemClickListener {
        void onClickListener(AlbumsModel albumsModel, int position);
    }

    private static final String LAST_FM_KEY = "YOUR_LAST_FM_API_KEY";
    /**
     * Static, so it outlives any single adapter. It is created lazily by the first constructor
     * that finds it null, using the application context.
     */
    private static RequestQueue mQueue;

    ArrayList<AlbumsModel> albums = new ArrayList<>();
    /**
     * The source for every search. Only the constructor assigns it, so clearing the query brings
     * back every album.
     */
    ArrayList<AlbumsModel> allAlbums = new ArrayList<>();

    private AlbumsAdapter.RecyclerItemClickListener listenerAlbum;

    private Context context;

    private String musicanaRoot = Environment.getExternalStorageDirectory() + File.separator + "Musicana";

    public AlbumsAdapter(ArrayList<AlbumsModel> albums, Context context, AlbumsAdapter.RecyclerItemClickListener listenerAlbum) {
        this.albums = albums;
        this.context = context;
        this.listenerAlbum = listenerAlbum;
        // Both lists start as the same instance. Counting and binding read only albums, so
        // a filter result shows only once it is placed there.
        this.allAlbums = albums;
        // One queue for all album lists: each queue starts worker threads that are never stopped.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new filter that holds this adapter and writes its result back into
        // albums.
        return new AlbumFilter(this);
    }

    @Override
    public int getItemCount() {
        return (null == albums) ? 0 : albums.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id names a slot and not an album. After filtering, the same
        // id can belong to a different album.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, and RecyclerView recycles holders only within one
        // type, so a holder is reused only at the same index.
        return position;
    }

    private String albumArtFinal;

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull final AlbumsHolder holder, final int position) {

        // Reads the shown list, which after a search holds only the matching albums.
        final AlbumsModel album = albums.get(position);
        try {
            holder.albumName.setText(album.getAlbumName());
            holder.artistName.setText(album.getArtistname());
        } catch (Exception e) {
        }

        // When the album has no art path, the drawable bg0 itself is loaded, the same image used
        // as the placeholder.
        @SuppressLint("CheckResult") RequestBuilder<Bitmap> fullRequest = Glide.with(context).asBitmap()
                .load(album.getAlbumArt() == null ? R.drawable.bg0 : album.getAlbumArt());

        // The placeholder shows while loading and at once replaces the cover a recycled row showed
        // before.
        fullRequest.apply(new RequestOptions().placeholder(R.drawable.bg0))
                .into(holder.albumImages);
        // Rebinding the click listener makes a recycled row report its new album.
        holder.bind(album, listenerAlbum);
    }


    @Override
    public AlbumsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.album_item, parent, false);
        return new AlbumsHolder(this, view);
    }

    /**
     * Search filter of AlbumsAdapter: keeps the albums whose name or artist contains the query,
     * ignoring case, out of the full list (allAlbums) and shows them (albums). An empty
     * query shows all.
     */
    static class AlbumFilter extends Filter {
        private final AlbumsAdapter adapter;

        AlbumFilter(AlbumsAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Lower-casing both the query and the fields makes the match ignore case. A null query
            // acts as an empty one.
            String query = charSequence == null ? "" : charSequence.toString().toLowerCase();
            ArrayList<AlbumsModel> result;
            if (query.isEmpty()) {
                // The full list itself is returned, not a copy, so albums and allAlbums become the
                // same instance again.
                result = adapter.allAlbums;
            } else {
                result = new ArrayList<>();
                for (AlbumsModel album : adapter.allAlbums) {
                    // A null name or artist never matches and does not fail. For example, the
                    // query "abba" keeps an album whose artist is "ABBA" even when its name is
                    // null.
                    if ((album.getAlbumName() != null && album.getAlbumName().toLowerCase().contains(query))
                            || (album.getArtistname() != null && album.getArtistname().toLowerCase().contains(query))) {
                        result.add(album);
                    }
                }
            }
            // Filter runs performFiltering on a worker thread and publishResults on the UI thread,
            // so albums is replaced only in the latter.
            FilterResults filterResults = new FilterResults();
            filterResults.values = result;
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            adapter.albums = (ArrayList<AlbumsModel>) filterResults.values;
            // The whole set is refreshed, because the filtered list can differ from the old one at
            // any position.
            adapter.notifyDataSetChanged();
        }
    }

    public static class AlbumsHolder extends RecyclerView.ViewHolder {

        private AlbumsAdapter adapter;
        ImageView albumImages;

        TextView albumName;

        TextView artistName;

        public AlbumsHolder(AlbumsAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            albumImages = view.findViewById(R.id.album_image);
            albumName = view.findViewById(R.id.album_name_title);
            artistName = view.findViewById(R.id.artist_name_title);
        }

        public void bind(AlbumsModel album, final AlbumsAdapter.RecyclerItemClickListener listener) {
            // Replaces the listener left from an earlier bind, so a tap reports this album.
            itemView.setOnClickListener(new RowClickListener(this, listener, album));
        }

        /**
         * Album row tap: hands the bound album and the row's current position to the listener.
         */
        static class RowClickListener implements View.OnClickListener {
            private final AlbumsHolder holder;
            private final AlbumsAdapter.RecyclerItemClickListener listener;
            private final AlbumsModel model;

            RowClickListener(AlbumsHolder holder, AlbumsAdapter.RecyclerItemClickListener listener, AlbumsModel model) {
                this.holder = holder;
                this.listener = listener;
                this.model = model;
            }

            @Override
            public void onClick(View view) {
                // The position is read at tap time, so it reflects any shifts since the bind.
                listener.onClickListener(model, holder.getAdapterPosition());
            }
        }
    }
}
