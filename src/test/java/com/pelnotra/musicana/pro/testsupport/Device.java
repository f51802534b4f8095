package com.pelnotra.musicana.pro.testsupport;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import standin.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device a Robolectric test (or the start) runs on: the media store stand-in registered for "media", the
 * storage permissions granted, MediaPlayer durations read from the files, and music in external storage.
 */
public final class Device {

    public static final String ALPHA = "Alpha Song";
    public static final String BETA = "Beta Song";
    public static final String GAMMA = "Gamma Song";

    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");
    private static final Map<String, Integer> DURATIONS = new ConcurrentHashMap<>();

    static {
        TAGGER_LOG.setLevel(Level.OFF);
    }

    private Device() {
    }

    /**
     * For a test's @Before: registers the stand-ins, grants the storage permissions and puts three tagged songs in
     * <external storage>/Music ("Alpha Song" and "Beta Song": Artist One, First Album, Rock, tracks 1 and 2;
     * "Gamma Song": Artist Two, Second Album, Jazz, track 1), scanned into the store. Returns the music folder.
     */
    public static File install() {
        File music = register();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_AUDIO);
        writeSamples(music);
        scan(music);
        return music;
    }

    /**
     * For the start: as install(), but the music is a copy of the given folder's files (subfolders kept), so the
     * app's file walks, deletes and tag edits see the same files and never touch the originals. It grants no
     * permission: the app asks, and the start answers as a user.
     */
    public static File install(File source) {
        File music = register();
        try {
            copy(source.getCanonicalFile(), music);
        } catch (IOException e) {
            throw new IllegalStateException("could not copy " + source, e);
        }
        scan(music);
        return music;
    }

    /** Writes the three sample songs (see install()) into a folder. */
    public static void writeSamples(File folder) {
        try {
            song(new File(folder, "alpha.wav"), 2000, 440, ALPHA, "Artist One", "First Album", "Rock", 1);
            song(new File(folder, "beta.wav"), 3000, 523, BETA, "Artist One", "First Album", "Rock", 2);
            song(new File(folder, "gamma.wav"), 2500, 659, GAMMA, "Artist Two", "Second Album", "Jazz", 1);
        } catch (Exception e) {
            throw new IllegalStateException("could not write the sample songs", e);
        }
    }

    /** Scans a file or folder into the store again (after the test added, changed or removed files). */
    public static void scan(File fileOrFolder) {
        MediaStoreProvider.scan(RuntimeEnvironment.getApplication(), fileOrFolder.getAbsolutePath());
    }

    /** The song's length in milliseconds as read from the file (what the MediaPlayer shadow is given). */
    public static int durationOf(File file) {
        Integer d = DURATIONS.get(file.getAbsolutePath());
        if (d != null) return d;
        try {
            AudioHeader header = AudioFileIO.read(file).getAudioHeader();
            double precise = header.getPreciseTrackLength();
            int ms = (int) (precise > 0 ? Math.round(precise * 1000) : header.getTrackLength() * 1000L);
            DURATIONS.put(file.getAbsolutePath(), ms);
            return ms;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Writes a tagged WAV tone (8 kHz, mono, 8 bit) of the given length. */
    public static File song(File file, int millis, int hertz, String title, String artist, String album,
                            String genre, int track) throws Exception {
        writeTone(file, millis, hertz);
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.GENRE, genre);
        tag.setField(FieldKey.TRACK, String.valueOf(track));
        audio.commit();
        DURATIONS.remove(file.getAbsolutePath());
        return file;
    }

    /**
     * Registers the stand-ins; returns <external storage>/Music. External storage ends in storage/emulated/0 as on a
     * device (inside the test's temporary folder), so the app's path queries and file walks see a device's paths.
     */
    private static File register() {
        try {
            ShadowEnvironment.setExternalStorageDirectory(Files.createDirectories(
                    RuntimeEnvironment.getTempDirectory().createIfNotExists("device").resolve("storage/emulated/0")));
        } catch (IOException e) {
            throw new IllegalStateException("could not make the external storage", e);
        }
        freshSingletons();
        installAppProviders();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(Device::mediaInfo);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        try {
            return music.getCanonicalFile();
        } catch (IOException e) {
            return music;
        }
    }

    /**
     * Singletons outlive a test in Robolectric's sandbox: a Glide load whose answer was still queued when a test ended
     * never finishes and holds up every equal load; LocalBroadcastManager keeps the receivers of earlier tests'
     * screens and services, which would answer this test's broadcasts; FileProvider caches the roots of an earlier
     * test's storage. Each test starts with new ones. The answers the old Glide posted while it stopped are dropped:
     * they would start loads on its stopped executors.
     */
    public static void freshSingletons() {
        Glide.tearDown();
        shadowOf(Looper.getMainLooper().getQueue()).reset();
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device creates the content providers the app's manifest declares when the app starts (Picasso's, the
     * FileProvider); Robolectric creates none of them by itself.
     */
    @SuppressWarnings("unchecked")
    private static void installAppProviders() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
            if (info.providers == null) return;
            for (ProviderInfo provider : info.providers) {
                Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(provider.name);
                Robolectric.buildContentProvider(type).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException("the app's providers", e);
        }
    }

    /** MediaPlayer answers for a path it can read, with the file's own length; others fail as on a device. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource dataSource) {
        String path = pathOf(dataSource);
        if (path == null) return null;
        if (path.startsWith("file://")) path = path.substring("file://".length());
        File file = new File(path);
        if (!file.isFile()) return null;
        int duration = durationOf(file);
        return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo(duration, 10);
    }

    private static String pathOf(DataSource dataSource) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return (String) f.get(dataSource);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static void copy(File from, File to) throws IOException {
        File[] children = from.listFiles();
        if (children == null) throw new IOException("not a folder: " + from);
        to.mkdirs();
        for (File child : children) {
            File target = new File(to, child.getName());
            if (child.isDirectory()) {
                copy(child, target);
            } else if (child.isFile()) {
                Files.copy(child.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void writeTone(File file, int millis, int hertz) throws IOException {
        int rate = 8000;
        int samples = rate * millis / 1000;
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + samples));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));     // PCM
            out.writeShort(Short.reverseBytes((short) 1));     // mono
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(rate));          // bytes per second
            out.writeShort(Short.reverseBytes((short) 1));     // block align
            out.writeShort(Short.reverseBytes((short) 8));     // bits per sample
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples));
            for (int i = 0; i < samples; i++) {
                out.writeByte((int) (128 + 60 * Math.sin(2 * Math.PI * hertz * i / rate)));
            }
        }
    }
}
