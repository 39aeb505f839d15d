/*
 * Records microphone audio into a temp file while drawing its progress on the editor timeline.
 * startRecording configures and starts a MediaRecorder and saves the scroll offset, end-spacer
 * width and current frame. It then starts a timer whose 50 ms ticks sample amplitude, add to the
 * elapsed total, and scroll and widen the timeline views from that total. stopRecording collapses
 * the recorder strip, cancels the timer, stops and releases the recorder, and hands the file path
 * to its callback.
 */
package g3.version2.music

import android.media.MediaRecorder
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import g3.version2.CustomTimelineVideo
import g3.version2.LockableHorizontalScrollView
import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import lib.mylibutils.MyLog
import java.io.File
import java.util.Timer
import java.util.TimerTask

class ManagerRecord(val mainEditorActivity: MainEditorActivity) {

    private var mMediaRecorder: MediaRecorder? = null
    private var mTimerRecord: Timer? = null
    private var mTimerTaskRecord: TimerTask? = null
    /**
     * Elapsed milliseconds counted from timer ticks rather than read from the recorder; each tick
     * adds timeTick.
     */
    private var mTotalDuration: Int = 0
    val tag = "ManagerRecord"
    private var mListAmplitude = ArrayList<Int>()
    private var mRecordFile: File? = null

    private var layoutRecorder :LinearLayout? = null
    private var itemProgress : LinearLayout? = null
    private var viewSpaceEnd : View? = null
    private var horizontalScrollView : LockableHorizontalScrollView? = null

    /**
     * Frame shown when recording began; RecordDoneCallback reads it as the start frame of the new
     * clip.
     */
    var indexFrameWhenStartRecorder : Int = 0

    init {
        layoutRecorder = mainEditorActivity.layoutRecorder
        itemProgress = layoutRecorder?.findViewById(R.id.itemProgress)
        viewSpaceEnd = mainEditorActivity.viewSpaceEnd
        horizontalScrollView = mainEditorActivity.horizontalScrollView
    }

    // thời gian delal một item trong list
    val timeTick : Long = 50

    private fun startDrawing(onProgress: (ArrayList<Int>, Int) -> Unit) {
        // Cancels any earlier timer so a repeated start never leaves two tickers running; a
        // cancelled Timer cannot be reused, hence the new one below.
        stopDrawing()

        mTimerRecord = Timer()
        val task = object : TimerTask() {
            override fun run() {
                // The task runs on the timer thread, so the list, the total and the views are
                // touched only on the UI thread.
                mainEditorActivity.runOnUiThread {
                    try {
                        // maxAmplitude reports the peak since the previous call; 0 is stored when
                        // there is no recorder.
                        mListAmplitude.add(mMediaRecorder?.maxAmplitude ?: 0)
                        mTotalDuration += timeTick.toInt()
                        onProgress(mListAmplitude, mTotalDuration)
                    } catch (e : Exception){
                        Log.e(tag," " +e)
                    }
                }
            }
        }
        mTimerTaskRecord = task
        // First tick after 50 ms, then every 50 ms; after 1 s there are 20 samples and
        // mTotalDuration is 1000.
        mTimerRecord?.scheduleAtFixedRate(task, timeTick, timeTick)
    }

    private fun stopDrawing() {
        mTimerTaskRecord?.cancel()
        mTimerRecord?.cancel()
    }

    fun startRecording() {
        try {
            MyLog.d(tag, "startRecording")
            mListAmplitude.clear()
            mTotalDuration = 0
            mRecordFile = File(
                AppConfig.fullPathFolderTemp,
                "AudioRecording_" + System.currentTimeMillis() + ".mp3"
            )

            mMediaRecorder = MediaRecorder()
            mMediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            mMediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mMediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mMediaRecorder!!.setOutputFile(mRecordFile?.absolutePath)
            mMediaRecorder!!.setAudioSamplingRate(48000)
            mMediaRecorder!!.setAudioEncodingBitRate(48000)

            // prepare must follow all the setters and come before start, as the MediaRecorder
            // state order requires.
            mMediaRecorder!!.prepare()
            mMediaRecorder!!.start()


            // Baseline scroll offset; both the progress width and the scrolling are measured from
            // here.
            val scrollX = horizontalScrollView!!.getScrollX()
            val wViewSpaceEnd: Int = viewSpaceEnd!!.layoutParams.width

            val saveWidthLayoutContainerListPhotoChange : Int = CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange
            indexFrameWhenStartRecorder = CustomViewMain.indexFrame

            mainEditorActivity.runOnUiThread {
                layoutRecorder?.visibility = View.VISIBLE
                layoutRecorder?.layoutParams?.width = saveWidthLayoutContainerListPhotoChange
                layoutRecorder?.requestLayout()
                itemProgress?.translationX = scrollX.toFloat()
            }
            startDrawing { listAmp, i ->

                mainEditorActivity.runOnUiThread {

                    // Width grows with seconds recorded: i = 1500 and defineWidthItemPhoto = 100
                    // give 150 px.
                    val width = i / 1000f * CustomTimelineVideo.defineWidthItemPhoto
                    val scrollXtemp = scrollX + width.toInt()
                    if (horizontalScrollView != null) {
                        horizontalScrollView!!.scrollTo(scrollXtemp, horizontalScrollView!!.getScrollY())
                    }

                    if (viewSpaceEnd != null) {

                        MyLog.d(tag, "width = $width \t totalWidth = $saveWidthLayoutContainerListPhotoChange \t scrollX = $scrollXtemp \t saveScrollX = $scrollX")
                        // Past the saved content width the timeline cannot scroll further, so the
                        // end spacer grows by the overshoot: saved 2000, target 2150 and spacer
                        // 300 give a spacer of 450 and a strip of 2150.
                        if (saveWidthLayoutContainerListPhotoChange < scrollXtemp) {
                            val layoutParams =
                                viewSpaceEnd!!.layoutParams

                            layoutParams?.width = scrollXtemp - saveWidthLayoutContainerListPhotoChange + wViewSpaceEnd
                            viewSpaceEnd!!.requestLayout()
                            layoutRecorder?.layoutParams?.width = scrollXtemp
                            layoutRecorder?.requestLayout()
                            MyLog.d(tag,"scrollX = $scrollXtemp")
                        }
                    }
                    itemProgress?.layoutParams?.width = width.toInt()
                    itemProgress?.requestLayout()

                }
            }
        } catch (e: Exception) {
            // Any setup failure is only logged; the caller gets no signal.
            Log.e(tag, "e = $e")
        }
    }

    fun stopRecording(onStopRecord: (String?) -> Unit) {
        mainEditorActivity.runOnUiThread {
            // Shrinks both strips to zero and hides the recorder panel.
            itemProgress?.layoutParams?.width = 0
            itemProgress?.requestLayout()

            layoutRecorder?.layoutParams?.width = 0

            layoutRecorder?.visibility = View.GONE
            layoutRecorder?.requestLayout()
            MyLog.d(tag,"layoutRecorder?.visibility = View.GONE")
        }
        stopDrawing()

        if (mMediaRecorder != null) {

            try {
                // stop throws when too little was recorded; that case is swallowed and release
                // still runs.
                mMediaRecorder!!.stop()
            } catch (ignored: Exception) {
            }

            mMediaRecorder!!.release()
        }
        // Passes the latest session's path, or null if no session ever set one.
        onStopRecord(mRecordFile?.absolutePath)
    }

}
