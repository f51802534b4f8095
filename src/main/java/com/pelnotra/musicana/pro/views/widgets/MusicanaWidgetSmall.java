/*
 * Shows the current song's artwork, title and artist on a small home-screen widget and routes its
 * previous, play/pause and next taps back to the player. onUpdate rebuilds each widget through
 * updateAppWidget, which reads the queue and index from StorageUtil, loads the artwork with Glide
 * and pushes the RemoteViews from the load callbacks. updatePlayBackButtonsColor then tints the
 * buttons white or from a Palette swatch and pushes the views again. onReceive turns button
 * broadcasts into either a start of MediaPlayerService with a widget-specific action or a local
 * broadcast to the running service. onEnabled and onDeleted maintain a shared widget-type
 * preference that records which widget sizes are placed.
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
import android.support.v7.graphics.Palette.PaletteAsyncListener;
import android.support.v7.graphics.Palette.Swatch;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.pelnotra.musicana.pro.views.activity.MainActivity;

/**
 * Implementation of App Widget functionality.
 */
public class MusicanaWidgetSmall extends AppWidgetProvider {
    /**
     * Broadcast actions that this provider sends to itself from the buttons and matches again in
     * onReceive; the refresh action is passed along but the activity intent does not use it.
     */
    private static final String previousSongOnClick = "previousSongOnClick";
    private static final String playPauseSongOnClick = "playPauseSongOnClick";
    private static final String nextSongOnClick = "nextSongOnClick";
    private static final String refresh = "refreshOnClick";
    /**
     * Reassigned by updateAppWidget, onDeleted and onEnabled; updatePlayBackButtonsColor reads it
     * without setting it, so it relies on updateAppWidget having assigned it first.
     */
    StorageUtil storageUtil;


    /**
     * Every button uses request code 0, but the distinct actions make the intents differ, so each
     * button gets its own PendingIntent instead of overwriting the others.
     */
    private PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The action argument is ignored; the PendingIntent simply opens MainActivity, using request
     * code 10 and no flags.
     */
    private PendingIntent getPendingSelfIntentToOpenActivity(Context context, String action) {

        Intent selectorIntent = new Intent(context, MainActivity.class);

        return PendingIntent.getActivity(context, 10, selectorIntent, 0);
    }


    /**
     * Matches by fully qualified class name against the running-service list, and reports false
     * when the ActivityManager is unavailable.
     */
    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager,
                                 final int appWidgetId) {

        final RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.music_musicana_widget_small);

        // Stored in the field so that the asynchronous Glide and Palette callbacks can read the
        // queue and the adaptive-colour setting.
        storageUtil = new StorageUtil(context);

        // Click handlers are attached before any loading, so the views pushed from the catch block
        // still have working buttons.
        views.setOnClickPendingIntent(R.id.skip_previous, getPendingSelfIntent(context, previousSongOnClick));
        views.setOnClickPendingIntent(R.id.skip_play_pause, getPendingSelfIntent(context, playPauseSongOnClick));
        views.setOnClickPendingIntent(R.id.skip_next, getPendingSelfIntent(context, nextSongOnClick));
        views.setOnClickPendingIntent(R.id.refresh_widget, getPendingSelfIntentToOpenActivity(context, refresh));


        // With no saved queue, nothing is pushed and the widget keeps whatever it last showed.
        if (storageUtil.loadAudio() != null) {

            try {
                // The queue lookup runs synchronously, so a bad stored index throws here, before
                // submit, and lands in the catch. submit() starts the load without a view target,
                // so the result is handled only through the listener below. The override caps the
                // decoded bitmap at 480 by 342.
                Glide.with(context).asBitmap()
                        .load(storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getAlbumIDArtwork())
                        .apply(new RequestOptions()
                                .override(480, 342))
                        .listener(new RequestListener<Bitmap>() {
                            // On a failed load, the bundled image stands in for the artwork, and
                            // the text and buttons are filled exactly as on success.
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // Fall back to the bundled artwork
                                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.musicwidget);
                                views.setImageViewBitmap(R.id.imageView, bitmap);

                                views.setTextViewText(R.id.song_name, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getSongName());
                                views.setTextViewText(R.id.artist_name, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName());

                                // The play/pause icon and the tint are set only while the service
                                // instance exists; otherwise the button keeps its layout default
                                // and only the final update below is pushed.
                                if (MediaPlayerService.instance != null) {
                                    if (MediaPlayerService.mediaPlayer.isPlaying()) {
                                        views.setImageViewResource(R.id.skip_play_pause, R.drawable.ic_pause);
                                    } else {
                                        views.setImageViewResource(R.id.skip_play_pause, R.drawable.ic_play_arrow);
                                    }
                                    // The fallback bitmap also serves as the Palette source, so
                                    // the adaptive tint comes from the bundled image.
                                    updatePlayBackButtonsColor(bitmap, views, appWidgetManager, appWidgetId);
                                }

                                // Pushed here even when updatePlayBackButtonsColor has already
                                // pushed, so an update occurs whether or not the service exists;
                                // the Palette path may push once more later.
                                appWidgetManager.updateAppWidget(appWidgetId, views);
                                // Returning false lets Glide continue its normal failure handling
                                // instead of consuming the event.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                // On success, the same steps run with the loaded artwork.
                                views.setImageViewBitmap(R.id.imageView, resource);


                                views.setTextViewText(R.id.song_name, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getSongName());
                                views.setTextViewText(R.id.artist_name, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName());


                                if (MediaPlayerService.instance != null) {
                                    if (MediaPlayerService.mediaPlayer.isPlaying()) {
                                        views.setImageViewResource(R.id.skip_play_pause, R.drawable.ic_pause);
                                    } else {
                                        views.setImageViewResource(R.id.skip_play_pause, R.drawable.ic_play_arrow);
                                    }
                                    // The loaded artwork is the Palette source, so button colours
                                    // follow the album art when the adaptive setting is on.
                                    updatePlayBackButtonsColor(resource, views, appWidgetManager, appWidgetId);
                                }
                                appWidgetManager.updateAppWidget(appWidgetId, views);
                                // Returning false leaves delivery of the resource to Glide.
                                return false;
                            }
                        }).submit();
            } catch (Exception e) {
                // no song at the stored index: the widget still gets its buttons
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }

    /**
     * When the adaptive switch is on, the tint is chosen asynchronously from the light vibrant
     * swatch and falls back to white when the image has no such swatch. When the switch is off,
     * the buttons are set to white immediately. Every branch ends by pushing the views, because
     * RemoteViews changes take effect only once they are sent to AppWidgetManager.
     */
    final void updatePlayBackButtonsColor(Bitmap resource, final RemoteViews views, final AppWidgetManager appWidgetManager,
                                          final int appWidgetId) {

        // Reads the field set by updateAppWidget, so calling this before it would find storageUtil
        // unset.
        if (storageUtil.getAdaptiveWidgetSwitch()) {
            Palette.from(resource).generate(new PaletteAsyncListener() {
                public void onGenerated(@NonNull Palette p) {
                    Swatch vibrant = p.getLightVibrantSwatch();
                    if (vibrant == null) {
                        views.setInt(R.id.skip_previous, "setColorFilter", Color.WHITE);
                        views.setInt(R.id.skip_play_pause, "setColorFilter", Color.WHITE);
                        views.setInt(R.id.skip_next, "setColorFilter", Color.WHITE);
                    } else {
                        Log.e("WidgetButtons", "Inside palette");
                        views.setInt(R.id.skip_previous, "setColorFilter", vibrant.getRgb());
                        views.setInt(R.id.skip_play_pause, "setColorFilter", vibrant.getRgb());
                        views.setInt(R.id.skip_next, "setColorFilter", vibrant.getRgb());
                    }

                    // Runs after Palette finishes, which can be after updateAppWidget has already
                    // pushed views without the tint.
                    appWidgetManager.updateAppWidget(appWidgetId, views);

                }
            });
        } else {
            views.setInt(R.id.skip_previous, "setColorFilter", Color.WHITE);
            views.setInt(R.id.skip_play_pause, "setColorFilter", Color.WHITE);
            views.setInt(R.id.skip_next, "setColorFilter", Color.WHITE);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Takes this widget out of the shared type string: "WidgetMediumAndWidgetSmall" becomes
     * "WidgetMedium", and any other value becomes the empty string.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        storageUtil = new StorageUtil(context);
        if (storageUtil.getWidgetType().equals("WidgetMediumAndWidgetSmall"))
            storageUtil.setWidgetType("WidgetMedium");
        else
            storageUtil.setWidgetType("");

        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Called when the first instance of this provider is placed; adds the small widget to the type
     * string, so "WidgetMedium" becomes "WidgetMediumAndWidgetSmall" and anything else becomes
     * "WidgetSmall".
     */
    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
        storageUtil = new StorageUtil(context);
        if (storageUtil.getWidgetType().equals("WidgetMedium"))
            storageUtil.setWidgetType("WidgetMediumAndWidgetSmall");
        else
            storageUtil.setWidgetType("WidgetSmall");
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * The super call first routes the standard widget broadcasts to onUpdate, onEnabled and
     * onDeleted; the custom button actions are handled afterwards.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Start the service with the action if it isn't running, otherwise forward the action to it
        if (intent.getAction().equals(nextSongOnClick)) {
            // A stopped service cannot receive local broadcasts, so it is started with a *_WIDGET
            // action that carries the command instead. From Android O onward a background start
            // must use startForegroundService.
            if (!isServiceRunning(MediaPlayerService.class, context)) {
                Intent serviceIntent = new Intent(context, MediaPlayerService.class);
                serviceIntent.setAction("com.pelnotra.musicana.pro.ACTION_PLAY_NEXT_WIDGET");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(serviceIntent);
                } else {
                    context.startForegroundService(serviceIntent);
                }
            } else {
                // A running service receives the plain action over LocalBroadcastManager, which
                // only reaches receivers inside this app process.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_NEXT"));
            }
        } else if (intent.getAction().equals(previousSongOnClick)) {
            // Same start-or-broadcast choice as for next, using the previous-track actions.
            if (!isServiceRunning(MediaPlayerService.class, context)) {
                Intent serviceIntent = new Intent(context, MediaPlayerService.class);
                serviceIntent.setAction("com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS_WIDGET");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(serviceIntent);
                } else {
                    context.startForegroundService(serviceIntent);
                }
            } else {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS"));
            }
        } else if (intent.getAction().equals(playPauseSongOnClick)) {
            // Same start-or-broadcast choice, using the play/pause actions.
            if (!isServiceRunning(MediaPlayerService.class, context)) {
                Intent serviceIntent = new Intent(context, MediaPlayerService.class);
                serviceIntent.setAction("com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE_WIDGET");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(serviceIntent);
                } else {
                    context.startForegroundService(serviceIntent);
                }
            } else {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE"));
            }
        }
    }

    /**
     * Each id is rebuilt independently, and each rebuild starts its own Glide load and its own
     * push to AppWidgetManager.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }


}
