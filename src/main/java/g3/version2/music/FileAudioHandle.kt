/*
 * Keeps one shared loader for audio and video found on the device. Audio loading asks MediaLoader
 * for the audio list. On an io thread it turns each item whose path is an existing file into a
 * song model with its duration, adding ad placeholders, then on the main thread replaces listMusic
 * and hands it to the callback. onCreate registers a content observer on external audio media and
 * starts a first load. Each later change reloads listMusic with no callback until onDestroy clears
 * the activity. Video loading fills in durations and passes the items to its callback.
 */
package g3.version2.music

import android.app.Application
import android.database.ContentObserver
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Handler
import android.provider.MediaStore
import android.util.Log

import androidx.fragment.app.FragmentActivity

import g3.module.cropmagic.utils.BaseRx
import g3.version2.music.entities.DeviceMusicModel
import g3.videoeditor.database.ItemAudio
import g3.videov2.module.medialoader.MediaLoader
import g3.videov2.module.medialoader.bean.AudioItem
import g3.videov2.module.medialoader.bean.AudioResult
import g3.videov2.module.medialoader.bean.VideoItem
import g3.videov2.module.medialoader.bean.VideoResult
import g3.videov2.module.selectvideo.utils.PickVideoUtils

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList

class FileAudioHandle private constructor() {

    private var mAudioResult: AudioResult? = null
    private var mVideoResult: VideoResult? = null
    private var mActivity: FragmentActivity? = null
    private var observer: AudioContentObserver? = null

    /**
     * Posts the reload onto the activity's UI thread; the null checks make it do nothing after
     * onDestroy.
     */
    private inner class AudioContentObserver(handler: Handler?) : ContentObserver(handler) {

        override fun onChange(selfChange: Boolean) {
            Log.d(TAG,"FileAudioHandle.onChange($selfChange)")
            super.onChange(selfChange)
            if (mActivity != null) {
                if (observer != null) {
                    try {
                        mActivity?.runOnUiThread {
                            loadAudioOnDevices(this@FileAudioHandle.mActivity, null)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        /**
         * Returning true means changes made through this app's own resolver also trigger a reload.
         */
        override fun deliverSelfNotifications(): Boolean {
            return true
        }

    }

    private fun addAdsToListSong(result: AudioResult, callBack: IOnAudioLoaderCallback?) {
        val rx = BaseRx()
        val loadSongs: (ObservableEmitter<ArrayList<DeviceMusicModel>>) -> Unit = { emitter ->
            val loaded = ArrayList<DeviceMusicModel>()
            // Once the first ad slot is placed, count songs so another ad goes in every 13 entries
            var isAdsAdded = false
            var count = 0
            for (i in result.items.indices) {
                // Only paths that are existing regular files produce a model; skipped items still
                // advance i.
                val item = result.items[i] as AudioItem
                val path = item.path
                val file = File(path)
                val isExists = file.isFile && file.exists()
                if (isExists) {
                    val duration = getDuration(path)
                    val model = DeviceMusicModel(item.path, item.displayName, duration)
                    // The first ad depends on the raw index: it goes before the third item, and
                    // only when that item exists. Otherwise isAdsAdded stays false and no ads are
                    // inserted at all.
                    if (i == 2) {
                        val typeAudio = ItemAudio.TypeAudio.TYPE_ADS
                        val adsModel = DeviceMusicModel("", "", 0, typeAudio)
                        adsModel.typeAudio = ItemAudio.TypeAudio.TYPE_ADS
                        isAdsAdded = true
                        loaded.add(adsModel)
                    }
                    if (isAdsAdded) {
                        count++
                    }
                    // With every item present the list reads s0, s1, ad, s2 to s14, ad, s15. s2
                    // sets count to 1 and s15 brings it to 14. Resetting to 1 keeps 13 songs
                    // between ads.
                    if (count == 14) {
                        count = 1
                        val typeAudio = ItemAudio.TypeAudio.TYPE_ADS
                        val adsModel = DeviceMusicModel("", "", 0, typeAudio)
                        adsModel.typeAudio = ItemAudio.TypeAudio.TYPE_ADS
                        loaded.add(adsModel)
                    }
                    loaded.add(model)
                }
            }
            emitter.onNext(loaded)
        }
        val onSongs: (ArrayList<DeviceMusicModel>) -> Unit = { songs ->

            Log.i(TAG, "onResult: totalSize Audio " + songs.size)
            listMusic.clear()
            listMusic.addAll(songs)
            callBack?.onResult(listMusic)
        }
        // A failure reports null to the callback and leaves listMusic as it was.
        val onError: (Throwable) -> Unit = {
            callBack?.onResult(null)
        }
        // subscribeOn moves loadSongs to an io thread, while observeOn delivers onSongs on the
        // main thread, so listMusic is only changed there.
        rx.composite.add(Observable
                .create(ObservableOnSubscribe { emitter -> loadSongs(emitter) })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer { songs: ArrayList<DeviceMusicModel> ->
                    onSongs(songs)
                    // loadSongs emits once and never completes, so disposing here ends the
                    // subscription after the single list.
                    rx.composite.dispose()
                }, Consumer { t: Throwable? -> onError(t!!) }))
    }

    /**
     * Returns the duration in milliseconds from the file's metadata, or 0 when the source cannot
     * be read or reports no duration. release runs in every case, and its own errors are ignored.
     */
    private fun getDuration(path: String): Int {
        var duration = 0
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            val durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            if (durationStr != null) {
                duration = Integer.parseInt(durationStr)
            }
        } catch (e: Exception) {

        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
            }
        }
        return duration
    }

    fun getAudioResult(): AudioResult? {
        return mAudioResult
    }

    fun getVideoResult(): VideoResult? {
        return mVideoResult
    }

    /**
     * Result of the last successful audio load, ad placeholders included; each success clears and
     * refills it on the main thread.
     */
    val listMusic: ArrayList<DeviceMusicModel> = ArrayList()

    interface IOnAudioLoaderCallback {
        fun onResult(result: ArrayList<DeviceMusicModel>?)
    }

    interface IOnVideoLoaderCallback {
        fun onResult(result: List<VideoItem?>?)
    }

    /**
     * If MediaLoader returns null, the callback is never invoked and listMusic keeps its previous
     * contents.
     */
    fun loadAudioOnDevices(activity: FragmentActivity?, callBack: IOnAudioLoaderCallback?) {
        MediaLoader.getLoader().loadAudios(activity) { result ->
            mAudioResult = result
            if (mAudioResult != null) {
                addAdsToListSong(mAudioResult!!, callBack)
            }
        }
    }

    fun loadVideoOnDevices(activity: FragmentActivity?, callBack: IOnVideoLoaderCallback?) {
        MediaLoader.getLoader().loadVideos(activity) { result ->
            mVideoResult = result
            fun videoProcessing(activity: FragmentActivity?, result: VideoResult, callBack: IOnVideoLoaderCallback?) {
                for (item in result.items) {
                    var duration = 0L
                    // From Android Q the loader's duration is used as is; older versions read it
                    // from the file, which needs a non-null activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        duration = item.duration
                    } else {
                        duration = PickVideoUtils.getMediaDuration(activity!!, File(item.path))
                    }
                    // A non-positive result leaves whatever duration the loader had already set on
                    // the item.
                    if (duration > 0) {
                        item.duration = duration
                    }
                }
                callBack?.onResult(result.items)
            }
            if (mVideoResult != null) {
                videoProcessing(activity, mVideoResult!!, callBack)
            }
        }
    }

    /**
     * The observer is created once and reused on later calls. mActivity is set before registering,
     * so a change that arrives right away already has an activity to reload with.
     */
    fun onCreate(activity: FragmentActivity?, context: Application) {
        if (observer == null) {
            observer = AudioContentObserver(Handler())
        }
        mActivity = activity
        // This watches the audio URI, so audio changes trigger the reload.
        context.contentResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, observer!!)
        loadAudioOnDevices(mActivity, null)
    }

    /**
     * The observer object is kept for the next onCreate. Clearing mActivity makes any later
     * onChange skip the reload.
     */
    fun onDestroy(context: Application) {
        if (observer != null) {
            context.contentResolver.unregisterContentObserver(observer!!)
        }
        mActivity = null
    }

    companion object {
        private const val TAG = "FileAudioHandle"
        /**
         * Single shared instance; the private constructor allows no other.
         */
        val instance: FileAudioHandle = FileAudioHandle()
    }
}
