/*
 * Base for timeline effects. Each effect holds its saved ItemEffectData and a list of frames taken
 * from a gif, a video, or the numbered jpg files in a folder, and it reuses frames cached in the
 * controller's bitmap pool under the effect uri. Loading goes loadFrameFromUri, then run, then
 * extraDone, either in a GlobalScope coroutine behind a loading popup or on the caller's thread.
 * extraDone stores the frames, sets isDraw to true, then calls onExtraDone and onDone. draw calls
 * onDraw only while isDraw is true and the frame lies in the item's range, and
 * getBitmapFrameNeedDraw maps that frame to a looping frame index scaled by speed.
 */
package g3.version2.effects

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.view.View
import android.widget.LinearLayout

import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.ItemPhoto
import g3.version2.saveproject.itemData.ItemEffectData
import g3.version2.video.ManagerResourceVideo
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.util.AppUtil

import java.io.File

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.mylibutils.MyLog

abstract class BaseItemEffect(
    val mainEditorActivity: MainEditorActivity,
    val controllerEffects: ControllerEffects
) {

    /**
     * Log tag for this item. Subclasses can change it through setTag.
     */
    var tag = "BaseItemEffect"

    var itemEffectData: ItemEffectData = ItemEffectData()
    var matrixDraw: Matrix = Matrix()
    /**
     * Filled only by extraDone. It stays empty, or keeps its old frames, when a load yields no
     * bitmaps.
     */
    var listFrames: ArrayList<Bitmap> = ArrayList()
    /**
     * Hook that extraDone runs before onDone. Each load resets it: background loads use it to hide
     * the loading popup.
     */
    var onExtraDone: () -> Unit = {}
    /**
     * When this is null, showAdjust and hideAdjust do nothing.
     */
    var viewAdjust: View? = null
    var itemPhotoOld: ItemPhoto? = null

    // The accessor spellings several effect files call; the properties above stay the storage.
    @JvmName("getTagJava") fun getTag(): String = tag
    @JvmName("setTagJava") fun setTag(value: String) { tag = value }
    @JvmName("getItemEffectDataJava") fun getItemEffectData(): ItemEffectData = itemEffectData
    @JvmName("setItemEffectDataJava") fun setItemEffectData(value: ItemEffectData) { itemEffectData = value }
    @JvmName("getViewAdjustJava") fun getViewAdjust(): View? = viewAdjust
    @JvmName("setViewAdjustJava") fun setViewAdjust(value: View?) { viewAdjust = value }
    @JvmName("getMainEditorActivityJava") fun getMainEditorActivity(): MainEditorActivity = mainEditorActivity

    abstract fun init()
    abstract fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    )

    open fun release() {

    }

    open fun onReset() {

    }

    open fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {

    }

    fun hideAdjust() {
        if (viewAdjust == null) return
        (mainEditorActivity.runOnUiThread {
            viewAdjust!!.visibility = View.GONE
        })
    }

    fun showAdjust(viewParent: LinearLayout) {
        if (viewAdjust == null) return
        mainEditorActivity.runOnUiThread {
            // Only the first show adds the view to the parent. Adding a view that already has a
            // parent throws, so later shows only set it visible.
            if (viewAdjust!!.parent == null) {
                viewParent.addView(viewAdjust)
            } else {
                viewAdjust!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The default yields an empty string, which saveJsonObjectDataOfItem then stores as the item's
     * JSON.
     */
    open fun makeJsonObjectDataOfItem(): String {
        return ""
    }

    fun saveJsonObjectDataOfItem() {
        itemEffectData.jsonObjectDataOfItem = makeJsonObjectDataOfItem()
        MyLog.d(tag,"itemEffectData.jsonObjectDataOfItem = ${itemEffectData.jsonObjectDataOfItem}")
    }

    fun reloadListFrame(onDone: () -> Unit) {
        // Turns drawing off until the frames are back. The reload runs on the caller's thread with
        // no loading popup.
        itemEffectData.isDraw = false
        loadFrameFromUri(itemEffectData.uri, itemEffectData.pathFolderEffect, onDone, false)
    }

    fun loadFrameFromUri(
        uri: String,
        pathFolderEffect: String,
        onDone: () -> Unit,
        isDoBackground: Boolean = true
    ) {
        // An empty uri finishes at once, without touching isDraw or the frame list.
        if (uri.isEmpty()) {
            onDone()
            return
        }
        MyLog.d(tag, "Start loadFrameFromUri uri = $uri")
        // Stops draw from using frames while they are being replaced.
        itemEffectData.isDraw = false
        if (isDoBackground) {
            val message = mainEditorActivity.getString(R.string.message_load_effect)
            mainEditorActivity.showLoading(false, message)
            // onDone runs on this coroutine's thread, not the UI thread.
            GlobalScope.launch {
                // Set inside the coroutine, before run, so extraDone hides the popup only when
                // ManagerEffects.isAllowHideLoading allows it.
                onExtraDone = {
                    if (ManagerEffects.isAllowHideLoading) {
                        mainEditorActivity.hideLoading()
                        MyLog.d(tag, "loadFrameFromUri hideLoading")
                    }
                }
                run(uri, pathFolderEffect, onDone)
            }
        } else {
            // Cleared so that a hook from an earlier background load does not fire for this load.
            onExtraDone = {}
            run(uri, pathFolderEffect, onDone)
        }
    }


    private fun run(uri: String, pathFolderEffect: String, onDone: () -> Unit) {
        // A pool hit for this uri skips all decoding.
        val listTmp = controllerEffects.bitmapPoolPro?.getList(uri)
        if (listTmp == null) {
            // Gif and m4v/mp4 extensions are decoded from the uri; any other uri loads the
            // numbered photos of the effect folder.
            if (uri.endsWith(".gif") || uri.endsWith(".GIF")) {
                val list = AppUtil.getListBitmapFromUriGif(uri, mainEditorActivity)
                extraDone(list, onDone)
            } else if (uri.endsWith(".m4v") || uri.endsWith(".M4V") || uri.endsWith(".mp4") || uri.endsWith(
                    ".MP4"
                )
            ) {
                val listTmp2 = ManagerResourceVideo.getAllFrameOfVideo(
                    uri,
                    action = { percent ->
                        mainEditorActivity.updateMessagePopupLoading("$percent %")
                    }
                )
                extraDone(AppUtil.scaleListBitmap(listTmp2), onDone)
            } else {
                // Any other uri loads the numbered jpg files of the effect folder.
                extraDone(loadAllPhoto(pathFolderEffect), onDone)
            }
        } else {
            extraDone(listTmp, onDone)
        }
    }


    private fun loadAllPhoto(pathFolder: String): ArrayList<Bitmap> {
        val listOk = ArrayList<Bitmap>()
        MyLog.d(tag, "pathFolder = $pathFolder")
        var fileRoot = File(pathFolder)
        MyLog.d(tag, "fileRoot.isDirectory = ${fileRoot.isDirectory}")
        if (fileRoot.isDirectory) {
            val array = fileRoot.listFiles()
            if (array != null) {
                var totalTime: Long = 0
                // Tries the names 1.jpg through N.jpg, where N is the count of entries in the
                // folder. With 1.jpg, 2.jpg and thumb.png it tries 1 to 3; 3.jpg is absent, so the
                // result has 2 frames. Files that fail to decode are skipped, and exceptions are
                // swallowed.
                for (i in 1..array.size) {
                    try {
                        val startTime = System.currentTimeMillis()
                        val currentBitmap = BitmapFactory.decodeFile(
                            "$pathFolder/$i.jpg"
                        )
                        if (currentBitmap != null) {
                            listOk.add(currentBitmap)
                        }
                        totalTime += System.currentTimeMillis() - startTime
                        MyLog.d(tag, "totalTime = $totalTime")
                    } catch (ex: Exception) {
                    }
                }
            }
        }
        return listOk
    }

    private fun extraDone(bitmaps: ArrayList<Bitmap>, onDone: () -> Unit) {
        // An empty result leaves the old frames in place and is not cached, but the load still
        // counts as done and both callbacks run.
        if (bitmaps.size != 0) {
            listFrames.clear()
            listFrames.addAll(bitmaps)
            // Cached under itemEffectData.uri, which is the key that later loads look up.
            controllerEffects.bitmapPoolPro?.putList(itemEffectData.uri, bitmaps)
        }
        itemEffectData.isDraw = true
        onExtraDone.invoke()
        onDone.invoke()
    }

    fun getBitmapFrameNeedDraw(indexFrame: Int): Bitmap? {
        // As a side effect, stores the chosen index in itemEffectData.indexFrameDrawCurrent. A
        // value of -1 makes this method return null.
        itemEffectData.indexFrameDrawCurrent = getIndexFrameNeedDraw(indexFrame)
        MyLog.d(tag, "indexFrameDrawCurrent = ${itemEffectData.indexFrameDrawCurrent}")
        if (itemEffectData.indexFrameDrawCurrent >= 0 && itemEffectData.indexFrameDrawCurrent < listFrames.size) {
            return listFrames[itemEffectData.indexFrameDrawCurrent]
        }
        return null
    }

    private fun getIndexFrameNeedDraw(indexFrame: Int): Int {
        // With startIndexFrame 10, speed 2, five frames and indexFrame 14: index is 4, indexDraw
        // is 8, and 8 % 5 gives frame 3, so the effect loops.
        val index = indexFrame - itemEffectData.startIndexFrame
        val indexDraw = index * itemEffectData.speed
        // Frames before the start of the item, or an empty list, give -1.
        if (indexDraw < 0 || listFrames.size <= 0)
            return -1
        val indexNeedDraw = indexDraw % listFrames.size
        if (indexNeedDraw >= listFrames.size)
            return 0
        return indexNeedDraw
    }

    private fun calculatorMatrixDraw(canvasDraw: Canvas) {
        if (listFrames.size <= 0) return
        // Records the canvas size only when it changes, and only once frames are loaded.
        if (itemEffectData.sizeCanvasCurrent.x == canvasDraw.width && itemEffectData.sizeCanvasCurrent.y == canvasDraw.height) {
            return
        }
        itemEffectData.sizeCanvasCurrent = Point(canvasDraw.width, canvasDraw.height)
    }

    fun removeItemEffectLast() {
        // An item reloaded from cache replaces no preview, as newItem also skips this for it; its
        // sliders, set from the saved values in init, would otherwise delete the preview key.
        if (itemEffectData.isReloadFromCache) return
        MyLog.d(tag, "deleteItemEffectByKey -> removeItemEffectLast")
        // Removes whichever effect is stored under the manager's preview key.
        mainEditorActivity.managerEffects?.deleteEffectByKeyEffect(mainEditorActivity.managerEffects!!.keyEffectPreview)
    }

    fun draw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // The range check is inclusive. With start 10 and end 20, frames 10 and 20 draw and frame
        // 21 is skipped.
        if (!itemEffectData.isDraw
            || indexFrame > itemEffectData.endIndexFrame
            || itemEffectData.startIndexFrame > indexFrame
        ) {
            return
        }
        calculatorMatrixDraw(canvasDraw)
        onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
    }

    fun playPreview(itemEffect: BaseItemEffect) {
        // Uses the range of the item passed in, not this one. The start frame, end frame and
        // preview flag are set before the replay starts.
        CustomViewMain.setIndexFrame(itemEffect.itemEffectData.startIndexFrame)
        CustomViewMain.setPreviewEndFrame(itemEffect.itemEffectData.endIndexFrame)
        CustomViewMain.setPreview(true)
        mainEditorActivity.rePlayPreview()
    }
}
