/*
 * Drives a home-screen music widget: onUpdate builds a RemoteViews for each widget id. It wires
 * the three playback buttons to broadcasts back to this provider and the album art to
 * MainActivity. It then loads the current song's artwork with Glide and fills in title, artist,
 * play/pause icon and button tint before pushing the views. Button broadcasts come back through
 * onReceive, which either starts MediaPlayerService with a widget-specific action or sends a local
 * broadcast to the running service. onEnabled and onDeleted keep a widget-type value in
 * StorageUtil recording whether this medium widget, a small widget, or both are placed.
 */
package com.pelnotra.musicana.pro.views.widgets;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.pelnotra.musicana.pro.views.activity.MainActivity;

/**
 * Implementation of App Widget functionality.
 */
public class MusicanaWidgetMedium extends AppWidgetProvider {
    /**
     * Action strings put on the self-targeted broadcast intents; onReceive compares the incoming
     * action against them to choose the playback command.
     */
    private static final String nextSongOnClick = "nextSongOnClick";
    private static final String refresh = "refreshOnClick";
    private static final String playPauseSongOnClick = "playPauseSongOnClick";
    private static final String previousSongOnClick = "previousSongOnClick";
    /**
     * Reassigned from the incoming Context in updateAppWidget, onDeleted and onEnabled;
     * updatePlayBackButtonsColor reads it without assigning it, so it depends on updateAppWidget
     * having set it first.
     */
    StorageUtil storageUtil;

    /**
     * Every button uses request code 0, so the action string is what keeps the three
     * PendingIntents distinct. FLAG_UPDATE_CURRENT reuses a matching one and refreshes its extras.
     */
    private  PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intentClick = new Intent(context, getClass());
        intentClick.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    /**
     * Tapping the album art opens MainActivity directly through an activity PendingIntent instead
     * of going through onReceive.
     */
    private PendingIntent getPendingSelfIntentToOpenActivity(Context context, String action) {
        Intent intentClick = new Intent(context, MainActivity.class);
        return PendingIntent.getActivity(context, 10,
                intentClick, 0);
    }

    /**
     * Compares class names against the running-service list, with Integer.MAX_VALUE meaning no cap
     * on the list. Returns false when the ActivityManager is unavailable or nothing matches.
     */
    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName()))
                    return true;
            }
        }
        return false;
    }

    /**
     * The click intents are only applied when updateAppWidget is called on the manager. If
     * loadAudio() returns null, nothing is pushed here, so the widget keeps whatever views it had
     * before.
     */
    private void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        Log.e("Widget", "UpdateAppWidget");
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.musicana_widget_medium);

        storageUtil = new StorageUtil(context);

        views.setOnClickPendingIntent(R.id.widget_previous, getPendingSelfIntent(context, previousSongOnClick));
        views.setOnClickPendingIntent(R.id.widget_play_pause, getPendingSelfIntent(context, playPauseSongOnClick));
        views.setOnClickPendingIntent(R.id.widget_next, getPendingSelfIntent(context, nextSongOnClick));
        views.setOnClickPendingIntent(R.id.albumArt, getPendingSelfIntentToOpenActivity(context, refresh));

        // submit() starts the load in the background; all view changes happen in the listener
        // callbacks once Glide finishes. The artwork is requested at 480x342. The stored index
        // selects the current song from the saved list.
        if (storageUtil.loadAudio() != null) {
            try {
                Glide.with(context)
                        .asBitmap()
                        .load(storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getAlbumIDArtwork())
                        .apply(new RequestOptions()
                                .override(480,342))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // On a failed load, the bundled album_cover drawable stands in,
                                // both as the displayed image and as the palette source for the
                                // button tint.
                                Bitmap albumArtDefault = BitmapFactory.decodeResource(context.getResources(), R.drawable.album_cover);
                                views.setImageViewBitmap(R.id.imageView4, albumArtDefault);

                                views.setTextViewText(R.id.recent_song_title, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getSongName());
                                views.setTextViewText(R.id.recent_artist_title, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName());
                                // Same icon and tint rule as the success path. The icon shows play
                                // when the shared player is paused and pause when it is playing.
                                if(MediaPlayerService.instance != null){
                                    if(!MediaPlayerService.mediaPlayer.isPlaying()){
                                        views.setImageViewResource(R.id.widget_play_pause,R.drawable.ic_play_btn);
                                    }else{
                                        views.setImageViewResource(R.id.widget_play_pause, R.drawable.ic_pause_btn);
                                    }
                                    updatePlayBackButtonsColor(albumArtDefault, views, appWidgetManager, appWidgetId);
                                }
                                // This pushes the views straight away. When the tint is computed
                                // asynchronously, updatePlayBackButtonsColor pushes them a second
                                // time once the palette is ready.
                                appWidgetManager.updateAppWidget(appWidgetId, views);
                                // Returning false tells Glide the event was not consumed, so Glide
                                // carries on with its own handling of the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                views.setImageViewBitmap(R.id.imageView4, resource);

                                views.setTextViewText(R.id.recent_song_title, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getSongName());
                                views.setTextViewText(R.id.recent_artist_title, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName());

                                // The play/pause icon and the button tint are set only when
                                // MediaPlayerService.instance is non-null; otherwise the layout's
                                // defaults stay.
                                if(MediaPlayerService.instance != null){

                                    if(!MediaPlayerService.mediaPlayer.isPlaying()){
                                        views.setImageViewResource(R.id.widget_play_pause,R.drawable.ic_play_btn);
                                    }else{
                                        views.setImageViewResource(R.id.widget_play_pause, R.drawable.ic_pause_btn);
                                    }

                                    updatePlayBackButtonsColor(resource, views, appWidgetManager, appWidgetId);
                                }
                                // This immediate push makes the art and text visible without
                                // waiting for the palette. The tinted buttons follow in a later
                                // update.
                                appWidgetManager.updateAppWidget(appWidgetId, views);
                                return false;
                            }
                        })
                        .submit();
            } catch (Exception e) {
                // no song at the stored index: the widget still gets its buttons
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }


    /**
     * With the adaptive switch on, the palette is generated off the calling thread. The
     * light-vibrant swatch colour becomes the colour filter on all three buttons, and white is
     * used if no such swatch exists. With the switch off, the buttons turn white at once. Every
     * branch ends by pushing the views, so the tint only shows after that call.
     */
    final void updatePlayBackButtonsColor(Bitmap resource, final RemoteViews views, final AppWidgetManager appWidgetManager, final int appWidgetId){
        if(storageUtil.getAdaptiveWidgetSwitch()) {
            Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(@NonNull Palette palette) {
                    Palette.Swatch swatch = palette.getLightVibrantSwatch();

                    // Not every image has a light-vibrant swatch; for example, a mostly dark or
                    // grey cover may yield none, and then white is used.
                    if (swatch == null) {
                        views.setInt(R.id.widget_previous, "setColorFilter", Color.WHITE);
                        views.setInt(R.id.widget_play_pause, "setColorFilter", Color.WHITE);
                        views.setInt(R.id.widget_next, "setColorFilter", Color.WHITE);
                    } else {
                        Log.e("WidgetButtons", "Inside palette");
                        views.setInt(R.id.widget_previous, "setColorFilter", swatch.getRgb());
                        views.setInt(R.id.widget_play_pause, "setColorFilter", swatch.getRgb());
                        views.setInt(R.id.widget_next, "setColorFilter", swatch.getRgb());
                    }
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            });
        }else{
            views.setInt(R.id.widget_previous, "setColorFilter", Color.WHITE);
            views.setInt(R.id.widget_play_pause, "setColorFilter", Color.WHITE);
            views.setInt(R.id.widget_next, "setColorFilter", Color.WHITE);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        storageUtil = new StorageUtil(context);
        // "WidgetMediumAndWidgetSmall" drops to "WidgetSmall", and any other value is cleared to
        // the empty string. onDeleted runs for each removed instance, not only the last one, so
        // removing one of two medium widgets also changes the value.
        if (storageUtil.getWidgetType().equals("WidgetMediumAndWidgetSmall")){
            storageUtil.setWidgetType("WidgetSmall");
        } else {
            storageUtil.setWidgetType("");
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        storageUtil = new StorageUtil(context);

        // onEnabled runs when the first instance of this provider is placed. "WidgetSmall" becomes
        // "WidgetMediumAndWidgetSmall", and any other value becomes "WidgetMedium".
        if (storageUtil.getWidgetType().equals("WidgetSmall")){
            storageUtil.setWidgetType("WidgetMediumAndWidgetSmall");
        } else {
            storageUtil.setWidgetType("WidgetMedium");
        }
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The superclass routes the standard widget broadcasts to onUpdate, onDeleted and
        // onEnabled. Those actions match none of the three strings below, so they fall through
        // without effect.
        super.onReceive(context, intent);

        if (intent.getAction().equals(nextSongOnClick)) {
            // When the service is down, it is started with an action ending in _WIDGET so it knows
            // the command came from the widget. From Android O, startForegroundService is used for
            // this start. When the service is up, a LocalBroadcastManager intent is sent instead,
            // which reaches only receivers registered in this process.
            if(!isServiceRunning(MediaPlayerService.class, context)){
                Intent serviceIntent = new Intent(context,
                        MediaPlayerService.class);
                serviceIntent.setAction("com.pelnotra.musicana.pro.ACTION_PLAY_NEXT_WIDGET");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(serviceIntent);
                } else {
                    context.startForegroundService(serviceIntent);
                }
            }else{
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_NEXT"));
            }
        } else if (intent.getAction().equals(previousSongOnClick)) {
            if(!isServiceRunning(MediaPlayerService.class, context)){
                Intent serviceIntent = new Intent(context,
                        MediaPlayerService.class);
                serviceIntent.setAction("com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS_WIDGET");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(serviceIntent);
                } else {
                    context.startForegroundService(serviceIntent);
                }
            }else{
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS"));

            }
        } else if (intent.getAction().equals(playPauseSongOnClick)){
            if(!isServiceRunning(MediaPlayerService.class, context)){
                Intent serviceIntent = new Intent(context,
                        MediaPlayerService.class);
                serviceIntent.setAction("com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE_WIDGET");
                // Same start-or-broadcast choice as the other two buttons, with the version check
                // written the other way round.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }else{
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE"));

            }
        }

    }


    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        Log.e("Widget", "onUpdate");
        // Each id gets its own RemoteViews and Glide request, so the widgets finish updating
        // independently and in no fixed order.
        for (final int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager,appWidgetId);
        }
    }
}
