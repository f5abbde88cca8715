/*
 * Keeps the audio screens' settings in one private SharedPreferences file, named after the package
 * and opened once when the class loads. Every getter reads a fixed key and falls back to a default
 * when the key is missing. Every setter writes one key and calls apply(), so the value is visible
 * to the next read at once while the disk write happens in the background.
 */
package app.audio;

import android.content.SharedPreferences;

import calrador.photog.future.ir.visualizer.G;

public final class AppPrefs {

    /**
     * The single shared instance. The private constructor keeps it the only one, and every read
     * and write goes through the static preferences field.
     */
    public static final AppPrefs instance = new AppPrefs();
    private static final SharedPreferences preferences;

    private AppPrefs() {
    }

    static {
        // Runs on first use of AppPrefs, so G.Companion.getInstance() must already return a usable
        // object by then. Mode 0 is MODE_PRIVATE.
        preferences = G.Companion.getInstance().getSharedPreferences(G.Companion.getInstance().getPackageName(), 0);
    }

    public final String getCurrentArtistCoverName() {
        // Returns null until a name has been stored.
        return preferences.getString("current_audio_artist_cover_cache_file_name", null);

    }

    public final void setCurrentArtistCoverName(String title) {
        SharedPreferences sharedPrefs = preferences;
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("current_audio_artist_cover_cache_file_name", title);
        // apply() updates the in-memory copy before returning, so a get right after this sees the
        // new name even if the file write has not finished.
        editor.apply();
    }

    public final String getDefaultArtistCoverName() {
        return preferences.getString("default_audio_artist_cover_cache_file_name", null);
    }

    public final void setDefaultArtistCoverName(String title) {
        SharedPreferences sharedPrefs = preferences;
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("default_audio_artist_cover_cache_file_name", title);
        editor.apply();
    }

    public final boolean isLyricsEnabled() {
        return preferences.getBoolean("lyrics_terms_state", false);
    }

    public final void setLyricsEnabled(boolean enabled) {
        SharedPreferences sharedPrefs = preferences;
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("lyrics_terms_state", enabled);
        editor.apply();
    }

    public final boolean isFilterLowDuration() {
        // Defaults to true, so filtering stays on until it is explicitly turned off.
        return preferences.getBoolean("filter_low_duration_audio", true);
    }

    public final void setFilterLowDuration(boolean filter) {
        SharedPreferences sharedPrefs = preferences;
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("filter_low_duration_audio", filter);
        editor.apply();
    }

    public final String getArtistName() {
        String h = preferences.getString("artist_name", "no song");
        // getString can still hand back null, so this check guarantees callers always get a
        // non-null name, "no song" at worst.
        if (h == null) {
            h = "no song";
        }
        return h;

    }

    public final void setArtistName(String title) {
        SharedPreferences sharedPrefs = preferences;
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("artist_name", title);
        editor.apply();
    }

    public final String getSongName() {
        String h = preferences.getString("song_name", "no song");
        return h == null ? "no song" : h;

    }

    public final void setSongName(String title) {
        SharedPreferences sharedPrefs = preferences;
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("song_name", title);
        editor.apply();
    }


    public final int getCurrentSongDuration() {
        // 0 until a duration has been stored.
        return preferences.getInt("current_song_duration", 0);
    }

    public final void setCurrentSongDuration(int duration) {
        SharedPreferences sharedPrefs = preferences;
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("current_song_duration", duration);
        editor.apply();
    }

    public final String getFileAddress() {
        // The default is the four-letter text "null", not a null reference, so callers must
        // compare against that string.
        String h = preferences.getString("file_address", "null");
        return h == null ? "null" : h;

    }

    public final void setFileAddress(String address) {
        SharedPreferences sharedPrefs = preferences;
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("file_address", address);
        editor.apply();
    }

    public final void setThemePremium(boolean isPremium) {
        SharedPreferences sharedPrefs = preferences;
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("is_theme_premium", isPremium);
        editor.apply();
    }
}
