/*
 * Settings are read and written straight through the preferences object opened in the constructor.
 * Each setter writes one key with apply(), which updates the in-memory copy at once and saves to
 * disk in the background, so a getter called right after a setter already sees the new value.
 * Lists go through the private JSON helpers at the bottom: the put helpers turn a list into one
 * JSON array string, and the get helpers parse it back. The get helpers return null when the key
 * was never written or the text fails to parse. The queue and favourite methods load the whole
 * list, change it and write the whole list back. getAudioContentUri reads no preference and only
 * checks the storage state.
 */
package com.pelnotra.musicana.pro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.models.TabsReorderModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app's settings store (one SharedPreferences file): every setting, the play queue with its
 * index, and the stored lists, each list as JSON text under one key.
 */
public class StorageUtil {

    /**
     * Every instance opens the file under this same name, so separate StorageUtil objects created
     * anywhere in the app share all values.
     */
    private static final String STORAGE = "com.pelnotra.musicana.pro.STORAGE";

    /**
     * These strings are the keys as saved on disk. Renaming one leaves the old value behind under
     * the old key, and the getter then falls back to its default.
     */
    private static final String AUDIO_LIST = "audioArrayList";
    private static final String AUDIO_INDEX = "audioIndex";
    private static final String SLIDE_STATUS = "slideStatus";
    private static final String SELECT_SCREEN = "selectScreen";
    private static final String FULL_SCREEN = "fullScreen";
    private static final String SHUFFLE_STATUS = "shuffleStatus";
    private static final String REPEAT_STATUS = "repeatStatus";
    private static final String EQUALIZER_CHOICE = "equalizerChoice";
    private static final String EQUALIZER_STATUS = "equalizerStatus";
    private static final String PRESET_SPINNER = "presetSpinner";
    private static final String REVERB_SPINNER = "reverbSpinner";
    private static final String BASS_BOOST = "bassBoostProgress";
    private static final String VIRTUALIZER = "virtualizerProgress";
    private static final String LOUDNESS = "loudnessProgress";
    private static final String EQ_PRESET_NAMES = "equalizerPresetArray";
    private static final String EQ_PRESET_PROGRESS = "equalizerPresetProgressArray";
    private static final String EQ_CURRENT_PROGRESS = "equalizerPresetProgressWhnNoSelect";
    private static final String DEFAULT_NOTI = "defaultNotiSwitch";
    private static final String PAUSE_ON_PC = "pauseOnPCSwitch";
    private static final String RESUME_AFTER_PC = "resumeAfterPCSwitch";
    private static final String PAUSE_HEADPHONE = "pauseHeadphone";
    private static final String HOVER_NEXT = "hoverToPlayNextSwitch";
    private static final String SHAKE_SHUFFLE = "shakeToShuffleSwitch";
    private static final String WIDGET_TYPE = "widgetType";
    private static final String BLUR_COVER = "blurCoverSwitch";
    private static final String ART_LOCKSCREEN = "showArtLockscreenSwitch";
    private static final String ADAPTIVE_WIDGET = "adaptiveWidgetSwitch";
    private static final String ALBUM_ARTIST_ADAPTIVE = "albumArtistAdaptiveSwitch";
    private static final String WALLPAPER = "wallpaperStatus";
    private static final String HOME_TAB = "homeTab";
    private static final String TABS = "tabs";
    private static final String TABS_SETTINGS = "tabsSettings";
    private static final String VIEW_PAGER_ANIM = "viewPagerAnim";
    private static final String SORT_SONG = "sortOptionSongFrag";
    private static final String SORT_ARTIST = "sortOptionArtistFrag";
    private static final String SORT_GENRE = "sortOptionGenreFrag";
    private static final String FOLDER_PATHS = "folderPaths";
    private static final String FOLDER_FILTER = "folderFilterSwitchStatus";
    private static final String DURATION_FILTER = "durationFilter";
    private static final String ONLINE_FAV = "onlineFavSongs";
    private static final String FONT = "font";
    private static final String LYRICS_SUPPORT = "lyricsSupport";
    private static final String HEADSET_ENABLE = "headsetEnableSwitch";
    private static final String DOUBLE_CLICK = "doubleClickAction";
    private static final String TRIPLE_CLICK = "tripleClickAction";
    private static final String LONG_CLICK = "longClickAction";
    private static final String LANGUAGE = "language";
    private static final String LANGUAGE_ACTIVITY = "languageActivityStatus";

    /**
     * Set once in the constructor. Every getter, setter and JSON helper reads or writes through
     * it.
     */
    private final SharedPreferences preferences;

    public StorageUtil(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- play queue

    public void storeAudio(ArrayList<SongInfoModel> arrayList) {
        // Replaces the whole stored queue. A null list is saved as an empty array, so loadAudio
        // then gives an empty list rather than null. If a song fails to convert, nothing is
        // written and the earlier queue stays.
        putSongs(AUDIO_LIST, arrayList);
    }

    /** The play queue, or null when none was ever stored. */
    public ArrayList<SongInfoModel> loadAudio() {
        // Also null when the stored text cannot be parsed, so callers must handle null as well as
        // an empty list.
        return getSongs(AUDIO_LIST);
    }

    public void storeAudioIndex(int index) {
        // Stored under its own key. Nothing here checks it against the queue's length, which is
        // why storePlaylistNext tests the range itself.
        preferences.edit().putInt(AUDIO_INDEX, index).apply();
    }

    /** Index of the current song in the queue; -1 = none. */
    public int loadAudioIndex() {
        return preferences.getInt(AUDIO_INDEX, -1);
    }

    /** "Play next": the song goes into the queue right after the current one. */
    public void storePlaylistNext(SongInfoModel song) {
        // With no stored queue, a new list is started, so the song becomes its only entry.
        ArrayList<SongInfoModel> queue = loadAudio();
        if (queue == null) {
            queue = new ArrayList<>();
        }
        int index = loadAudioIndex();
        // With index 2 in a queue of 5, the song goes to position 3, right after the current song.
        // With index -1, or 5 and above, it goes to position 5, the end, so add is never given a
        // position past the list.
        int at = (index < 0 || index >= queue.size()) ? queue.size() : index + 1;
        queue.add(at, song);
        // Only the list is rewritten. The stored index still points at the current song, because
        // the insert is at or after index + 1.
        storeAudio(queue);
    }

    /** "Add to queue": the song goes to the end of the queue. */
    public void storePlaylistQueue(SongInfoModel song) {
        ArrayList<SongInfoModel> queue = loadAudio();
        if (queue == null) {
            queue = new ArrayList<>();
        }
        // Appending never shifts earlier entries, so the stored index keeps pointing at the same
        // song.
        queue.add(song);
        storeAudio(queue);
    }

    public void storeOnlineFavSongs(SongInfoModel song) {
        // loadOnlineFavSongs gives an empty list when none is stored, so the first favourite
        // starts a new list. Nothing checks for duplicates: the same song added twice is kept
        // twice.
        ArrayList<SongInfoModel> favourites = loadOnlineFavSongs();
        favourites.add(song);
        putSongs(ONLINE_FAV, favourites);
    }

    public ArrayList<SongInfoModel> loadOnlineFavSongs() {
        ArrayList<SongInfoModel> favourites = getSongs(ONLINE_FAV);
        // Unlike loadAudio, a missing or unparsable list comes back empty instead of null.
        return favourites == null ? new ArrayList<SongInfoModel>() : favourites;
    }

    /** True until the first song has been played (the mini player stays hidden). */
    public boolean getSlideStatus() {
        // Default true, so a fresh install starts with the mini player hidden.
        return preferences.getBoolean(SLIDE_STATUS, true);
    }

    /** Marks that a song has been played. */
    public void setSlideStatus() {
        // Only ever writes false. No method in this class sets it back to true.
        preferences.edit().putBoolean(SLIDE_STATUS, false).apply();
    }

    public boolean getShuffleStatus() {
        return preferences.getBoolean(SHUFFLE_STATUS, false);
    }

    public void setShuffleStatus(boolean status) {
        // Stored as given. The default before any call is false.
        preferences.edit().putBoolean(SHUFFLE_STATUS, status).apply();
    }

    /** 0 off, 1 repeat one, 2 repeat all. */
    public int getRepeatStatus() {
        return preferences.getInt(REPEAT_STATUS, 0);
    }

    public void setRepeatStatus(int status) {
        // Stored as given, with no range check. A value outside 0..2 is kept and returned
        // unchanged by getRepeatStatus.
        preferences.edit().putInt(REPEAT_STATUS, status).apply();
    }

    // ---------------------------------------------------------------- equalizer

    /** 1 = the app's own equalizer, otherwise the device's. */
    public int getEqualizerChoice() {
        // Default 1, so a fresh install uses the app's own equalizer.
        return preferences.getInt(EQUALIZER_CHOICE, 1);
    }

    public void setEqualizerChoice(int choice) {
        preferences.edit().putInt(EQUALIZER_CHOICE, choice).apply();
    }

    public boolean getEqualizerStatus() {
        // Default false: the effects start switched off.
        return preferences.getBoolean(EQUALIZER_STATUS, false);
    }

    public void setEqualizerStatus(boolean status) {
        preferences.edit().putBoolean(EQUALIZER_STATUS, status).apply();
    }

    /** The selected preset tab; -1 = none yet. */
    public int getPresetSpinner() {
        return preferences.getInt(PRESET_SPINNER, -1);
    }

    public void setPresetSpinner(int position) {
        // Stored as given. Before the first call, getPresetSpinner returns -1.
        preferences.edit().putInt(PRESET_SPINNER, position).apply();
    }

    public int getReverbSpinner() {
        // Reverb, bass boost, virtualizer and loudness all default to 0 until a value is stored.
        return preferences.getInt(REVERB_SPINNER, 0);
    }

    public void setReverbSpinner(int reverb) {
        preferences.edit().putInt(REVERB_SPINNER, reverb).apply();
    }

    public int getBassBoostProgress() {
        return preferences.getInt(BASS_BOOST, 0);
    }

    public void setBassBoostProgress(int progress) {
        preferences.edit().putInt(BASS_BOOST, progress).apply();
    }

    public int getVirtualizerProgress() {
        return preferences.getInt(VIRTUALIZER, 0);
    }

    public void setVirtualizerProgress(int progress) {
        preferences.edit().putInt(VIRTUALIZER, progress).apply();
    }

    public int getLoudnessProgress() {
        return preferences.getInt(LOUDNESS, 0);
    }

    public void setLoudnessProgress(int progress) {
        preferences.edit().putInt(LOUDNESS, progress).apply();
    }

    /** Preset tab names, or null when none were stored. */
    public ArrayList<String> loadEqualizerPresetArray() {
        // Also null when the stored text fails to parse. This differs from the two band-level
        // lists below, which fall back to an empty list.
        return getStrings(EQ_PRESET_NAMES);
    }

    public void storeEqualizerPresetArray(ArrayList<String> presetNames) {
        // Replaces the whole name list in one write. A null argument stores an empty array.
        putStrings(EQ_PRESET_NAMES, presetNames);
    }

    /** Adds one user preset's band levels ("p0,p1,p2,p3,p4"). */
    public void storeEqualizerPresetProgressArray(String progress) {
        // Read, append, write back. Each call adds one entry at the end, so entries keep the order
        // they were saved in.
        ArrayList<String> list = loadEqualizerPresetProgressArray();
        list.add(progress);
        putStrings(EQ_PRESET_PROGRESS, list);
    }

    /**
     * Empty rather than null when nothing is stored or the text fails to parse.
     */
    public ArrayList<String> loadEqualizerPresetProgressArray() {
        ArrayList<String> list = getStrings(EQ_PRESET_PROGRESS);
        return list == null ? new ArrayList<String>() : list;
    }

    /** Keeps the band levels of the "Current" tab: one entry, replaced each time. */
    public void storeEqualizerPresetProgressWhnNoSelect(String progress) {
        // Builds a fresh one-element list on every call, so the earlier value is dropped rather
        // than added to.
        ArrayList<String> list = new ArrayList<>();
        list.add(progress);
        putStrings(EQ_CURRENT_PROGRESS, list);
    }

    public ArrayList<String> loadEqualizerPresetProgressWhnNoSelect() {
        ArrayList<String> list = getStrings(EQ_CURRENT_PROGRESS);
        // Empty when nothing was stored; otherwise one entry, as written by the method above.
        return list == null ? new ArrayList<String>() : list;
    }

    // ---------------------------------------------------------------- audio, headset, general

    public boolean getDefaultNotiSwitch() {
        // Default false. Most switches in this class default to false; the exceptions are noted at
        // their getters.
        return preferences.getBoolean(DEFAULT_NOTI, false);
    }

    public void setDefaultNotiSwitch(boolean status) {
        preferences.edit().putBoolean(DEFAULT_NOTI, status).apply();
    }

    public boolean getPauseOnPCSwitch() {
        // Defaults to true, unlike most switches here.
        return preferences.getBoolean(PAUSE_ON_PC, true);
    }

    public void setPauseOnPCSwitch(boolean status) {
        preferences.edit().putBoolean(PAUSE_ON_PC, status).apply();
    }

    public boolean getResumeAfterPCSwitch() {
        // Default false.
        return preferences.getBoolean(RESUME_AFTER_PC, false);
    }

    public void setResumeAfterPCSwitch(boolean status) {
        preferences.edit().putBoolean(RESUME_AFTER_PC, status).apply();
    }

    /** Pause when the headphones are unplugged (the audio settings switch). */
    public boolean getPauseHeadphone() {
        // Defaults to true, so unplugging pauses until the switch is turned off.
        return preferences.getBoolean(PAUSE_HEADPHONE, true);
    }

    public void setPauseHeadphone(boolean status) {
        preferences.edit().putBoolean(PAUSE_HEADPHONE, status).apply();
    }

    /** Keep playing when the headphones are unplugged: the "pause headphone" switch turned off. */
    public boolean getPlayOnHeadphones() {
        // Derived, not stored. With the default pause switch of true, this returns false.
        return !getPauseHeadphone();
    }

    /** Keep playing when the headphones are unplugged: the "pause headphone" switch turned off. */
    public boolean getPlayOnHeadphonesReconnect() {
        // Reads the same key as getPlayOnHeadphones, so the two always agree. Changing either one
        // means calling setPauseHeadphone.
        return !getPauseHeadphone();
    }

    public boolean getHoverToPlayNextSwitch() {
        // Default false.
        return preferences.getBoolean(HOVER_NEXT, false);
    }

    public void setHoverToPlayNextSwitch(boolean status) {
        preferences.edit().putBoolean(HOVER_NEXT, status).apply();
    }

    public boolean getShakeToShuffleSwitch() {
        return preferences.getBoolean(SHAKE_SHUFFLE, false);
    }

    public void setShakeToShuffleSwitchPref(boolean status) {
        // Writes the same key that getShakeToShuffleSwitch reads, even though the method names
        // differ.
        preferences.edit().putBoolean(SHAKE_SHUFFLE, status).apply();
    }

    /** 0 = online lyrics, 1 = off. */
    public Integer getLyricsSupport() {
        // The int from getInt is autoboxed. It is never null, because getInt supplies 0 when the
        // key is absent.
        return preferences.getInt(LYRICS_SUPPORT, 0);
    }

    public void setLyricsSupport(int support) {
        preferences.edit().putInt(LYRICS_SUPPORT, support).apply();
    }

    public boolean getHeadsetEnableSwitch() {
        // Default false.
        return preferences.getBoolean(HEADSET_ENABLE, false);
    }

    public void setHeadsetEnableSwitch(boolean status) {
        preferences.edit().putBoolean(HEADSET_ENABLE, status).apply();
    }

    public int getDoubleClickAction() {
        // The double, triple and long click actions each default to 0 until a value is stored.
        return preferences.getInt(DOUBLE_CLICK, 0);
    }

    public void setDoubleClickAction(int action) {
        preferences.edit().putInt(DOUBLE_CLICK, action).apply();
    }

    public int getTripleClickAction() {
        return preferences.getInt(TRIPLE_CLICK, 0);
    }

    public void setTripleClickAction(int action) {
        preferences.edit().putInt(TRIPLE_CLICK, action).apply();
    }

    public int getLongClickAction() {
        return preferences.getInt(LONG_CLICK, 0);
    }

    public void setLongClickAction(int action) {
        preferences.edit().putInt(LONG_CLICK, action).apply();
    }

    /** Shortest song length to list, in seconds; 0 = no filter. */
    public int getDurationFilter() {
        // Default 0, which the comment above defines as no filter.
        return preferences.getInt(DURATION_FILTER, 0);
    }

    public void setDurationFilter(int seconds) {
        preferences.edit().putInt(DURATION_FILTER, seconds).apply();
    }

    /** Folder filter paths, or null when none were stored. */
    public ArrayList<String> loadFolderPaths() {
        // Also null when the stored text fails to parse.
        return getStrings(FOLDER_PATHS);
    }

    public void storeFolderPaths(ArrayList<String> folderPaths) {
        // Replaces the whole path list. A null argument stores an empty array, which then loads as
        // an empty list.
        putStrings(FOLDER_PATHS, folderPaths);
    }

    public boolean getfolderFilterSwitchStatus() {
        // Default false. The "f" is lower case in both the getter's and the setter's name.
        return preferences.getBoolean(FOLDER_FILTER, false);
    }

    public void setfolderFilterSwitchStatus(boolean status) {
        preferences.edit().putBoolean(FOLDER_FILTER, status).apply();
    }

    /** The media store table of songs: the external one when storage is mounted, else the internal one. */
    public Uri getAudioContentUri() {
        // Checked on every call, so the answer follows the storage being mounted or unmounted
        // while the app runs.
        String state = Environment.getExternalStorageState();
        // A read-only mount also counts, so the external table is used whenever that volume is
        // mounted at all.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        return MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
    }

    // ---------------------------------------------------------------- appearance, personalize

    public boolean getFullScreenCheck() {
        // Default false.
        return preferences.getBoolean(FULL_SCREEN, false);
    }

    public void setFullScreenCheck(boolean status) {
        preferences.edit().putBoolean(FULL_SCREEN, status).apply();
    }

    /** The now-playing screen style, 0..3. */
    public int getSelectScreen() {
        // Default 0, the first of the four styles.
        return preferences.getInt(SELECT_SCREEN, 0);
    }

    public void setSelectScreen(int screen) {
        preferences.edit().putInt(SELECT_SCREEN, screen).apply();
    }

    public boolean getBlurCoverSwitch() {
        // Default false, like the other appearance switches below.
        return preferences.getBoolean(BLUR_COVER, false);
    }

    public void setBlurCoverSwitch(boolean status) {
        preferences.edit().putBoolean(BLUR_COVER, status).apply();
    }

    public boolean getShowArtLockscreenSwitch() {
        return preferences.getBoolean(ART_LOCKSCREEN, false);
    }

    public void setShowArtLockscreenSwitch(boolean status) {
        preferences.edit().putBoolean(ART_LOCKSCREEN, status).apply();
    }

    public boolean getAdaptiveWidgetSwitch() {
        return preferences.getBoolean(ADAPTIVE_WIDGET, false);
    }

    public void setAdaptiveWidgetSwitch(boolean status) {
        preferences.edit().putBoolean(ADAPTIVE_WIDGET, status).apply();
    }

    public boolean getAlbumArtistAdaptiveSwitch() {
        return preferences.getBoolean(ALBUM_ARTIST_ADAPTIVE, false);
    }

    public void setAlbumArtistAdaptiveSwitch(boolean status) {
        preferences.edit().putBoolean(ALBUM_ARTIST_ADAPTIVE, status).apply();
    }

    /** Uri text of the chosen background image; "" = none. */
    public String getWallpaperStatus() {
        // The default for an absent key is the empty string, which the comment above defines as no
        // image.
        return preferences.getString(WALLPAPER, "");
    }

    public void setWallpaperStatus(String uri) {
        preferences.edit().putString(WALLPAPER, uri).apply();
    }

    /** Which home-screen widgets are placed: "", "WidgetSmall", "WidgetMedium", "WidgetMediumAndWidgetSmall". */
    public String getWidgetType() {
        // Defaults to the empty string when nothing was stored.
        return preferences.getString(WIDGET_TYPE, "");
    }

    public void setWidgetType(String type) {
        preferences.edit().putString(WIDGET_TYPE, type).apply();
    }

    public int getFont() {
        // The font and the pager animation each default to 0.
        return preferences.getInt(FONT, 0);
    }

    public void setFont(int font) {
        preferences.edit().putInt(FONT, font).apply();
    }

    public int getViewPagerAnim() {
        return preferences.getInt(VIEW_PAGER_ANIM, 0);
    }

    public void setViewPagerAnim(int anim) {
        preferences.edit().putInt(VIEW_PAGER_ANIM, anim).apply();
    }

    // ---------------------------------------------------------------- tabs and sorting

    /** The home tab's page; -1 = none chosen. */
    public int getHomeTab() {
        // Stored separately from the tab lists, so it is not changed when the tabs are stored.
        return preferences.getInt(HOME_TAB, -1);
    }

    public void setHomeTab(int tab) {
        // Stored as given. Before any call, getHomeTab returns -1.
        preferences.edit().putInt(HOME_TAB, tab).apply();
    }

    /** The shown tabs in order. */
    public void storeTabs(ArrayList<TabsReorderModel> tabs) {
        // Written under its own key. Storing this list does not touch the settings list stored by
        // storeTabsSettings.
        putTabs(TABS, tabs);
    }

    /** The shown tabs in order, or null when none were stored. */
    public ArrayList<TabsReorderModel> loadTabs() {
        // Also null when the stored text fails to parse.
        return getTabs(TABS);
    }

    /** All tabs with their flags, as the tab order screen shows them. */
    public void storeTabsSettings(ArrayList<TabsReorderModel> tabs) {
        putTabs(TABS_SETTINGS, tabs);
    }

    /**
     * Null when the key is missing or the text fails to parse, the same as loadTabs.
     */
    public ArrayList<TabsReorderModel> loadTabsSettings() {
        return getTabs(TABS_SETTINGS);
    }

    public int getSortOptionSongFrag() {
        return preferences.getInt(SORT_SONG, 0);
    }

    public void setSortOptionSongFrag(int option) {
        // Each sort option defaults to 0 until a value is stored.
        preferences.edit().putInt(SORT_SONG, option).apply();
    }

    public int getSortOptionArtistFrag() {
        return preferences.getInt(SORT_ARTIST, 0);
    }

    public void setSortOptionArtistFrag(int option) {
        preferences.edit().putInt(SORT_ARTIST, option).apply();
    }

    public int getSortOptionGenreFrag() {
        return preferences.getInt(SORT_GENRE, 0);
    }

    public void setSortOptionGenreFrag(int option) {
        preferences.edit().putInt(SORT_GENRE, option).apply();
    }

    // ---------------------------------------------------------------- language

    /** The picked language's index in the language picker (0..6); -1 = none picked. */
    public int getLanguage() {
        // Default -1, the comment's "none picked".
        return preferences.getInt(LANGUAGE, -1);
    }

    public void setLanguage(int language) {
        preferences.edit().putInt(LANGUAGE, language).apply();
    }

    public boolean getLanguageActivityStatus() {
        // Default false.
        return preferences.getBoolean(LANGUAGE_ACTIVITY, false);
    }

    /**
     * The method name differs from the getter's, but both use the same key.
     */
    public void setLangActivityStatus(boolean status) {
        preferences.edit().putBoolean(LANGUAGE_ACTIVITY, status).apply();
    }

    // ---------------------------------------------------------------- JSON lists

    private void putStrings(String key, ArrayList<String> list) {
        // Each string becomes one array element. A null list stores [], so later reads give an
        // empty list, not null.
        JSONArray array = new JSONArray();
        if (list != null) {
            for (String s : list) {
                array.put(s);
            }
        }
        // The whole list is saved as one string, so each change rewrites every element.
        preferences.edit().putString(key, array.toString()).apply();
    }

    private ArrayList<String> getStrings(String key) {
        // A missing key gives null. Callers use this to tell "never stored" apart from an empty
        // list.
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Unparsable text counts as no value: the partly built list is dropped and null is
            // returned.
            return null;
        }
        return list;
    }

    private void putTabs(String key, ArrayList<TabsReorderModel> tabs) {
        // The array is written only if every tab converts. On a JSONException the method returns
        // before apply, and the earlier value stays.
        JSONArray array = new JSONArray();
        try {
            if (tabs != null) {
                for (TabsReorderModel tab : tabs) {
                    JSONObject o = new JSONObject();
                    // These keys must match the ones read in getTabs. A null name leaves the key
                    // out of the object, because JSONObject.put with a null value drops the
                    // mapping.
                    o.put("tabName", tab.getTabName());
                    o.put("home", tab.getHome());
                    o.put("checked", tab.getChecked());
                    array.put(o);
                }
            }
        } catch (JSONException e) {
            return;
        }
        preferences.edit().putString(key, array.toString()).apply();
    }

    private ArrayList<TabsReorderModel> getTabs(String key) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        ArrayList<TabsReorderModel> tabs = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // A missing flag reads as false through optBoolean, and a missing name as null
                // through the fallback. An element that is not an object makes getJSONObject
                // throw, and then the whole list comes back null.
                tabs.add(new TabsReorderModel(o.optString("tabName", null), o.optBoolean("home"), o.optBoolean("checked")));
            }
        } catch (JSONException e) {
            return null;
        }
        return tabs;
    }

    /**
     * Works like putTabs: one failed conversion means nothing is written and the earlier value
     * stays.
     */
    private void putSongs(String key, ArrayList<SongInfoModel> songs) {
        JSONArray array = new JSONArray();
        try {
            if (songs != null) {
                for (SongInfoModel song : songs) {
                    array.put(songToJson(song));
                }
            }
        } catch (JSONException e) {
            return;
        }
        preferences.edit().putString(key, array.toString()).apply();
    }

    private ArrayList<SongInfoModel> getSongs(String key) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        ArrayList<SongInfoModel> songs = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // One element that is not an object fails the whole list, and getSongs returns
                // null.
                songs.add(songFromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            return null;
        }
        return songs;
    }

    /**
     * Each key here must match the one read in songFromJson. A name written under one key and read
     * under another comes back as its default.
     */
    private static JSONObject songToJson(SongInfoModel song) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("songID", song.getSongID());
        o.put("songName", song.getSongName());
        o.put("artistName", song.getArtistName());
        o.put("artistID", song.getArtistID());
        o.put("date", song.getDate());
        o.put("album", song.getAlbum());
        o.put("year", song.getYear());
        o.put("duration", song.duration);
        o.put("data", song.getData());
        o.put("albumID", song.getAlbumID());
        o.put("albumIDArtwork", song.getAlbumIDArtwork());
        o.put("count", song.getCount());
        return o;
    }

    /**
     * Uses opt getters and has checks, so a missing key gives a default or null instead of
     * throwing.
     */
    private static SongInfoModel songFromJson(JSONObject o) {
        SongInfoModel song = new SongInfoModel();
        // optLong gives 0 when the key is absent.
        song.setSongID(o.optLong("songID"));
        song.setSongName(optString(o, "songName"));
        song.setArtistName(optString(o, "artistName"));
        song.setArtistID(optString(o, "artistID"));
        song.setDate(optString(o, "date"));
        song.setAlbum(optString(o, "album"));
        // The has check keeps a missing value apart from a stored zero. An absent key passes null,
        // while a stored 0 passes 0. albumID and duration are handled the same way.
        song.setYear(o.has("year") ? o.optInt("year") : null);
        song.setDuration(o.has("duration") ? o.optLong("duration") : null);
        song.setData(optString(o, "data"));
        song.setAlbumID(o.has("albumID") ? o.optLong("albumID") : null);
        song.setAlbumIDArtwork(optString(o, "albumIDArtwork"));
        // optInt gives 0 when the key is absent.
        song.setCount(o.optInt("count"));
        return song;
    }

    private static String optString(JSONObject o, String name) {
        // isNull is true both for an absent key and for JSON null. Because songToJson leaves null
        // fields out of the object, a null field reads back as null rather than as "null" or the
        // empty string.
        return o.isNull(name) ? null : o.optString(name);
    }
}
