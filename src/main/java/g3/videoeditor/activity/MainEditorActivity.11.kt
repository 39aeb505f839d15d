package g3.videoeditor.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import androidx.fragment.app.FragmentActivity
import g3.version2.CustomTimelineVideo
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.videoeditor.R
import g3.videoeditor.customView.CustomViewTouch
import g3.videoeditor.popup.PopupLoading
import g3.videoeditor.util.AppUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.mylibutils.MyLog
import zensaria.util.UtilLib

class MainEditorActivity : FragmentActivity() {

    var isWaitTT: Boolean = false
    private val waitRunUiThread = Object()
    lateinit var viewTouch: CustomViewTouch
    private var popupLoading: PopupLoading? = null
    private var bmBitmapTest: Bitmap? = null
    private var customTimelineVideo: CustomTimelineVideo? = null
    lateinit var viewSpaceEnd: View
    var widthViewLayoutCenter: Int = 0
    /**
     * Marked volatile so that a reader on another thread sees the latest list reference; the list
     * contents themselves are not guarded.
     */
    @Volatile private var listViewItemInTimeLine = ArrayList<ManagerCustomViewItemInTimeLine?>()

    fun showLoading(isTrans: Boolean = false, message: String = "", isBgLayoutIconAndMessageLoading: Boolean = false) {
        runOnUiThread { showLoadingOnUi(this, isTrans, message, isBgLayoutIconAndMessageLoading) }
    }

    fun showMaskView() {
        customTimelineVideo?.managerPhotos?.controllerPhotos?.let {
            it.itemClipCurrent?.makeBitmapDraw(false, true)
            // Takes a mutable copy of the bitmap just drawn, using that bitmap's own config; this
            // throws if bitmapDraw is null.
            bmBitmapTest = it.itemClipCurrent?.bitmapDraw?.copy(it.itemClipCurrent?.bitmapDraw?.config!!, true)
            editorMaskView.visibility = View.VISIBLE
            // setBitmap is deferred until the mask view reports its measured width and height.
            AppUtil.getWidthHeightView(editorMaskView) { width: Int, height: Int ->
                editorMaskView.setBitmap(it, width, height, maskApplyListener(this, it))
            }
        }
    }

    fun showToastApplyForAll() {
        runOnUiThread { UtilLib.getInstance().showToast(this@MainEditorActivity, getString(R.string.str_apply_for_all)) }
    }

    fun showToastApplyFullTime() {
        runOnUiThread { UtilLib.getInstance().showToast(this@MainEditorActivity, getString(R.string.str_apply_for_all_time)) }
    }

    fun showViewChromaKey() {
        customTimelineVideo?.managerPhotos?.controllerPhotos?.let {
            editorChromaKeyView.initView(it, chromaKeyColorListener(it, this))
            editorChromaKeyView.visibility = View.VISIBLE
        }

    }

    // Runs onRun on the UI thread and blocks the calling thread until it has finished (at most 10 seconds).
    fun synchronizedRunUiThread(onRun : () -> Unit) {
        // Checked by thread name: on the main thread the block runs directly, since posting it and
        // waiting would block the very thread that has to run it.
        if (Thread.currentThread().name == "main") {
            onRun.invoke()
        } else {
            // Written on the UI thread and read here under the same lock on waitRunUiThread, which
            // is what makes the handoff visible across threads.
            var isNotifyAll = false
            MyLog.d("synchronizedRunUiThread", "Start")
            runOnUiThread {
                MyLog.d("synchronizedRunUiThread", "Running in ui thread")
                onRun.invoke()
                MyLog.d("synchronizedRunUiThread", "Notify")
                synchronized(waitRunUiThread) {
                    try {
                        isNotifyAll = true
                        waitRunUiThread.notifyAll()
                    } catch (e: InterruptedException) {
                        MyLog.e("synchronizedRunUiThread", "notifyAll InterruptedException = $e")
                    }
                }
            }
            MyLog.d("synchronizedRunUiThread", "Wait")
            // Waits only if the UI block has not already set isNotifyAll, so a notify that arrives
            // before this point is not missed; the 10-second timeout lets the caller continue even
            // if the UI thread never runs the block.
            synchronized(waitRunUiThread) {
                try {
                    if (!isNotifyAll) {
                        waitRunUiThread.wait(10000)
                    }
                } catch (e: InterruptedException) {
                    MyLog.e("synchronizedRunUiThread", "wait InterruptedException = $e")
                }
            }
            MyLog.d("synchronizedRunUiThread", "Done")
        }
    }

    fun updateFollowRatio(onDone:() -> Unit, isShowLoading: Boolean) {
        if (isShowLoading) {
            showLoading()
            updateMessagePopupLoading(resources.getString(R.string.message_update_ratio))
        }
        // The follow-ratio work starts only after pausePreview reports it has finished, and then
        // runs on a background coroutine rather than the calling thread.
        val onPauseDone: () -> Unit = {
            MyLog.d("updateFollowRatio", "Call onPauseDone")
            GlobalScope.launch {
                followRatioDone(this@MainEditorActivity, isShowLoading, onDone)
            }
        }
        MyLog.d("updateFollowRatio", "Call pausePreview")
        pausePreview(onPauseDone, "updateFollowRatio")
    }

    fun updateMessagePopupLoading(message: String) {
        runOnUiThread {
            popupLoading?.updateMessage(message)
        }
    }

    fun updateWidthWhenWidthOneFrameChange() {
        listViewItemInTimeLine.forEach { i ->
            if (i != null) {
                i.updateWidthWhenWidthOneFrameChange()
            }
        }
    }

    companion object {

        /**
         * The default is a no-op so it can be called before anything assigns it.
         */
        var onCloseAdjustOfContainer: () -> Unit = { }
        lateinit var onStartLibrary: (()-> Unit) -> Unit
        var isBtnPlayClick = false

        /**
         * The extra keys used here must match the keys the activity reads back from its intent.
         */
        fun startActivityMainEditor(activity: Activity, listPathFile: ArrayList<String>, keyProject: String, pathFolderTemplate: String = "") {
            val intent = Intent(activity, MainEditorActivity::class.java)
            intent.putExtra("KEY_LIST_PATH_FILE", listPathFile)
            intent.putExtra("KEY_PROJECT", keyProject)
            intent.putExtra("KEY_TEMPLATE", pathFolderTemplate)
            activity.startActivity(intent)
        }
    }
}
