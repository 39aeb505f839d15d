/*
 * A single shared object plays one audio file at a time for a music library screen and mirrors
 * playback in a row of views. setDataSource releases any earlier player on a background coroutine,
 * builds a MediaPlayer and prepares it asynchronously. The prepared callback starts playback,
 * hides the loading layout and calls checkTime, which polls the position once a second and posts
 * it to the seek bar and time label. Assigning layoutPlay rebinds the row's views and restores
 * progress from shared fields. While the user drags the seek bar, isStartTrackingTouch stops
 * polling from moving the thumb, and onProgressChanged seeks the player.
 */
package g3.videoeditor.music

import android.annotation.SuppressLint
import android.app.Activity
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.bumptech.glide.Glide

import g3.videoeditor.R
import g3.videoeditor.util.AppUtil

import java.io.File

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * View references are held in a process-wide object, so the lint warning about static fields
 * holding views is suppressed.
 */
@SuppressLint("StaticFieldLeak")
object ControllerMusicPlayerForLibrary : SeekBar.OnSeekBarChangeListener {
    /**
     * Path of the loaded file; setDataSource ignores a request for the same path, and releaseMusic
     * clears it so that path can be loaded again.
     */
    var pathFile = ""
    /**
     * Length in milliseconds from MediaPlayer.duration; used as the seek bar maximum, so progress
     * values are milliseconds too.
     */
    var durationMusic = 0
    /**
     * Applied to both channels only when a player is created; changing it later does not affect
     * the current player.
     */
    var volume = 1f
    var mediaPlayer: MediaPlayer? = null
    var seekBarMusicLibrary: SeekBar? = null
    var durationPlayMusicLibrary: TextView? = null
    var imageViewIconPlayPause: ImageView? = null
    var tvName: TextView? = null
    var ivPlayPause: View? = null
    var ivPlay: ImageView? = null
    var ivResIcon: ImageView? = null
    var jobCoroutine: Job? = null

    var positionInAdapter = -1

    var displayName: String = ""
    var idResIcon = 0
    var url: String = ""
    /**
     * Set true once the player is prepared and false by releaseMusic; it ends the polling loop and
     * gates seeking and onResume.
     */
    var isRunning = false
    var isStartTrackingTouch = false
    /**
     * Last polled playback position in milliseconds, used to restore the seek bar when views are
     * rebound.
     */
    var percentCurrent = 0
    private const val TAG = "CMPFL"
    /**
     * Called by prepareFail, and only if something has assigned it.
     */
    lateinit var onPlayFileError: () -> Unit

    /**
     * Rebinds all row views from the new layout; the value must be non-null because the setter
     * dereferences it.
     */
    var layoutPlay: RelativeLayout? = null
        set(value) {
            Log.d(TAG, "set(value)")
            field = value
            findId(value!!)
        }

    /**
     * Polls on a GlobalScope worker; the job is stored so releaseMusic can cancel it and wait for
     * it to finish.
     */
    internal fun checkTime() {
        jobCoroutine = GlobalScope.launch {
            coroutineContext[Job]?.run {
                this.isCancelled
                try {
                    while (isRunning && mediaPlayer != null) {

                        if (isCancelled) {
                            break
                        }

                        try {
                            onUpdateProgressUI(mediaPlayer!!.currentPosition)
                        } catch (ex: IllegalArgumentException) {
                            ex.printStackTrace()
                        }

                        // Blocking sleep does not react to cancellation, so a cancelled job exits
                        // at the next isCancelled check, up to one second later.
                        Thread.sleep(1000)
                    }
                } catch (ex: IllegalArgumentException) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * Runs on the polling thread, so view updates are posted to the UI thread, and only while the
     * layout is attached.
     */
    private var onUpdateProgressUI:((progress: Int) -> Unit) = { currentPosition ->
        if(null != layoutPlay && layoutPlay!!.isAttachedToWindow) {

            layoutPlay?.post{
                percentCurrent = currentPosition

                // Skipped during a drag so the thumb stays under the user's finger.
                if (!isStartTrackingTouch) {
                    seekBarMusicLibrary?.progress = currentPosition
                }

                durationPlayMusicLibrary?.text = AppUtil.formatSeconds(currentPosition)

            }}

    }

    private fun findId(view: RelativeLayout) {
        Log.d(TAG, "Find id")
        imageViewIconPlayPause = view.findViewById(R.id.ivPlay)
        seekBarMusicLibrary = view.findViewById(R.id.seekbarAudio)
        durationPlayMusicLibrary = view.findViewById(R.id.tvDuration)
        tvName = view.findViewById(R.id.tvName)
        ivPlayPause = view.findViewById(R.id.ivPlayPause)
        ivPlay = view.findViewById(R.id.ivPlay)
        ivResIcon = view.findViewById(R.id.ivAlbumArt)

        durationPlayMusicLibrary?.text = "00:00"
        tvName?.text = displayName
        seekBarMusicLibrary?.progress = 0
        seekBarMusicLibrary?.setOnSeekBarChangeListener(this)
        // When views are rebound during playback, the stored duration and position are restored;
        // otherwise the bar stays at zero.
        if (isRunning && mediaPlayer != null) {
            seekBarMusicLibrary?.max = durationMusic
            seekBarMusicLibrary?.progress = percentCurrent
            // A playing player shows ic_play and a paused one ic_pause, the same mapping
            // setPlayPauseAudio uses.
            if (mediaPlayer!!.isPlaying) {
                imageViewIconPlayPause?.setImageResource(R.drawable.ic_play)
            } else {
                imageViewIconPlayPause?.setImageResource(R.drawable.ic_pause)
            }
        }

        // Toggles playback and then sets the icon from the player's resulting state; a player in
        // an invalid state is ignored.
        this.ivPlayPause?.setOnClickListener {
            if (mediaPlayer != null) {
                try {
                    if (mediaPlayer!!.isPlaying) {
                        mediaPlayer!!.pause()
                    } else {
                        mediaPlayer!!.start()
                    }
                    this.setPlayPauseAudio(mediaPlayer!!.isPlaying)
                } catch (ex: IllegalStateException) {
                }
            }

        }
    }

    /**
     * Frees the player before reporting, so a retry with the same path is not skipped.
     */
    internal fun prepareFail() {
        releaseMusic()
        if (this::onPlayFileError.isInitialized) {
            onPlayFileError()
        }
    }

    internal fun setPlayPauseAudio(isPlay: Boolean) {
        // Glide rejects a destroyed activity, so icon updates stop once the host has been
        // destroyed.
        if (ivPlay == null || ivPlayPause == null || (ivPlayPause!!.context as Activity).isDestroyed) {
            return
        }

        if (isPlay) {
            Glide.with(ivPlayPause!!.context).load(R.drawable.ic_play).into(ivPlay!!)
        } else {
            Glide.with(ivPlayPause!!.context).load(R.drawable.ic_pause).into(ivPlay!!)
        }
    }

    fun onPause() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer!!.isPlaying) {
                    setPlayPauseAudio(false)
                    mediaPlayer!!.pause()
                }
            } catch (ex: IllegalStateException) {
                print(ex)
            }
        }
    }

    /**
     * Reacts only while the user is dragging; the progress value is used directly as the seek
     * target in milliseconds.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (isStartTrackingTouch == true) {
            if (null != seekBarMusicLibrary && isRunning) {
                if (mediaPlayer != null) mediaPlayer?.let {
                    it.seekTo(seekBar!!.progress)

                }
            }


            if(null != layoutPlay && layoutPlay!!.isAttachedToWindow) {

                layoutPlay?.post{
                    durationPlayMusicLibrary?.text = AppUtil.formatSeconds(seekBarMusicLibrary?.progress!!)
                }}
        }
    }

    /**
     * Restarts playback whenever a player is loaded, even if the user paused it before the host
     * paused.
     */
    fun onResume() {
        if (mediaPlayer != null && isRunning) {
            Log.d(TAG, "onResume mediaPlayer = ${mediaPlayer}")
            mediaPlayer!!.start()
        }
    }

    override fun onStartTrackingTouch(p0: SeekBar?) {
        isStartTrackingTouch = true
    }

    override fun onStopTrackingTouch(p0: SeekBar?) {
        isStartTrackingTouch = false
    }

    /**
     * isRunning is cleared first so the polling loop stops, and the player is released only after
     * the job has completed, so polling never reads a released player.
     */
    fun releaseMusic() {
        isRunning = false
        try {
            if (mediaPlayer != null) {
                jobCoroutine?.run {
                    this.cancel("",cause = null)
                }

                // Busy-wait until the progress job has finished
                while (jobCoroutine != null && !jobCoroutine!!.isCompleted) {

                }


                mediaPlayer?.release()
                mediaPlayer = null
                pathFile = ""
            }

        } catch (ex: IllegalArgumentException) {
            Log.e(TAG, "release Music fail e = ${ex}")
        }
    }


    /**
     * Shows the loading layout right away, then loads on a background coroutine; playback starts
     * from the prepared callback, which calls onNotification.
     */
    fun setDataSource(activity: Activity, pathFileParam: String, onNotification:()->Unit) {
        if(pathFileParam == pathFile) {
            return
        }

        try {
            this.setPlayPauseAudio(false)
            this.showLoading(activity)

            // An empty listener consumes taps on the loading overlay so they do not reach the
            // views beneath it.
            activity.findViewById<View>(R.id.layoutLoadingLibraryMusic)?.setOnClickListener {  }
            GlobalScope.launch {
                // Locks on the object so overlapping calls release and replace the player one at a
                // time.
                synchronized(ControllerMusicPlayerForLibrary) {

                releaseMusic()
                pathFile = pathFileParam
                Log.d(TAG, "setDataSource pathFile = ${pathFile}")

                val activity = activity
                // Runs when asynchronous preparation ends: reads the duration, starts from zero,
                // marks the player running, then updates the views.
                val onPrepared = MediaPlayer.OnPreparedListener {

                    Log.d(TAG, "onPrepared")
                    if (null != mediaPlayer) {
                        try {
                            durationMusic = mediaPlayer!!.duration
                        } catch (ex: IllegalStateException) {
                            print(ex)
                        }

                        try {
                            mediaPlayer!!.seekTo(0)
                            mediaPlayer!!.start()
                        } catch (ex: Exception) {
                            Log.d("LOC_VP_98", "ex = ${ex}")
                        }

                        isRunning = true

                        if(null != layoutPlay && layoutPlay!!.isAttachedToWindow) {

                            layoutPlay?.post{
                                imageViewIconPlayPause!!.visibility = View.VISIBLE
                                seekBarMusicLibrary?.max = durationMusic
                                setPlayPauseAudio(true)
                            }}

                        // Looked up through the activity because the loading layout and seek bar
                        // may sit outside layoutPlay.
                        val layoutLoadingLibraryMusic = activity.findViewById<View>(R.id.layoutLoadingLibraryMusic)
                        val seekBarMusicLibrary = activity.findViewById<View>(R.id.seekbarAudio)

                        if(null != layoutLoadingLibraryMusic) layoutLoadingLibraryMusic.post {

                            layoutLoadingLibraryMusic?.visibility = View.GONE
                            if (null != seekBarMusicLibrary)
                                seekBarMusicLibrary?.visibility = View.VISIBLE
                        }

                        checkTime()

                        onNotification()

                    }
                }

                mediaPlayer = MediaPlayer()
                mediaPlayer!!.apply {
                    setAudioAttributes(
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build()
                    )
                    File(pathFile)
                    try {
                        // A failed setDataSource leaves the player idle, so prepareAsync then
                        // throws IllegalStateException and prepareFail runs.
                        setDataSource(pathFile)
                    } catch (ex: Exception) {
                        print(false)
                    }


                    setVolume(volume, volume)
                    // At the end of the track the player rewinds and pauses but isRunning stays
                    // true, so polling continues and play can resume from the start.
                    setOnCompletionListener {
                        seekTo(0)
                        onPause()
                        activity?.runOnUiThread { setPlayPauseAudio(false) }
                    }


                    setOnPreparedListener(onPrepared)


                    try {
                        prepareAsync()
                    } catch (ex: IllegalStateException) {
                        prepareFail()
                    }


                }
                }
            }
        }catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
        }

    }
    /**
     * Shows the loading layout and hides the seek bar; the seek bar is hidden only when the
     * loading layout exists.
     */
    fun showLoading(activity: Activity)
    {
        val layoutLoadingLibraryMusic = activity.findViewById<View>(R.id.layoutLoadingLibraryMusic)
        val seekBarMusicLibrary = activity.findViewById<View>(R.id.seekbarAudio)
        if(null != layoutLoadingLibraryMusic) {
            layoutLoadingLibraryMusic.visibility = View.VISIBLE

            if (null != seekBarMusicLibrary)
                seekBarMusicLibrary.visibility = View.GONE
        }
    }

}
