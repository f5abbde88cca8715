/*
 * Lets the user stamp each lyric line with a playback time while a song plays, then save the timed
 * lines. onViewCreated loads the lines from fragment arguments or from a temp LRC file, builds the
 * list adapter, creates a MediaPlayer in setupPlayer and schedules a 200 ms timer that keeps the
 * seek bar and highlighted line in step. nextLyric stamps lines in order through currentIndex, and
 * the adapter callbacks seek to, nudge or clear single stamps. lyricLines is shared by the
 * adapter, the timer and the save paths, and a time of -1 marks an unstamped line. onPause writes
 * a temp copy, and onDestroyView stops the timer and releases the player.
 */
package app.lyric

import android.graphics.Bitmap
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.LyricSelectorAdapter
import app.audio.AppPrefs
import app.lyrics.LrcWriter
import app.lyrics.LyricParser
import app.metadata.LrcMetadata
import app.model.LyricLine
import app.ui.binding.LyricPlayerBinding
import app.videoencoder.FileStore
import app.videoencoder.VisualUtils
import java.io.File
import java.util.Timer
import java.util.TimerTask

import calrador.photog.future.ir.visualizer.R

class LyricPlayerFragment : Fragment(R.layout.lyric_player) {


    /**
     * Path of the audio file, read from AppPrefs and replaced by the musicFileAddress tag when
     * resuming from the temp file.
     */
    private var musicFileAddress: String? = null
    private var songTitle: String? = null
    private var timer: Timer? = null
    private var _binding: LyricPlayerBinding? = null
    private var mediaPlayer: MediaPlayer? = null
    private var lyricFileRepo: LrcWriter? = null
    private var currentLyric: LyricLine? = null
    /**
     * Same list object the adapter is built on, so stamp edits here show once updateItem is
     * called.
     */
    private var lyricLines = ArrayList<LyricLine>()
    /**
     * Index of the last stamped line; it starts at -1 so the first nextLyric press pre-increments
     * to 0.
     */
    private var currentIndex = -1
    private var playing = false

    private val viewBinding get() = _binding!!

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding = LyricPlayerBinding.bind(view)

        musicFileAddress = AppPrefs.instance.getFileAddress()
        songTitle = AppPrefs.instance.getSongName()
        timer = Timer()
        lyricFileRepo = LrcWriter(requireContext(), LrcMetadata("", ""))

        lateinit var lyricText: List<LyricLine>

        // "newLyric" builds unstamped lines from plain text in the arguments, while "tempLyric"
        // restores parsed LRC lines with their stamps.
        if (arguments?.getString("loadState") == "newLyric") {
            // Coming back from the saved screen keeps the lines and their stamps.
            if (lyricLines.isEmpty()) arguments?.getStringArrayList("lyricLines")?.forEach {
                lyricLines.add(LyricLine(it, -1))
            }
            setCurrentLyric(lyricLines[0])

        } else if (arguments?.getString("loadState") == "tempLyric") {
            val tempLyrics = FileStore.companion.readText(
                (File(LyricParser.INSTANCE.getLrcDir(requireContext(), "TempLrc"), "temp.lrc"))
            )
            musicFileAddress=LyricParser.INSTANCE.findTagValue("musicFileAddress", tempLyrics)
            lyricText = LyricParser.INSTANCE.parseLyrics(tempLyrics)
            lyricLines = lyricText as ArrayList<LyricLine>
            setCurrentLyric(lyricLines[0])
        }
        setupLyricList(lyricLines)

        viewBinding.saveButton.setOnClickListener { onSaveClick(it) }
        viewBinding.forwardButton.setOnClickListener { seekForward(it) }
        viewBinding.rewindButton.setOnClickListener { seekBack(it) }
        viewBinding.nextLineButton.setOnClickListener { nextLyric(it) }

        viewBinding.playButton.setOnClickListener { togglePlayback(it) }
        // TimerTask runs off the main thread, so each view update is posted to the UI thread; the
        // player is checked again there because onDestroyView may null it in between.
        val timerTask: TimerTask = object : TimerTask() {
            override fun run() {
                if (mediaPlayer != null) {
                    requireActivity().runOnUiThread {
                        if (mediaPlayer == null) return@runOnUiThread
                        // Maps the position onto the 0..1000 bar: with a 200000 ms duration, 50000
                        // ms gives 50000 × (1000 / 200000) = 250.
                        viewBinding.seekBar.progress = ((mediaPlayer!!.currentPosition.toFloat()) * (viewBinding.seekBar.max.toFloat() / mediaPlayer!!.duration)).toInt()
                        viewBinding.nextLyricText.text = getCurrentLyric()?.text
                        if (mediaPlayer!!.isPlaying) {
                            refreshLyric()
                        }
                    }
                }
            }
        }
        // First tick fires at once, then every 200 ms until onDestroyView cancels the timer.
        timer!!.schedule(timerTask, 0, 200)
        viewBinding.seekBar.max = 1000
        viewBinding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser && mediaPlayer != null) {
                    // Reverse mapping with integer division: 200000 / 1000 = 200 ms per step, so
                    // progress 250 seeks to 50000.
                    mediaPlayer!!.seekTo(progress * (mediaPlayer!!.duration / viewBinding.seekBar.max))
                    // Only while paused; during playback the timer tick already refreshes the
                    // lyric.
                    if (!mediaPlayer!!.isPlaying) {
                        // Toggled twice so the play state ends unchanged while the view catches up
                        setPlaying(!playing)
                        setPlaying(!playing)
                        refreshLyric()
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        setupPlayer()

    }


    /**
     * Jumps 2000 ms ahead; seekBack mirrors it by 2000 ms backward.
     */
    private fun seekForward(view: android.view.View) {
        mediaPlayer?.seekTo(mediaPlayer!!.currentPosition + 2000)
    }

    private fun seekBack(view: android.view.View) {
        mediaPlayer?.seekTo(mediaPlayer!!.currentPosition - 2000)
    }

    /**
     * While playing, each press stamps the next line with the current position; nothing happens
     * while paused, and a snackbar appears once the index passes the last line.
     */
    private fun nextLyric(view: android.view.View) {
        mediaPlayer?.let {
            if (it.isPlaying) {
                if (++currentIndex < lyricLines.size) {
                    currentLyric = lyricLines[currentIndex]
                    // Stamped 50 ms before the press, so a press at 12000 ms stores 11950.
                    currentLyric?.time = mediaPlayer!!.currentPosition - 50
                    (viewBinding.lyricList.adapter as LyricSelectorAdapter).updateItem(currentIndex)
                    if (lyricLines.size > currentIndex + 1) {
                        // Scrolls two rows past the stamped line so the coming lines stay in view.
                        viewBinding.lyricList.smoothScrollToPosition(currentIndex + 2)
                    }
                } else {
                    VisualUtils.showSnackbar(
                        viewBinding.lyricList,
                        "به انتها رسیدید"
                    )
                }
            }
        }
    }


    private fun togglePlayback(view: android.view.View) {
        setPlaying(!playing)
    }


    /**
     * Starting also scrolls the list to the line matching the current position; each branch sets
     * the play or pause icon and yields the new value of playing.
     */
    private fun setPlaying(isPlaying: Boolean) {
        playing = if (isPlaying) {
            mediaPlayer?.start()
            val currentLyricIndex = mediaPlayer?.let { findLyricIndex(it.currentPosition) }
            currentLyricIndex?.let { viewBinding.lyricList.smoothScrollToPosition(it) }
            viewBinding.playButton.setImageResource(R.drawable.pause)
            true
        } else {
            mediaPlayer?.pause()
            viewBinding.playButton.setImageResource(R.drawable.play)
            false
        }

    }

    private fun setPlayer(mediaPlayer1: MediaPlayer) {
        mediaPlayer = mediaPlayer1
    }

    /**
     * Cover art loads asynchronously into coverImage through a callback, while the player is
     * created at once from the same path.
     */
    private fun setupPlayer() {
        viewBinding.playerLayout.visibility = android.view.View.VISIBLE
        viewBinding.titleText.text = songTitle
        VisualUtils.extractCoverAsync(musicFileAddress) {
            setCoverBitmap(it)
        }
        setPlayer(VisualUtils.createMediaPlayer(musicFileAddress))
    }

    private fun setCoverBitmap(bitmap: Bitmap?) {
        viewBinding.coverImage.setImageBitmap(bitmap)
    }

    private fun setupLyricList(lyricList: ArrayList<LyricLine>) {
        viewBinding.lyricList.adapter =
            LyricSelectorAdapter(lyricList, object : LyricSelectorAdapter.Listener {

                override fun onSeekTo(item: LyricLine, position: Int) {
                    // Unstamped lines (time -1) can't be seeked to or nudged; picking a stamped
                    // line also moves currentIndex, so the next nextLyric stamps the line after
                    // it.
                    if (item.time > -1) {
                        mediaPlayer?.seekTo(item.time)
                        setCurrentIndex(position)
                    }
                }

                override fun onShiftForward(item: LyricLine, position: Int) {
                    if (item.time > -1) {
                        // Moves the stamp 50 ms later and seeks there so the new start can be
                        // heard; onShiftBack does the same 50 ms earlier.
                        item.time = item.time + 50
                        mediaPlayer?.seekTo(item.time)
                        (_binding!!.lyricList.adapter as LyricSelectorAdapter).updateItem(position)
                    }

                }

                override fun onShiftBack(item: LyricLine, position: Int) {
                    if (item.time > -1) {
                        item.time = item.time - 50
                        mediaPlayer?.seekTo(item.time)
                        (_binding!!.lyricList.adapter as LyricSelectorAdapter).updateItem(position)
                    }

                }

                override fun onClear(item: LyricLine, position: Int) {
                    // Marks the line unstamped again, so findLyricIndex skips it and it can no
                    // longer be seeked to.
                    item.time = -1
                    (_binding!!.lyricList.adapter as LyricSelectorAdapter).updateItem(position)
                }

                override fun onReset() {
                    // Refreshes the highlight for the current position and points currentLyric
                    // back at the first line; currentIndex is left as is.
                    refreshLyric()
                    setCurrentLyric(lyricList[0])
                }
            })

        viewBinding.lyricList.setLayoutManager(
            LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.VERTICAL,
                false
            )
        )

    }


    /**
     * Highlights the line found for the player position and shows it with the line after; with no
     * passed stamp only the current text is cleared. It needs a non-null mediaPlayer.
     */
    private fun refreshLyric() {

        VisualUtils.logDebug( "sizze " + lyricLines.size.toString() )
        val currentLyricIndex = findLyricIndex(mediaPlayer!!.currentPosition)

        if (currentLyricIndex != null) {
            (_binding!!.lyricList.adapter as LyricSelectorAdapter).highlightItem(currentLyricIndex)
            viewBinding.currentLyricText.text = lyricLines[currentLyricIndex].text
            if (lyricLines.size > currentLyricIndex + 1) viewBinding.nextLyricText.text =
                lyricLines[currentLyricIndex + 1].text

        } else {
            viewBinding.currentLyricText.text = ""
        }
    }


    // Last line whose timestamp is set and already passed
    private fun findLyricIndex(playerPosition: Int): Int? {

        // Scans from the last index down to 0. With times [1000, 3000, -1, 6000] at 4000 ms it
        // skips 6000 (not reached) and -1 and returns 1; at 500 ms it returns null.
        for (index in lyricLines.size - 1 downTo -1 + 1) {
            if (playerPosition > lyricLines[index].time && lyricLines[index].time > -1) {
                return index
            }
        }
        return null
    }

    /**
     * Does nothing without an audio path; otherwise writes the lines through LrcWriter, then swaps
     * SaveLyricFragment into mainContainer with the path, on the back stack so Back returns here.
     */
    private fun onSaveClick(view: android.view.View) {
        musicFileAddress?.let {
            lyricFileRepo?.save(it, lyricLines)
            val bundle = android.os.Bundle().apply {
                putString("musicFileAddress", musicFileAddress)
            }
            val fragmentManager = requireActivity().supportFragmentManager

            fragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.mainContainer, SaveLyricFragment::class.java, bundle)
                .commit()
        }
    }

    fun setCurrentIndex(index: kotlin.Int) {
        this.currentIndex = index
    }

    fun setCurrentLyric(line: LyricLine?) {
        this.currentLyric = line
    }

    fun getCurrentLyric(): LyricLine? {
        return currentLyric
    }

    fun getPlayer(): MediaPlayer? {
        return mediaPlayer
    }
    fun getTimer(): Timer {
        return timer!!
    }
    /**
     * The timer is cancelled first so no new ticks are queued, and nulling the player makes any
     * already-posted UI runnable return early.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        getTimer().cancel()
        getTimer().purge()
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null

    }

    /**
     * Each pause passes the lines with their stamps so far to saveTemp before the fragment pauses.
     */
    override fun onPause() {
        musicFileAddress?.let {
            lyricFileRepo?.saveTemp(it, lyricLines)
        }

        super.onPause()
    }

}
