/*
 * Finds audio files under a folder tree and reads their tags into MusicFile objects. scanStorage
 * clears the cancel flag and hands the external storage root to scanPath. scanPath creates a fresh
 * musicList, recurses through scanDirectory, releases the shared retriever in a finally block,
 * sorts with option 0, and then reports the whole list. Each hit is passed to onFileFound before
 * it is added to the list. sortBy needs a list, so it only works after scanPath has run at least
 * once.
 */
package app.audio;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.model.MusicFile;

import calrador.photog.future.ir.visualizer.activity.AudioSelectorActivity;
import app.videoencoder.VisualUtils;

/**
 * Walks a folder tree for audio files, picked by extension, and collects them in musicList. One
 * retriever is reused for every file read, and released when a scan ends.
 */
public class AudioScanner {

    Context context;
    android.media.MediaMetadataRetriever retriever;
    /**
     * Set by cancel() and cleared only by scanStorage. A direct call to scanPath after a cancel
     * stops at the first directory entry.
     */
    boolean cancelled = false;
    /**
     * Holds MusicFile objects. It is null until scanPath creates it and is replaced on every scan.
     */
    ArrayList musicList;

    public AudioScanner(Context context) {
        this.context = context;

        retriever = new android.media.MediaMetadataRetriever();
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Returns the text after the last dot, for example "song.MP3" gives "MP3". Returns null when
     * there is no dot or the only dot is the first character, as in ".mp3".
     */
    public String getExtension(String file) {
        Integer i = file.lastIndexOf('.');
        String extension = null;

        if (i > 0) {
            extension = file.substring(i + 1);
        }

        return extension;
    }

    /**
     * Returns null if anything throws before the MusicFile is built, for example when
     * setDataSource rejects the file. Missing artist and album become the text "null", and a
     * missing title falls back to the file name with its extension. The title fills both the first
     * and fourth constructor arguments. The duration is in milliseconds and added_time is the
     * file's modification time.
     */
    public MusicFile readMetadata(String address) {
        MusicFile m = null;

        try {
            // The retriever is set to null after each scan, so a fresh one is made when metadata
            // is read again.
            if (retriever == null) {
                retriever = new android.media.MediaMetadataRetriever();
            }
            retriever.setDataSource(address);

            String artist;
            if (retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST) == null) {
                artist = "null";
            } else {
                artist = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST);
            }

            String title;
            if (retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_TITLE) == null) {
                title = new File(address).getName();
            } else {
                title = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_TITLE);
            }

            String album;
            if (retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM) == null) {
                album = "null";
            } else {
                album = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM);
            }

            m = new MusicFile(title,
                    address,
                    artist,
                    title,
                    album,
                    "null"
            );

            String durationNumbers = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);

            m.metadataLoaded = true;

            m.added_time = new File(address).lastModified();

            if (durationNumbers != null) {
                // If the duration text is not a number, the catch below logs it and the MusicFile
                // already built is still returned.
                m.duration = Integer.parseInt(durationNumbers);
            } else {
                m.duration = 0;
            }
        } catch (Exception e) {
            VisualUtils.logDebug("error while adding audio file to ArrayList  audio music address ==> " + address + " " + e.getMessage());
        }

        return m;
    }

    private void releaseRetriever() {
        if (retriever == null) {
            return;
        }
        try {
            retriever.release();
        } catch (Exception e) {
            VisualUtils.logDebug("error while releasing retriever " + e.getMessage());
        }
        // Clearing the field is what makes readMetadata create a new retriever for the next scan.
        retriever = null;
    }

    /**
     * Titles compare ignoring case, and durations compare by milliseconds. Any value matching none
     * of the constants falls back to newest first, the same as SORT_DATE_DESC.
     */
    private static int compareByOption(int sortBy, MusicFile o1, MusicFile o2) {
        if (sortBy == AudioSelectorActivity.SORT_TITLE_ASC) {
            return o1.musicName.compareToIgnoreCase(o2.musicName);
        } else if (sortBy == AudioSelectorActivity.SORT_TITLE_DESC) {
            return o2.musicName.compareToIgnoreCase(o1.musicName);
        } else if (sortBy == AudioSelectorActivity.SORT_DURATION_ASC) {
            return o1.duration - o2.duration;
        } else if (sortBy == AudioSelectorActivity.SORT_DURATION_DESC) {
            return o2.duration - o1.duration;
        } else if (sortBy == AudioSelectorActivity.SORT_DATE_ASC) {
            return Long.compare(o1.added_time, o2.added_time);
        } else if (sortBy == AudioSelectorActivity.SORT_DATE_DESC) {
            return Long.compare(o2.added_time, o1.added_time);
        } else {
            return Long.compare(o2.added_time, o1.added_time);
        }
    }

    public void sortBy(int sortBy) {
        // Collections.sort is stable, so files that compare equal keep their scan order.
        Collections.sort(musicList, (o1, o2) -> compareByOption(sortBy, (MusicFile) o1, (MusicFile) o2));
        VisualUtils.logDebug("sort triggered");
    }

    public boolean isAudioFile(String address) {
        boolean result = false;

        String audioExt[] = new String[]{"mp3", "wav", "m4a", "aac", "opus", "ogg"};

        for (int i = 0; i < audioExt.length; i++) {
            // The whole name is lowercased first, so "Track.MP3" matches "mp3". Names with no
            // extension give null, which equals none of the six entries.
            if (audioExt[i].equals(getExtension(address.toLowerCase()))) {
                result = true;
            }
        }

        return result;
    }

    public void scanDirectory(String address, ScanListener scanListener) {
        File f = new File(address);

        File[] files = f.listFiles();
        // listFiles returns null for a path that is not a readable directory, so that branch of
        // the walk is skipped quietly.
        if (files == null) {
            return;
        }

        for (File file : files) {
            // The flag is checked once per entry, so after cancel() each level of the recursion
            // returns at its next entry.
            if (cancelled) {
                return;
            }

            if (file.isDirectory()) {
                scanDirectory(file.getAbsolutePath(), scanListener);
            }

            if (isAudioFile(file.getName())) {
                MusicFile m = readMetadata(file.getAbsolutePath());
                if (m != null) {
                    // The listener sees each file before it is added to the list, while the scan
                    // is still running.
                    scanListener.onFileFound(m);

                    musicList.add(m);
                }
            }
        }
    }

    public void scanStorage(ScanListener scanListener) {
        cancelled = false;

        scanPath(scanListener, Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public void scanPath(ScanListener scanListener, String path) {
        // Starting a new list drops the results of any earlier scan.
        musicList = new ArrayList();

        try {
            scanDirectory(path, scanListener);
        } finally {
            // The retriever is released even if the walk throws. In that case the sort and
            // onScanFinished below are skipped.
            releaseRetriever();
        }

        sortBy(0);

        scanListener.onScanFinished(musicList);
    }

    public interface ScanListener {
        void onFileFound(MusicFile music);

        void onScanFinished(ArrayList<MusicFile> musicList);
    }
}
