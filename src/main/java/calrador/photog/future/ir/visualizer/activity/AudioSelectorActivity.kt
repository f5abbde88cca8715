/*
 * Lets the user pick an audio track, preview it, and hand it to the next step. onCreate reads two
 * mode flags from the intent. It then loads songs from a MediaStore query, or from an AudioScanner
 * storage scan once a rescan has been requested, and gives the list to MusicAdapter through
 * SongsCallback. The adapter's select action plays a preview through one shared MediaPlayer. Its
 * play action caches cover art on an IO coroutine, then opens AudioCutter, returns the track as a
 * result, or opens VisualizerThemeSelector. The sort, filter and refresh handlers share the songs
 * list, so the first load must finish before they run.
 */
package calrador.photog.future.ir.visualizer.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.database.Cursor
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.MusicAdapter
import app.audio.AppPrefs
import app.audio.AudioScanner
import app.audio.CacheManager
import app.audio.CoverCache
import app.audio.DialogUtils
import app.videoencoder.VisualUtils

import entity.MusicEntity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import lyrics.LyricsService

import app.model.MusicFile

import org.json.JSONException

import java.io.File
import java.util.ArrayList
import java.util.Locale
import java.util.regex.Pattern

import calrador.photog.future.ir.visualizer.G
import calrador.photog.future.ir.visualizer.R
import calrador.photog.future.ir.visualizer.data.database.data.DbClass

/**
 * Holds the loaded list, the current sort mode and the preview player; most state lives in these
 * fields and is shared between the UI listeners and the load callbacks.
 */
class AudioSelectorActivity : AppCompatActivity() {

    /**
     * Set after a submitted search so that the next back press clears the query instead of leaving
     * the screen.
     */
    var searchActive = false
    lateinit var recyclerView: RecyclerView
    /**
     * The last requested sort; the sort menu compares against it to decide whether to flip the
     * direction.
     */
    private var sortMode: Int = SORT_DATE_DESC
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Lets playPreview recognize a second tap on the track that is already playing.
     */
    private var previewAddress: String? = null
    /**
     * Once true, every later loadSongs call scans storage instead of querying MediaStore; nothing
     * shown here sets it back to false.
     */
    var scanRequested = false
    private lateinit var musicAdapter: MusicAdapter
    /**
     * Null until the first load callback fires; sortBy reorders this same list in place.
     */
    var songs: ArrayList<MusicFile>? = null
    private var hasStoragePermission = false
    /**
     * Assigned only by the refresh button just before requestStoragePermission, which, like
     * onActivityResult, reports the outcome through it.
     */
    private lateinit var permissionCallback: PermissionCallback
    /**
     * If both mode flags are set, the cutter wins because the play handler checks it first.
     */
    var isAudioCutterMode = false
    var isLyricSyncMode = false

    private lateinit var musicStore: LyricsService
    /**
     * Replaced after each non-empty MediaStore load and stopped in onDestroy.
     */
    private var coverLoadTask: CoverCache? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_selector)
        musicStore = LyricsService()
        //******************************************************************************************** get data from intent
        if (intent.extras != null) {
            // A missing key reads as false, so a plain launch goes to the visualizer flow.
            if (intent.extras!!.getBoolean("isSelectorForAudioCutter")) {
                isAudioCutterMode = true
            }
            if (intent.extras!!.getBoolean("isSelectedForLyricSync")) {
                isLyricSyncMode = true
            }
        }
        // Below API 30 storage is treated as granted; on 30 and above only all-files access
        // counts.
        hasStoragePermission = if (Build.VERSION.SDK_INT >= 30) Environment.isExternalStorageManager() else true
        //******************************************************************************************** intro
        val myPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // The intro opens on top of this screen while the key defaults to true; nothing here
        // writes the key.
        if (myPreferences.getBoolean("isFirst_browser_intro", true)) {
            val intent12 = Intent(this, wizard::class.java)
            intent12.putExtra("wizard_type", "music_browser_intro")
            startActivity(intent12)
        }
        searchActive = false
        recyclerView = findViewById<RecyclerView>(R.id.rv_songs_list)!!
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // scanRequested is still false, so this is the MediaStore path, whose callback runs before
        // loadSongs returns. That means musicAdapter is set before the listeners below can call
        // refreshAdapter.
        loadSongs(SORT_DATE_DESC) { loadedSongs ->
            songs = loadedSongs
            musicAdapter = MusicAdapter(
                    loadedSongs, this, object : MusicAdapter.OnItemActionListener {
                override fun onSelect(address: String) {
                    playPreview(address)
                }

                override fun onPlay(address: String, title: String, artist: String) {
                    // A path that no longer exists on disk shows an error dialog instead of
                    // continuing.
                    if (File(address).exists()) {
                        val progDialog = ProgressDialog(this@AudioSelectorActivity)
                        progDialog.setTitle("در حال آماده سازی")
                        progDialog.show()
                        // clearCache runs before cacheCoverArt, so the cover written for this
                        // track comes after the clear. The file work stays off the main thread,
                        // and the navigation returns to Main.
                        CoroutineScope(Dispatchers.IO).launch {
                            val activity: AudioSelectorActivity = this@AudioSelectorActivity
                            CacheManager.clearCache(activity)
                            cacheCoverArt(address)
                            withContext(Dispatchers.Main) {
                                progDialog.dismiss()
                                // Artist and title are stored before the next screen starts, so it
                                // can read them from AppPrefs as well as from the extras.
                                AppPrefs.instance.artistName = artist
                                AppPrefs.instance.songName = title
                                when {
                                    isAudioCutterMode -> {
                                        val intent = Intent(activity, AudioCutter::class.java)
                                        intent.putExtra("addressmu", address)
                                        intent.putExtra("titlemu", title)
                                        intent.putExtra("artistmu", artist)
                                        activity.startActivity(intent)
                                    }
                                    isLyricSyncMode -> {
                                        val intent = Intent()
                                        intent.putExtra("addressmu", address)
                                        intent.putExtra("titlemu", title)
                                        intent.putExtra("artistmu", artist)
                                        // In lyric sync mode the track goes back to the caller as
                                        // the result and this screen closes.
                                        activity.setResult(Activity.RESULT_OK, intent)
                                        activity.finish()
                                    }
                                    else -> {
                                        val intent = Intent(activity, VisualizerThemeSelector::class.java)
                                        intent.putExtra("addressmu", address)
                                        intent.putExtra("titlemu", title)
                                        intent.putExtra("artistmu", artist)
                                        activity.startActivity(intent)
                                    }
                                }
                            }
                        }

                    } else {
                        DialogUtils.showInfo(
                            this@AudioSelectorActivity,
                            "به نظر می رسد این اهنگ وجود ندارد", "خطا"
                        )
                    }
                }
            }
            )
            recyclerView.adapter = musicAdapter
        }
        // Menu items are added by title and told apart by object identity in the when below.
        findViewById<View>(R.id.btn_sort)!!.setOnClickListener { v: View ->
            val popup =
                PopupMenu(this, v)
            val nameSort: MenuItem = popup.menu.add("بر اساس نام")
            val dateSort: MenuItem = popup.menu.add("بر اساس تاریخ")
            val durationSort: MenuItem = popup.menu.add("بر اساس زمان")
            popup.setOnMenuItemClickListener { mi: MenuItem ->
                when (mi) {
                    nameSort -> {
                        // Picking the same criterion while it is descending switches to ascending;
                        // any other current mode gives descending. For example, sortMode 2 becomes
                        // 3, 3 becomes 2, and 0 becomes 2.
                        if (sortMode == SORT_TITLE_DESC) {
                            sortBy(SORT_TITLE_ASC)
                        } else {
                            sortBy(SORT_TITLE_DESC)
                        }
                        refreshAdapter(songs)
                    }
                    dateSort -> {
                        if (sortMode == SORT_DATE_DESC) {
                            sortBy(SORT_DATE_ASC)
                        } else {
                            sortBy(SORT_DATE_DESC)
                        }
                        refreshAdapter(songs)
                    }
                    durationSort -> {
                        if (sortMode == SORT_DURATION_DESC) {
                            sortBy(SORT_DURATION_ASC)
                        } else {
                            sortBy(SORT_DURATION_DESC)
                        }
                        refreshAdapter(songs)
                    }
                }
                false
            }
            popup.show()
        }
        // Usage hint, shown on every launch
        AlertDialog.Builder(this)
                .setMessage("موزیک دلخواه خود را برای ساخت ویژوالایزر انتخاب کنید")
                .show()


        val searchView: SearchView = findViewById<SearchView>(R.id.SearchMusic)!!
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Typing does nothing; the list only filters when a query is submitted.
            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                (recyclerView.adapter as MusicAdapter).setSearchQuery(query)
                searchActive = true

                return false
            }
        })
        // The checkbox mirrors the AppPrefs flag; each click flips the flag and redraws the list.
        findViewById<ImageButton>(R.id.select_filter)!!.setOnClickListener {
            val view = it
            val popup = PopupMenu(this, view)
            popup.inflate(R.menu.control_outsmusic_filter_menu)
            popup.show()
            val flt = popup.menu.findItem(R.id.chbox_filter)
            flt.isChecked = AppPrefs.instance.isFilterLowDuration
            flt.setOnMenuItemClickListener { item ->
                AppPrefs.instance.isFilterLowDuration = !AppPrefs.instance.isFilterLowDuration
                item.isChecked = AppPrefs.instance.isFilterLowDuration
                refreshAdapter(songs)
                true
            }
            // The filter is reapplied as soon as the menu opens, before any item is clicked.
            refreshAdapter(songs)
        }
        findViewById<View>(R.id.btn_refresh)!!.setOnClickListener {
            // With permission, a full rescan starts. Without it, the user is asked first, and both
            // answers still start the scan.
            if (hasStoragePermission) {
                scanRequested = true
                // loadSongs records SORT_TITLE_ASC as sortMode, but the scan branch keeps the
                // order that AudioScanner reports.
                loadSongs(SORT_TITLE_ASC) { loadedSong ->
                    songs = loadedSong
                    refreshAdapter(songs)
                }
            } else {
                val activity = this
                permissionCallback = object : PermissionCallback {
                    override fun onPermissionDenied() {
                        VisualUtils.showMessageDialog(
                            activity,
                            "شما به نرم افزار دسترسی کامل را ندادید و ممکن است نرم افزار عملکرد درستی در هنگام جستوجو نداشته باشد جستوجو اغاز شد ")
                        scanRequested = true
                        loadSongs(SORT_TITLE_ASC) { loadedSong ->
                            songs = loadedSong
                            refreshAdapter(songs)
                        }
                    }

                    override fun onPermissionGranted() {
                        scanRequested = true
                        loadSongs(SORT_TITLE_ASC) { loadedSong ->
                            songs = loadedSong
                            refreshAdapter(songs)
                        }
                    }
                }
                requestStoragePermission()
            }
        }
    }

    override fun onDestroy() {
        // Tells the cover loader to stop once the screen is being destroyed.
        coverLoadTask?.setStopped(true)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // With no preview started, mediaPlayer!! throws, and the empty catch absorbs that as well
        // as any stop or release error.
        try {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        } catch (ignore: Exception) {
        }
    }


    override fun onResume() {
        VisualUtils.logDebug(" onResume ")
        super.onResume()
    }

    /**
     * When the flag is on, keeps only tracks longer than 15000 ms. A track of exactly 15000 ms is
     * dropped here, although readCursor keeps it because it only drops values below 15000.
     */
    private fun filterShortTracks(songs: List<MusicFile>?): List<MusicFile>? {
        val minDuration = 15000
        return if (AppPrefs.instance.isFilterLowDuration) {
            (songs?.filter { it.duration > minDuration }) as List<MusicFile>?
        } else {
            songs
        }
    }

    /**
     * Reads the row at the cursor's current position. The projection must include every column
     * used here. Only title and artist go through cleanTitle; the other text fields are stored
     * raw.
     */
    fun cursorToMusicItem(cur: Cursor): MusicFile {
        val title: String = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.TITLE))
        val title1 = cleanTitle(title)
        val musicAddress = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA))
        val artist: String = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST))
        val artist1 = cleanTitle(artist)
        val displayName = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME))
        val album = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM))
        val composer = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.COMPOSER))
        val musicItem = MusicFile(title1, musicAddress, artist1, displayName, album, composer)
        musicItem.duration = cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media.DURATION))
        musicItem.added_time = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED))
        return musicItem
    }

    /**
     * Records mode as sortMode, then takes one of two paths. The scan path is asynchronous, and
     * the callback runs on the UI thread after onScanFinished. The MediaStore path runs on the
     * calling thread, and the callback fires before the method returns.
     */
    fun loadSongs(mode: Int, callback: SongsCallback) {
        sortMode = mode
        if (scanRequested) {
            val progress = ProgressDialog(this)
            val scanner = AudioScanner(this)
            val scanningLabel = "در حال جستجوی موزیک های حافظه داخلی"
            // The thread starts before the dialog is set up. Its runOnUiThread updates queue
            // behind this method on the main thread, so they always land after show().
            Thread { scanner.scanStorage(object : AudioScanner.ScanListener {
                override fun onFileFound(audio: MusicFile) {
                    runOnUiThread { progress.setMessage("""
    $scanningLabel
    ${audio.musicAddress}
    """.trimIndent()) }
                }

                override fun onScanFinished(result: ArrayList<MusicFile>) {
                    runOnUiThread {
                        progress.dismiss()
                        callback.onSongsLoaded(result)
                    } }
            }) }.start()
            progress.setTitle("لطفا صبر کنید")
            progress.setMessage(scanningLabel)
            progress.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel)
            ) { _, _ -> scanner.cancel(); progress.dismiss() }
            progress.setCancelable(false)
            progress.show()
        } else {
            // Only rows whose IS_MUSIC is non-zero are returned, in an order chosen by mode. Date
            // sorting here uses DATE_MODIFIED, while sortBy compares added_time, which comes from
            // DATE_ADDED.
            val cur = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf(
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.COMPOSER,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATE_ADDED,
                    MediaStore.Audio.Media.DATE_MODIFIED
                ),
                MediaStore.Audio.Media.IS_MUSIC + "!= 0", null, when(mode){
                    SORT_DATE_DESC -> MediaStore.Audio.Media.DATE_MODIFIED + " DESC"
                    // The literal 1 is the value of SORT_DATE_ASC.
                    1-> MediaStore.Audio.Media.DATE_MODIFIED + " ASC"
                    SORT_TITLE_DESC -> MediaStore.Audio.Media.TITLE + " DESC"
                    SORT_TITLE_ASC -> MediaStore.Audio.Media.TITLE + " ASC"
                    SORT_ARTIST_DESC -> MediaStore.Audio.Media.ARTIST + " DESC"
                    SORT_ARTIST_ASC -> MediaStore.Audio.Media.ARTIST + " ASC"
                    SORT_DURATION_DESC -> MediaStore.Audio.Media.DURATION + " DESC"
                    SORT_DURATION_ASC -> MediaStore.Audio.Media.DURATION + " ASC"
                    else -> MediaStore.Audio.Media.DATE_MODIFIED + " DESC"
                }
            )
            val tempSongs: ArrayList<MusicFile> = ArrayList()
            // A fresh service is created before readCursor, so sendTracks only sees tracks queued
            // by addTrack during this load.
            musicStore = LyricsService()
            if (cur != null) {
                val count = cur.count
                VisualUtils.logDebug(" count " + count)
                if (count > 0) {
                    readCursor(cur, tempSongs)
                    musicStore.sendTracks(this, object : LyricsService.SendCallback {
                        override fun onSent() {
                            // Once sending succeeds, every stored track is marked sent, which is
                            // what saveTrackToDb checks through status.
                            DbClass.getInstance(applicationContext).musicDao().markAllSent()
                        }
                    })
                    coverLoadTask = CoverCache(tempSongs, this)
                }
            }
            // Rows are already copied into tempSongs, so the cursor can close before the callback.
            cur!!.close()
            callback.onSongsLoaded(tempSongs)

        }
    }

    /**
     * Reads from the cursor's current position to the end. It skips paths containing "visu" and,
     * when the filter is on, durations under 15000 ms. Each kept track is also passed to
     * cacheTrackMetadata.
     */
    fun readCursor(cur: Cursor, mu: ArrayList<MusicFile>) {
        while (cur.moveToNext()) {
            val address: String = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA))
            if (address.contains("visu"))continue
            val musicItem = cursorToMusicItem(cur)
            if (AppPrefs.instance.isFilterLowDuration) {
                if (musicItem.duration < 15000) {
                    continue
                }
            }
            mu.add(musicItem)
            cacheTrackMetadata(musicItem)
        }
    }

    /**
     * Does nothing unless lyrics are enabled. A JSONException is rethrown unchecked, which ends
     * the readCursor loop.
     */
    private fun cacheTrackMetadata(f: MusicFile) {
        if (!AppPrefs.instance.isLyricsEnabled) return
        try {
            saveTrackToDb(f)
        } catch (e: JSONException) {
            throw RuntimeException(e)
        }
    }

    @Throws(JSONException::class)
    private fun saveTrackToDb(f: MusicFile) {
        val dao = DbClass.getInstance(applicationContext).musicDao()
        if (dao.countTrack(f.musicName, f.musicArtist, f.duration) == 0) {
            DbClass.getInstance(applicationContext).musicDao().insert(
                MusicEntity(
                    0,
                    f.musicName,
                    f.musicArtist,
                    f.duration,
                    0
                )
            )
            musicStore.addTrack(
                f.musicName, f.album, f.musicArtist, f.duration, f.musicAddress
                , f.composer
            )
        } else {
            val q = DbClass.getInstance(applicationContext).musicDao()
                .getTrack(f.musicName, f.musicArtist, f.duration)
            if (q.status == 0) {
                musicStore.addTrack(
                    f.musicName, f.album, f.musicArtist, f.duration, f.musicAddress,
                    f.composer
                )
            }
        }
    }

    /**
     * Tapping the track that is playing pauses it. Tapping it again while paused fails the first
     * check, so a new player is built and playback restarts from the beginning. Any other track
     * replaces the current player.
     */
    fun playPreview(address: String) {
        // Same file already playing: pause it
        if (address == previewAddress && mediaPlayer != null && mediaPlayer!!.isPlaying) {
            mediaPlayer!!.pause()
            return
        }
        // Stop the previous player if it is playing, and release it in any state
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        try {
            mediaPlayer = VisualUtils.createMediaPlayer(address)
            previewAddress = address
            // Playback starts from the prepared listener rather than right after the player is
            // created.
            mediaPlayer?.setOnPreparedListener { mp: MediaPlayer? -> mediaPlayer?.start() }
        } catch (e: Exception) {
            // Any error while building the player shows a toast with the exception message and
            // leaves mediaPlayer null.
            Toast.makeText(
                this,
                "موسیقی مشکل دارد \n" + e.message,
                Toast.LENGTH_LONG
            ).show()
            e.printStackTrace()
        }
    }

    /**
     * Runs on the IO coroutine started by onPlay. Embedded art is decoded and saved, and its name
     * is stored as both the default and the current cover. No art, or any exception, sets both
     * names to null. The retriever is released in every case.
     */
    fun cacheCoverArt(musicFileAddress: String) {
        val mmr = MediaMetadataRetriever()
        try {
            mmr.setDataSource(musicFileAddress)
            val artByteArray = mmr.embeddedPicture
            if (artByteArray != null) {
                val bitmap = BitmapFactory.decodeByteArray(artByteArray, 0, artByteArray.size)
                val cachedName = CacheManager.saveTempBitmap(
                    G.getInstance(), bitmap
                )
                AppPrefs.instance.defaultArtistCoverName = cachedName
                AppPrefs.instance.currentArtistCoverName = cachedName
                VisualUtils.logDebug("bitmap cached successfully " + AppPrefs.instance.currentArtistCoverName)
            } else {
                AppPrefs.instance.defaultArtistCoverName = null
                AppPrefs.instance.currentArtistCoverName = null
            }
        } catch (e: Exception) {
            // On failure a log line is written and both cover names are cleared.
            VisualUtils.logDebug("error in caching audio details " + e.message)
            AppPrefs.instance.defaultArtistCoverName = null
            AppPrefs.instance.currentArtistCoverName = null
        } finally {
            mmr.release()
        }
    }

    /**
     * With the filter off, the same songs list object goes to the adapter; with it on, a new
     * filtered list does.
     */
    fun refreshAdapter(list: ArrayList<MusicFile>?) {
        musicAdapter.setItems(filterShortTracks(list!!) as ArrayList<MusicFile>)
    }

    /**
     * Declared as a fun interface so that callers can pass a lambda.
     */
    fun interface SongsCallback {
        fun onSongsLoaded(songs: ArrayList<MusicFile>)
    }

    /**
     * Sorts songs in place and leaves the adapter alone, so callers follow it with refreshAdapter.
     * Title comparisons ignore case. For durations 3000 and 5000 the ascending comparator returns
     * -2000, so 3000 comes first. The artist modes fall to the else branch, which puts the newest
     * added first.
     */
    private fun sortBy(mode: Int) {
        sortMode = mode
        songs?.let {
            it.sortWith {
                o1: MusicFile, o2: MusicFile ->
                when (mode ) {
                    SORT_DATE_ASC -> o1.added_time.compareTo(o2.added_time)
                    SORT_DATE_DESC -> o2.added_time.compareTo (o1.added_time)
                    SORT_TITLE_ASC -> o1.musicName.compareTo(o2.musicName, true)
                    SORT_TITLE_DESC -> o2.musicName.compareTo(o1.musicName, true)
                    SORT_DURATION_ASC -> o1.duration - o2.duration
                    SORT_DURATION_DESC -> o2.duration - o1.duration
                    else -> (o2.added_time - o1.added_time).toInt()
                }
            }
        }
    }
    /**
     * Lets the refresh button continue the scan whether the user grants or refuses access.
     */
    interface PermissionCallback {
        fun onPermissionGranted()
        fun onPermissionDenied()
    }

    /**
     * On API 30 and above without access, a dialog asks the user first. Yes opens the all-files
     * settings screen with request code 8080, and No calls onPermissionDenied directly. In the
     * granted and pre-30 branches only the flag is set, and no callback is called.
     */
    private fun requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= 30) {
            if (!Environment.isExternalStorageManager()) {
                AlertDialog.Builder(this)
                        .setMessage("برای اینکه خطاهای نرم افزار کمتر شود پیشنهاد می شود دسترسی کامل به نرم افزار داده شود ایا دسترسی کامل می دهید ؟")
                        .setTitle("توجه ")
                        .setPositiveButton("بله") { _, _ ->
                            val intent = Intent()
                            intent.action = Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
                            val uri = Uri.fromParts("package", packageName, null)
                            intent.data = uri
                            startActivityForResult(intent, 8080)
                        }
                        .setNegativeButton("خیر") { _, _ ->
                            hasStoragePermission = false
                            permissionCallback.onPermissionDenied()
                        }
                        .show()
            } else {
                hasStoragePermission = true
            }
        } else {
            hasStoragePermission = true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // resultCode is ignored; the grant is read back from Environment after the settings screen
        // returns.
        if (requestCode == 8080) {
            if (Build.VERSION.SDK_INT >= 30) {
                if (Environment.isExternalStorageManager()) {
                    permissionCallback.onPermissionGranted()
                } else {
                    permissionCallback.onPermissionDenied()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * While a search is active, the first back press clears the query and the second leaves the
     * screen.
     */
    override fun onBackPressed() {
        if (searchActive) {
            (recyclerView.adapter as MusicAdapter).setSearchQuery("")
            searchActive = false
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Returns every non-overlapping match in order; for example, text "a(b)c(d)" with regex
         * "\\(.\\)" gives ["(b)", "(d)"].
         */
        fun findAllMatches(text: String, regex: String): List<String> {
            val matches: MutableList<String> = ArrayList()
            val matcher = Pattern.compile(regex).matcher(text)
            while (matcher.find()) {
                matches.add(matcher.group())
            }
            return matches
        }

        /**
         * All the patterns are greedy. "[...]" removes from the first [ to the last ], and "(...)"
         * spans from the first ( to the last ). The parenthesized part is removed if it contains a
         * domain ending or an underscore, or otherwise unless it contains "ft" in any case.
         * Everything from the first | or ~ onward is dropped, and the result is not trimmed. For
         * example, "Song [Live] (ft. X) | a" becomes "Song  (ft. X) ".
         */
        fun cleanTitle(textInput: String): String {
            var title = Regex("(\\[.*])").replace(textInput, "")
            if (findAllMatches(title, "(\\(.*\\))").isNotEmpty()) {

                var v = findAllMatches(title, "(\\(.*\\))")[0]
                v = v.lowercase(Locale.getDefault())
                if (v.contains(".com")
                    || v.contains(".ir")
                    || v.contains(".org")
                    || v.contains(".net")
                    || v.contains("_")
                ) {
                    title = Regex("(\\(.*\\))").replace(title, "")
                } else {
                    if (!v.contains("ft")) {
                        title = Regex("(\\(.*\\))").replace(title, "")
                    }
                }
            }
            title = Regex("(\\|.*)").replace(title, "")
            title = Regex("(~.*)").replace(title, "")
            return title
        }

        /**
         * Sort mode values shared by loadSongs, sortBy and the sort menu. The two artist modes are
         * private and are only used by the MediaStore query.
         */
        @JvmField
        var SORT_DATE_DESC = 0
        @JvmField
        var SORT_DATE_ASC = 1
        @JvmField
        var SORT_TITLE_DESC = 2
        @JvmField
        var SORT_TITLE_ASC = 3
        private var SORT_ARTIST_DESC = 4
        private var SORT_ARTIST_ASC = 5
        @JvmField
        var SORT_DURATION_DESC = 6
        @JvmField
        var SORT_DURATION_ASC = 7
    }
}
