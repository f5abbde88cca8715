/*
 * Talks to a remote lyrics server through one shared Volley queue and turns LRC-timed lyrics into
 * timed lines. fetchLyrics posts a lookup request and, from a separate thread, an analysis request
 * whose reply is ignored. fetchSyncedLyrics posts to another endpoint and, before calling back,
 * chooses between the raw LRC text, the text with its timestamps removed, or reformatted plain
 * text. Replies reach a LyricsCallback as lyrics text with an id, or as "no404" with 404, while
 * request errors and replies without lyrics show a dialog instead. Separately, each LyricsService
 * instance collects track records in a JSON array that sendTracks posts as one form field, and
 * LrcParser builds LyricLine objects timed in milliseconds.
 */
package lyrics;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calrador.photog.future.ir.visualizer.activity.AudioSelectorActivity;

import app.videoencoder.VisualUtils;

public final class LyricsService {
    /**
     * The only LyricsApi instance; the static wrappers and the response handlers reach the API
     * through it.
     */
    public static final LyricsApi api = new LyricsApi();

    /**
     * Null until the first request; created lazily by requestQueue under the class lock, then
     * reused by every request in the process.
     */
    private static RequestQueue sharedQueue;

    /** One request queue for the whole process, so its dispatcher threads are created once. */
    private static synchronized RequestQueue requestQueue(Context context) {
        if (sharedQueue == null) {
            // The application context lets this long-lived queue avoid keeping the caller's
            // activity or service alive.
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    /** The lyrics server's address; the system property "lyrics.base" points it elsewhere (a local server in tests). */
    static String base() {
        return System.getProperty("lyrics.base", "https://lyrics-api.example/lyrics/GetLyricsFromProviders/api/");
    }

    /**
     * Returns "English.", "Farsi" or "Equal" exactly as LyricsApi.detectLanguage spells them.
     */
    public static final String detectLanguage(String text) {
        return api.detectLanguage(text);
    }

    /**
     * Nothing is returned; the lyrics arrive later through event, and a null or empty exceptions
     * list is simply not sent.
     */
    public static final void fetchLyrics(Context context, String songName, String artistName, String fileName, long duration, LyricsCallback event, ArrayList exceptions) {
        api.fetchLyricsFromServer(context, songName, artistName, fileName, duration, event, exceptions);
    }

    /**
     * Per-instance store of track records filled by addTrack; the static members of this class
     * never touch it.
     */
    private JSONArray tracks = new JSONArray();

    public static final class LrcParser {

        /**
         * One timed lyric line, with startTime and endTime in milliseconds from the start of the
         * song; endTime stays 0 until parse sets it.
         */
        public static final class LyricLine {
            public float positionX, positionY;
            public String text;
            public int startTime, endTime;
            private float progress;
            private boolean active;

            public LyricLine(int startTime, int endTime, String lineText) {
                this.startTime = startTime;
                this.endTime = endTime;
                this.text = lineText;
                // Lines start active with zero progress, and positionX and positionY are not set
                // here.
                this.active = true;
            }

            public float getProgress() {
                return progress;
            }

            public boolean isActive() {
                return active;
            }

            public void setProgress(float v) {
                progress = v;
            }

            public void setActive(boolean v) {
                active = v;
            }
        }

        /**
         * Returns null for lines without a "[mm:ss.xx]" or "[mm:ss.xxx]" tag followed by text,
         * such as blank lines or tag lines like "[ti:...]".
         */
        private LyricLine parseLine(String line) {
            String regex = "\\[(\\d{2}):(\\d{2})\\.(\\d{2,3})\\]([^\\[]+)";
            // find scans the whole line, so for "[00:01.00][00:05.00]Hi" the first tag fails
            // because "[" follows it, and the line is timed at 5000 ms.
            Matcher matcher = Pattern.compile(regex).matcher(line);
            if (!matcher.find()) return null;
            int i = Integer.parseInt(matcher.group(1));
            int j = Integer.parseInt(matcher.group(2));
            String fraction = matcher.group(3);
            int k = Integer.parseInt(fraction);
            // a two-digit fraction is in hundredths of a second
            if (fraction.length() == 2) k *= 10;
            String txt = matcher.group(4).trim();
            // For "[01:23.45]Hello": 1 minute, 23 seconds and "45" scaled to 450 give (60 + 23) *
            // 1000 + 450 = 83450 ms.
            return new LyricLine((i * 60 + j) * 1000 + k, 0, txt);
        }

        /**
         * Returns LyricLine objects in text order; lines that parseLine rejects add nothing but
         * still count as neighbours and toward the first three lines.
         */
        public ArrayList parse(String text) {
            ArrayList lyricLines = new ArrayList();
            String[] lineArray;
            // Stays empty when the text is empty or holds only empty lines, so parse then returns
            // an empty list.
            Collection colls = CollectionsKt.emptyList();

            // split into lines and drop the trailing empty ones
            List t = new Regex("\n").split(text, 0);
            if (!t.isEmpty()) {
                ListIterator it = t.listIterator(t.size());
                while (it.hasPrevious()) {
                    if (!(((CharSequence) it.previous()).length() == 0)) {
                        // After previous() returns index i, nextIndex() is i, so take(i + 1) keeps
                        // everything up to the last non-empty line; ["a", "b", "", ""] stops at 1
                        // and keeps 2 lines.
                        colls = CollectionsKt.take(t, it.nextIndex() + 1);
                        break;
                    }
                }
            }
            lineArray = (String[]) colls.toArray(new String[0]);
            int size = lineArray.length;
            for (int k = 0; k < size; k++) {
                LyricLine line = parseLine(lineArray[k]);
                if (line == null) continue;

                if (k + 1 < lineArray.length) {
                    // Only the very next raw line is checked, so if it is blank or untimed the
                    // line gets the 3000 ms default even when a later timed line exists.
                    LyricLine nextLine = parseLine(lineArray[k + 1]);
                    if (nextLine != null) {
                        // A gap over 9000 ms caps the line at 7000 ms: start 10000 with next 25000
                        // gives 17000, while next 15000 gives 15000.
                        line.endTime = (line.startTime + 9000 < nextLine.startTime) ? line.startTime + 7000 : nextLine.startTime;
                    } else {
                        line.endTime = line.startTime + 3000;
                    }
                } else line.endTime = line.startTime + 3000;

                // skip credit lines at the top of the lyrics
                if (k == 0 || k == 1 || k == 2) {
                    // Only the first three raw lines are checked, untimed ones included, and each
                    // marker must appear exactly as written, space before the colon included.
                    if (StringsKt.contains(line.text, "作词 :", false) || StringsKt.contains(line.text, "作曲 :", false) || StringsKt.contains(line.text, "编曲 :", false)) {
                        continue;
                    }
                }
                lyricLines.add(line);
            }
            return lyricLines;
        }
    }

    /**
     * Appends one record per call; each title, album and artist passes through cleanTitle, and
     * duration is stored as an int.
     */
    public void addTrack(String musicTitle, String albumName, String artistName, int duration, String fileName, String details) throws JSONException {
        JSONObject trackJSONObject = new JSONObject();
        AudioSelectorActivity.Companion companion = AudioSelectorActivity.Companion;
        trackJSONObject.put("musicTitle", companion.cleanTitle(musicTitle));
        trackJSONObject.put("albumName", companion.cleanTitle(albumName));
        trackJSONObject.put("artistName", companion.cleanTitle(artistName));
        trackJSONObject.put("duration", duration);
        // Only the last path component is kept, so "/music/a/song.mp3" becomes "song.mp3" before
        // cleanTitle.
        trackJSONObject.put("fileName", companion.cleanTitle(new File(fileName).getName()));
        trackJSONObject.put("details", details);
        VisualUtils.logDebug(companion.cleanTitle(musicTitle) + " " + companion.cleanTitle(artistName));
        tracks.put(trackJSONObject);
    }

    /**
     * Serializes the whole accumulated array, so each call includes every track added so far.
     */
    public String getTracks() {
        String jSONArray = this.tracks.toString();
        return jSONArray;
    }

    public void sendTracks(Context context, SendCallback events) {
        Response.Listener<String> success = response -> handleSendResponse(events, response);
        Response.ErrorListener error = volleyError -> handleSendError(context, volleyError);

        StringRequest sr = new StringRequest(Request.Method.POST,
                base() + "index.php", success, error) {
            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put("req", "send");
                params.put("tracks", getTracks());
                return params;
            }
        };

        requestQueue(context).add(sr);
    }

    /**
     * onSent fires only when the reply contains the success marker; any other reply is only logged.
     */
    private static void handleSendResponse(SendCallback events, String response) {
        if (StringsKt.contains(response, "result_sent_successfully", false)) {
            events.onSent();
        }
        VisualUtils.logDebug("reso " + response);
    }

    /**
     * Only a log entry and a dialog; events.onSent is not called on failure.
     */
    private static void handleSendError(Context context, VolleyError error) {
        VisualUtils.logDebug(error.getMessage());
        VisualUtils.showMessageDialog(context, error.getMessage());
    }

    public static final class LyricsApi {

        /**
         * strip is the caller's preferNoTimestamps: timed lyrics come back raw or stripped of
         * tags, and lyrics without tags always go through formatLyrics.
         */
        private static void handleSyncResponse(boolean strip, LyricsCallback event, Context context, String response) {
            VisualUtils.logDebug(response);
            // "no404" must be the whole reply; it reaches the callback as the lyrics text with id
            // 404 and is never parsed as JSON.
            if (!response.equals("no404")) {
                try {
                    JSONObject jSONObject = new JSONObject(response);
                    if (jSONObject.has("lyrics")) {
                        String string = jSONObject.getString("lyrics");
                        LyricsApi lyrics_instance = api;
                        if (lyrics_instance.hasTimestamps(string) && !strip) {
                            event.onLyrics(string, jSONObject.getInt("lyrics_id"));
                        } else if (lyrics_instance.hasTimestamps(string) && strip) {
                            event.onLyrics(lyrics_instance.stripTimestamps(string), jSONObject.getInt("lyrics_id"));
                        } else {
                            event.onLyrics(lyrics_instance.formatLyrics(string), jSONObject.getInt("lyrics_id"));
                        }

                    } else {
                        VisualUtils.showMessageDialog(context, "Lyrics not found.");
                    }
                } catch (JSONException e) {
                    VisualUtils.logDebug("aoa1 " + e.getMessage());
                    VisualUtils.logDebug("aoa1 " + response);
                    e.printStackTrace();
                }
            } else {
                event.onLyrics("no404", 404);
            }
        }

        /**
         * Shows a dialog with the Volley error message; the LyricsCallback is not called on a
         * request error.
         */
        private static void handleSyncError(Context context, VolleyError error) {
            VisualUtils.logDebug("aoa " + error);
            VisualUtils.logDebug(error.getMessage());
            VisualUtils.showMessageDialog(context, error.getMessage());

        }

        /**
         * Only queues the analysis request; its reply and any error are discarded.
         */
        private static void runAnalysisInBackground(Context context, String songName, String artistName, String fileName, long duration, ArrayList exceptions) {
            api.sendUserAnalysis(context, songName, artistName, fileName, duration, exceptions);
        }

        /**
         * Same reply handling as handleSyncResponse, but the lyrics text is passed on unchanged.
         */
        private static void handleServerResponse(LyricsCallback event, Context context, String response) {
            VisualUtils.logDebug(response);
            if (!response.equals("no404")) {
                try {
                    JSONObject jSONObject = new JSONObject(response);
                    if (jSONObject.has("lyrics")) {
                        event.onLyrics(jSONObject.getString("lyrics"), jSONObject.getInt("lyrics_id"));
                    } else {
                        VisualUtils.showMessageDialog(context, "Lyrics not found.");
                    }
                } catch (JSONException e) {
                    VisualUtils.logDebug("aoa1 " + e.getMessage());
                    VisualUtils.logDebug("aoa1 " + response);
                    e.printStackTrace();
                }
            } else {
                event.onLyrics("no404", 404);
            }
        }

        private static void handleServerError(Context context, VolleyError error) {
            VisualUtils.logDebug("aoa " + error);
            VisualUtils.logDebug(error.getMessage());
            VisualUtils.showMessageDialog(context, error.getMessage());
        }

        // Lone "(" or "[" lines, and lines followed by a lone ")" or "]", are joined to the next line.
        private String formatLyrics(String s) {
            // Splits on "\n" only with no limit, so a "\r" before each newline stays part of its
            // line.
            List split = StringsKt.split(s, new String[]{"\n"}, false, 0);
            ArrayList arrayList = new ArrayList();
            int size = split.size();
            for (int iterator = 0; iterator < size; iterator++) {
                // A lone "(" or "[" is trimmed and gets no newline, so ["(", "oh"] becomes
                // "(oh\n".
                if (!Intrinsics.areEqual(StringsKt.trim((CharSequence) split.get(iterator)).toString(), "(") && !Intrinsics.areEqual(StringsKt.trim((CharSequence) split.get(iterator)).toString(), "[")) {
                    int i2 = iterator + 1;
                    if (i2 < split.size() && (Intrinsics.areEqual(StringsKt.trim((CharSequence) split.get(i2)).toString(), ")") || Intrinsics.areEqual(StringsKt.trim((CharSequence) split.get(i2)).toString(), "]"))) {
                        // The line before a lone ")" or "]" is trimmed and loses its newline, so
                        // ["Hello", ")"] becomes "Hello)\n".
                        arrayList.add(StringsKt.trim((CharSequence) split.get(iterator)).toString());
                    } else {
                        // Every other line keeps its untrimmed text plus "\n", so the result ends
                        // with a newline.
                        arrayList.add(split.get(iterator) + "\n");
                    }
                } else {
                    arrayList.add(StringsKt.trim((CharSequence) split.get(iterator)).toString());
                }
            }
            // A limit of -1 means no truncation, so the "..." marker is never inserted.
            return CollectionsKt.joinToString(arrayList, "", "", "", -1, "...", null);
        }

        /**
         * No-op listener so the analysis request's reply is dropped.
         */
        private static void ignoreResponse(String str) {
        }

        private static void ignoreError(VolleyError volleyError) {
        }


        /**
         * Counts ASCII letters against characters in the U+0600 to U+06FF block; two ASCII letters
         * and three characters from that block give "Farsi", and empty input gives "Equal".
         */
        public final String detectLanguage(String input) {
            int englishCount = 0;
            int arabicFarsiCount = 0;
            Pattern englishPattern = Pattern.compile("[a-zA-Z]");
            Pattern arabicFarsiPattern = Pattern.compile("[\\u0600-\\u06FF]");
            Matcher englishMatcher = englishPattern.matcher(input);
            Matcher arabicFarsiMatcher = arabicFarsiPattern.matcher(input);
            while (englishMatcher.find()) englishCount++;
            while (arabicFarsiMatcher.find()) arabicFarsiCount++;
            return englishCount > arabicFarsiCount ? "English." : arabicFarsiCount > englishCount ? "Farsi" : "Equal";
        }

        /**
         * Posts to VisualizerLyricSync.php and hands the reply to handleSyncResponse on Volley's
         * response listener.
         */
        public final void fetchSyncedLyrics(Context context, String songName, String artistName, String fileName, long duration, LyricsCallback event, ArrayList exceptions, boolean preferNoTimestamps) {
            VisualUtils.logDebug(songName + " " + artistName);
            Response.Listener<String> success = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    handleSyncResponse(preferNoTimestamps, event, context, response);
                }
            };

            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    handleSyncError(context, error);
                }
            };

            Request stringRequest = new StringRequest(Request.Method.POST, base() + "VisualizerLyricSync.php", success, error) {
                @Override
                protected Map getParams() {
                    Map params = new HashMap();
                    params.put("song_name", songName);
                    params.put("artist_name", artistName);
                    params.put("file_name", fileName);
                    // Always sent as the string "false".
                    params.put("justSync", "false");
                    params.put("duration", String.valueOf(duration));
                    // The list is sent as a JSON array string; a null or empty list leaves the
                    // field out.
                    if (exceptions != null && exceptions.size() > 0)
                        params.put("exceptions", new JSONArray(exceptions).toString());
                    VisualUtils.logDebug(songName + " " + artistName + " " + duration + " " + fileName);
                    return params;
                }
            };

            // 15 s timeout with zero retries, so one slow reply goes straight to the error
            // listener.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
            requestQueue(context).add(stringRequest);
        }

        /**
         * The lookup request and the analysis request go out independently, so their order of
         * arrival at the server is not fixed.
         */
        public final void fetchLyricsFromServer(Context context, String songName, String artistName, String fileName, long duration, LyricsCallback event, ArrayList exceptions) {
            // The thread only enqueues a request; requestQueue is synchronized, so it and the
            // caller share one queue.
            new Thread(() -> {
                runAnalysisInBackground(context, songName, artistName, fileName, duration, exceptions);
            }).start();

            Response.Listener<String> success = response -> handleServerResponse(event, context, response);
            Response.ErrorListener error = errorResponse -> handleServerError(context, errorResponse);

            Request stringRequest = new StringRequest(Request.Method.POST, base() + "GetLyricsFromServer.php", success, error) {
                @Override
                protected Map getParams() {
                    Map params = new HashMap();
                    params.put("song_name", songName);
                    params.put("artist_name", artistName);
                    params.put("file_name", fileName);
                    params.put("duration", String.valueOf(duration));
                    if (exceptions != null && exceptions.size() > 0)
                        params.put("exceptions", new JSONArray(exceptions).toString());
                    VisualUtils.logDebug(songName + " " + artistName + " " + duration + " " + fileName);
                    return params;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
            requestQueue(context).add(stringRequest);
        }

        // LRC timestamps such as [01:23.45]
        public final boolean hasTimestamps(String text) {
            // Accepts one to three fraction digits, while LrcParser.parseLine needs two or three,
            // so "[01:23.4]" counts here but is skipped by parse.
            return new Regex("\\[\\d{2}:\\d{2}\\.\\d{1,3}]").containsMatchIn(text);
        }

        public final String stripTimestamps(String text) {
            // Removes only the tags; the text and any spaces after each tag stay.
            return new Regex("\\[\\d{2}:\\d{2}\\.\\d{1,3}]").replace(text, "");
        }

        /**
         * Posts the same song fields as the lookup to UserAnalysis.php, with listeners that
         * discard both reply and error.
         */
        public final void sendUserAnalysis(Context context, String songName, String artistName, String fileName, long duration, ArrayList exceptions) {
            Response.Listener<String> success = response -> ignoreResponse(response);
            Response.ErrorListener error = errorResponse -> ignoreError(errorResponse);

            Request stringRequest = new StringRequest(Request.Method.POST, base() + "UserAnalysis.php", success, error) {
                @Override
                protected Map getParams() {
                    Map params = new HashMap();
                    params.put("song_name", songName);
                    params.put("artist_name", artistName);
                    params.put("file_name", fileName);
                    params.put("duration", String.valueOf(duration));
                    if (exceptions != null && exceptions.size() > 0)
                        params.put("exceptions", new JSONArray(exceptions).toString());
                    return params;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
            requestQueue(context).add(stringRequest);
        }

        /**
         * Private so that the static api field holds the only instance.
         */
        private LyricsApi() {
        }
    }

    /**
     * Called only when the send reply contains "result_sent_successfully".
     */
    public interface SendCallback {
        void onSent();
    }

    /**
     * lyricsId is the server's lyrics_id, or 404 when the lyrics text is the "no404" marker.
     */
    public interface LyricsCallback {
        void onLyrics(String lyrics, int lyricsId);
    }
}
