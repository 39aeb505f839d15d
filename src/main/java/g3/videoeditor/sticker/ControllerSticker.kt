/*
 * Keeps an ordered list of stickers and one selected index, and turns touch gestures into
 * selection, dragging, zooming and rotating, deleting, flipping and editing of the selected
 * sticker. List order is stacking order: the last entry is drawn on top, and it is the first one
 * hit-tested. The draw passes render each initialized sticker once, split by its front-layer flag,
 * and then draw the tool handles over the selected one. ACTION_DOWN sets the button flags and
 * start snapshots that ACTION_MOVE and ACTION_UP later read. `init` must run before any add,
 * because every add dereferences `mainEditorActivity!!`. Further methods forward style edits to
 * the selected sticker or write sticker assets into a template folder.
 */
package g3.videoeditor.sticker

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.util.Log
import android.view.MotionEvent

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import g3.version2.saveproject.itemData.ItemStickerData
import g3.version2.text.entities.ModelTextBubble
import g3.version2.text.entities.TextTemplate
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.myinterface.ControllerStickerListener
import g3.videoeditor.util.AppUtil
import g3.videoeditor.util.BitmapPoolPro
import g3.videoeditor.util.CheckPointInPath

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.concurrent.ExecutionException

import kotlin.math.atan2
import kotlin.math.sqrt

import lib.mylibutils.MyLog

import zensaria.util.ExtraUtils
import zensaria.util.UtilLib

class ControllerSticker {
    private val tag = "ControllerSticker"
    @Volatile var listItemSticker = ArrayList<ItemSticker>()
    /**
     * A value of -1, or any other out-of-range value, means nothing is selected, and every reader
     * range-checks it. It starts at 0 even while the list is empty, which these checks also treat
     * as no selection.
     */
    @Volatile private var indexItemSelected = 0
    val toolsSticker = ToolsSticker()
    /**
     * The four button flags are set on ACTION_DOWN by hit-testing the tool icons. ACTION_DOWN and
     * ACTION_MOVE read them later to decide between the button action, zoom/rotate and drag.
     */
    var isSelectedBtnDelete = false
    var isSelectedBtnZoomRotate = false
    var isSelectedBtnFlip = false
    var isSelectedBtnEdit = false
    /**
     * `oldDist` and `oldRotate` hold the distance and angle from the sticker's `pointRotate` to
     * the finger at ACTION_DOWN on the zoom handle. `scaleStart` and `rotateStart` snapshot the
     * sticker's own values at that same moment.
     */
    var oldDist = 1f
    var oldRotate = 1f
    var scaleStart = 1f
    var rotateStart = 1f
    /**
     * `pointStart` is the finger position at ACTION_DOWN and `savePositionStart` is the sticker
     * translation then. A drag adds the finger delta to the saved translation, so it never builds
     * on rounding from earlier moves.
     */
    var pointStart = PointF(0f, 0f)
    var savePositionStart = PointF(0f, 0f)
    /**
     * `drawTools` refreshes both on every call. The zoom gesture uses them to cap the scale, and
     * they stay 0 until the first `drawTools` call.
     */
    var heightCanvas: Int = 0
    var widthCanvas: Int = 0
    var mainEditorActivity: MainEditorActivity? = null
    var isDrag = false
    /**
     * Every draw method checks this flag first. The delete methods clear it while they change the
     * list.
     */
    var isDraw = false
    /**
     * While this is true, `onTouch` ignores every event, including the closing redraw request.
     */
    var lockedTouch = false
    /**
     * Set once a drag has actually moved the sticker and hidden the tools. ACTION_UP reads it to
     * show the tools again.
     */
    var isDragHideTools = false
    /**
     * The property setter gets a different JVM name, so it does not clash with the explicit
     * `setOnControllerStickerListener` method of the same signature.
     */
    @set:JvmName("onControllerStickerListenerValue")
    var onControllerStickerListener: ControllerStickerListener? = null

    fun setOnControllerStickerListener(listener: ControllerStickerListener?) {
        onControllerStickerListener = listener
    }
    var bitmapPoolPro: BitmapPoolPro? = null

    /**
     * Both values are copied into every sticker built by the private `addSticker`, not only into
     * frames. After `addStickerTypeFrame` sets them, they carry over into later non-frame adds.
     */
    var linkItemFrame = ""
    var totalFileNeedDownForOneFrame = 0

    /**
     * A scale offset taken on the first ACTION_MOVE of a zoom gesture. It makes the first computed
     * scale equal `scaleStart`, so the sticker does not jump when the finger starts moving.
     */
    var saiso = 0.0f

    /**
     * Frees the bitmap pool and every sticker, but leaves them in the list.
     */
    fun release() {
        bitmapPoolPro?.release()
        for (item in listItemSticker) {
            item.release()
        }
    }

    /**
     * Returns null for any index outside the list, including -1, so callers can use `?.` instead
     * of checking the range themselves.
     */
    private fun getItemStickerFromList(index: Int, listItemSticker: ArrayList<ItemSticker>): ItemSticker? {
        if (index > -1 && index < listItemSticker.size) {
            return listItemSticker[index]
        } else {
            return null
        }
    }

    /**
     * The check ignores case and looks for a substring. For example, "screen_add" gives SCREEN,
     * while "SRC", "" or anything else gives SRC_OVER.
     */
    private fun getModeDraw(modeDraw: String): PorterDuff.Mode {
        val modeUpper = modeDraw.uppercase()
        if (modeUpper.contains("SCREEN")) {
            return PorterDuff.Mode.SCREEN
        }
        return PorterDuff.Mode.SRC_OVER
    }

    // Sticker
    fun addSticker(pathFileOrFolder: String, urlCover: String, titleShow: String, typeSticker: TypeSticker = TypeSticker.ONE_PHOTO, modeDraw: String, onSuccess: (itemStickerParam: ItemSticker) -> Unit) {
        // Text is empty and there is no bitmap here, so an empty path makes the main `addSticker`
        // return early. In that case nothing is added and `onSuccess` never runs.
        addSticker(pathFileOrFolder, "", urlCover, titleShow, null, typeSticker, modeDraw, onSuccess)
    }

    /**
     * If `bitmap` is null, the path and text are both empty, so the main `addSticker` rejects the
     * frame. The frame link and count are still stored on the controller, though.
     */
    fun addStickerTypeFrame(bitmap: Bitmap? = null, linkItemFrame: String, totalFileNeedDownForOneFrame: Int, onSuccess: (itemStickerParam: ItemSticker) -> Unit) {
        this.linkItemFrame = linkItemFrame
        this.totalFileNeedDownForOneFrame = totalFileNeedDownForOneFrame
        addSticker("", "", "", "", bitmap, TypeSticker.FRAME, "", onSuccess)
    }

    /**
     * Rebuilds a sticker from saved data and keeps that data's id. Unlike the main `addSticker`,
     * it starts `init` before the item is in the list. If `init` finishes synchronously,
     * `onSuccess` therefore runs before the item is added and selected.
     */
    fun addStickerFrame(bitmap: Bitmap? = null, itemStickerData: ItemStickerData, onSuccess: (itemStickerParam: ItemSticker) -> Unit) {
        val itemStickerParam = ItemSticker()
        itemStickerParam.itemStickerData = itemStickerData
        // Reports `onMovedItem` with the same index twice, using whatever index is selected when
        // loading ends, which may not be this sticker's index.
        itemStickerParam.onLoadSuccess = {
            toolsSticker.showTools(true)
            onControllerStickerListener?.onMovedItem(indexItemSelected, indexItemSelected)
        }
        // The tools are shown or hidden only if this sticker is still the selected one. The match
        // is by id, so a later change of selection or list order is followed.
        itemStickerParam.onShow = { isShow ->
            if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
                if (listItemSticker[indexItemSelected].itemStickerData.id == itemStickerParam.itemStickerData.id) {
                    if (isShow) {
                        toolsSticker.showTools(true)
                    } else {
                        toolsSticker.showTools(false)
                    }
                }
            }
        }
        // A supplied bitmap replaces anything already in the photo list, so it becomes the only
        // photo.
        if (bitmap != null) {
            itemStickerParam.listPhoto.clear()
            itemStickerParam.listPhoto.add(bitmap)
        }
        itemStickerParam.init(this, mainEditorActivity!!, onInitDone = {
            onSuccess.invoke(itemStickerParam)
        })
        listItemSticker.add(itemStickerParam)
        // The newly added sticker is last in the list, so it becomes selected and sits on top.
        indexItemSelected = listItemSticker.size - 1
        onControllerStickerListener?.onAddItem(indexItemSelected)
        MyLog.d(tag, "addSticker")
    }

    /**
     * Follows the same steps as `addStickerFrame` but keeps the sticker's own photo list. `init`
     * here also starts before the item joins the list.
     */
    fun addSticker(itemStickerData: ItemStickerData, onSuccess: (itemStickerParam: ItemSticker) -> Unit) {
        val itemStickerParam = ItemSticker()
        itemStickerParam.itemStickerData = itemStickerData
        itemStickerParam.onLoadSuccess = {
            toolsSticker.showTools(true)
            onControllerStickerListener?.onMovedItem(indexItemSelected, indexItemSelected)
        }
        itemStickerParam.onShow = { isShow ->
            if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
                if (listItemSticker[indexItemSelected].itemStickerData.id == itemStickerParam.itemStickerData.id) {
                    if (isShow) {
                        toolsSticker.showTools(true)
                    } else {
                        toolsSticker.showTools(false)
                    }
                }
            }
        }
        itemStickerParam.init(this, mainEditorActivity!!, onInitDone = {
            onSuccess.invoke(itemStickerParam)
        })
        listItemSticker.add(itemStickerParam)
        indexItemSelected = listItemSticker.size - 1
        onControllerStickerListener?.onAddItem(indexItemSelected)
        MyLog.d(tag, "addSticker")
    }

    // Text
    fun addStickerTypeText(txt: String, onSuccess: (itemStickerParam: ItemSticker) -> Unit) {
        // "SRC" maps to SRC_OVER in `getModeDraw`. An empty `txt` is rejected, because the path is
        // empty and there is no bitmap.
        addSticker("", txt, "", "", null, TypeSticker.TEXT, "SRC", onSuccess)
    }

    fun addStickerTypeText(itemStickerData: ItemStickerData, onSuccess: (itemStickerParam: ItemSticker) -> Unit) {
        addSticker(itemStickerData, onSuccess)
    }

    // Main Add
    private fun addSticker(
        pathFileOrFolder: String = "",
        txt: String = "",
        urlCover: String = "",
        titleShow: String = "",
        bitmap: Bitmap? = null,
        typeSticker: TypeSticker = TypeSticker.ONE_PHOTO,
        modeDraw: String, onSuccess: (itemStickerParam: ItemSticker) -> Unit
    ) {
        // A sticker needs at least a path, a text or a bitmap. Otherwise nothing is added, no
        // listener is called and `onSuccess` never runs.
        if (pathFileOrFolder.isEmpty() && txt.isEmpty() && bitmap == null) {
            Log.e(tag, "Add sticker pathFileOrFolder = empty")
            return
        }
        val itemStickerParam = ItemSticker()
        // The id is a hash of the current time in milliseconds. Selection by id, `onShow` and
        // `updateIndexFrame` all look stickers up by it, so two stickers made in the same
        // millisecond share one id and those lookups cannot tell them apart.
        itemStickerParam.itemStickerData.id = UtilLib.getInstance().md5(System.currentTimeMillis().toString())
        MyLog.d(tag, "itemStickerParam.itemStickerData.id C = " + itemStickerParam.itemStickerData.id)
        itemStickerParam.itemStickerData.pathFolder = pathFileOrFolder
        itemStickerParam.itemStickerData.textString = txt
        itemStickerParam.itemStickerData.urlCover = urlCover
        itemStickerParam.itemStickerData.linkItemFrame = linkItemFrame

        itemStickerParam.itemStickerData.totalFileNeedDownForOneFrame = totalFileNeedDownForOneFrame

        itemStickerParam.itemStickerData.titleShow = titleShow
        itemStickerParam.itemStickerData.typeSticker = typeSticker

        // Maps the mode name to a Porter-Duff mode through `getModeDraw`.
        itemStickerParam.itemStickerData.modeDraw = getModeDraw(modeDraw)

        itemStickerParam.onLoadSuccess = {
            toolsSticker.showTools(true)
            onControllerStickerListener?.onMovedItem(indexItemSelected, indexItemSelected)
        }
        itemStickerParam.onShow = { isShow ->
            if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
                if (listItemSticker[indexItemSelected].itemStickerData.id == itemStickerParam.itemStickerData.id) {
                    if (isShow) {
                        toolsSticker.showTools(true)
                    } else {
                        toolsSticker.showTools(false)
                    }
                }
            }
        }
        if (bitmap != null) {
            itemStickerParam.listPhoto.clear()
            itemStickerParam.listPhoto.add(bitmap)
        }
        // Here the item joins the list before `init` starts, so it is already present if
        // `onInitDone` fires at once.
        listItemSticker.add(itemStickerParam)
        itemStickerParam.init(this, mainEditorActivity!!, onInitDone = {
            onSuccess.invoke(itemStickerParam)
        })
        indexItemSelected = listItemSticker.size - 1
        MyLog.d("LOC_VP_SIZE", "3=" + listItemSticker.size)
        onControllerStickerListener?.onAddItem(indexItemSelected)
        MyLog.d(tag, "addSticker")
    }

    /**
     * Must run before any add, because every add dereferences `mainEditorActivity!!`. It also
     * creates the bitmap pool that `checkAndClearBitmap` trims and turns drawing on.
     */
    fun init(mainEditorActivityParam: MainEditorActivity) {
        mainEditorActivity = mainEditorActivityParam
        bitmapPoolPro = BitmapPoolPro()
        toolsSticker.init(mainEditorActivity!!)
        isDraw = true
    }

    /**
     * Reselecting the current index only shows the tools again. An out-of-range position is still
     * stored, for example -1, and it hides the tools, which deselects the sticker.
     */
    @Synchronized
    fun setIndexStickerSelected(position: Int) {
        if (position == indexItemSelected) {
            toolsSticker.showTools(true)
            return
        }
        if (position > -1 && position < listItemSticker.size) {
            indexItemSelected = position
            toolsSticker.showTools(true)
        } else {
            indexItemSelected = position
            toolsSticker.showTools(false)
        }
    }

    // The id of the selected sticker; setting it selects the sticker with that id.
    var indexStickerSelected: String
        get() = itemStickerCurrent?.itemStickerData?.id ?: ""
        /**
         * Setting the property runs the lookup by id below.
         */
        @JvmName("indexStickerSelectedValue") set(value) {
            setIndexStickerSelected(value)
        }

    /**
     * Selects the first sticker whose id matches. If none matches, the selection and the tools are
     * left unchanged.
     */
    fun setIndexStickerSelected(idItemSticker: String) {
        for (i in listItemSticker.indices) {
            if (listItemSticker[i].itemStickerData.id == idItemSticker) {
                setIndexStickerSelected(i)
                return
            }
        }
    }

    /**
     * Flips `isDraw`, so two calls restore the previous state.
     */
    @Synchronized
    fun none() {
        isDraw = !isDraw
    }

    /**
     * The back-layer pass draws initialized stickers that are not flagged front, in list order.
     * `drawAfter` draws the front-flagged ones, so each sticker appears in exactly one pass.
     */
    @Synchronized
    fun drawBefore(canvas: Canvas, indexFrame: Int, paint: Paint) {
        if (isDraw) {
            for (i in listItemSticker.indices) {
                if (listItemSticker[i].itemStickerData.isInit) {
                    if (listItemSticker[i].itemStickerData.isLayerFront) {

                    } else {
                        listItemSticker[i].draw(canvas, indexFrame, paint)
                    }
                }
            }
        }
    }

    @Synchronized
    fun drawAfter(canvas: Canvas, indexFrame: Int, paint: Paint) {
        if (isDraw) {
            for (i in listItemSticker.indices) {
                if (listItemSticker[i].itemStickerData.isInit) {
                    if (listItemSticker[i].itemStickerData.isLayerFront) {
                        listItemSticker[i].draw(canvas, indexFrame, paint)
                    } else {

                    }
                }
            }
        }
    }

    /**
     * Called after the removal, so only the stickers that are left are checked. If another sticker
     * still uses the same folder, the pooled bitmaps are kept; otherwise each of the removed
     * sticker's paths is taken out of the pool.
     */
    private fun checkAndClearBitmap(pathFolderBitmap: String, listPathBitmap: ArrayList<String>) {
        for (i in listItemSticker.indices) {
            if (listItemSticker[i].itemStickerData.pathFolder == pathFolderBitmap) {
                return
            }
        }
        for (i in listPathBitmap.indices) {
            bitmapPoolPro?.removeOne(listPathBitmap[i])
        }
    }

    /**
     * Removes the sticker by index without hiding the tools, notifying the listener or asking for
     * a redraw, and it always clears the selection. It returns the removed id, or "" when the
     * index is out of range.
     */
    fun deleteSticker(indexItemNeedDelete: Int): String {
        if (indexItemNeedDelete > -1 && indexItemNeedDelete < listItemSticker.size) {
            // Drawing is switched off while the list changes, so a draw pass that checks `isDraw`
            // in the meantime skips the list.
            isDraw = false
            val oldFolder = listItemSticker[indexItemNeedDelete].itemStickerData.pathFolder
            val oldListPathBitmap = listItemSticker[indexItemNeedDelete].listPathBitmap
            val oldId = listItemSticker[indexItemNeedDelete].itemStickerData.id
            listItemSticker.removeAt(indexItemNeedDelete)
            isSelectedBtnDelete = false
            isSelectedBtnZoomRotate = false
            indexItemSelected = -1
            isDraw = true

            // clear memory
            checkAndClearBitmap(oldFolder, oldListPathBitmap)
            return oldId
        } else {
            return ""
        }
    }

    /**
     * Removes the selected sticker. The listener gets its old index, the new list size and its id,
     * and then the editor is asked to redraw. Nothing happens when nothing is selected.
     */
    fun deleteSticker() {
        if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            isDraw = false
            toolsSticker.showTools(false)
            val oldFolder = listItemSticker[indexItemSelected].itemStickerData.pathFolder
            val oldListPathBitmap = listItemSticker[indexItemSelected].listPathBitmap
            val oldId = listItemSticker[indexItemSelected].itemStickerData.id
            listItemSticker.removeAt(indexItemSelected)
            onControllerStickerListener?.onDeleteItem(indexItemSelected, listItemSticker.size, oldId)
            isSelectedBtnDelete = false
            isSelectedBtnZoomRotate = false
            indexItemSelected = -1
            isDraw = true

            // clear memory
            checkAndClearBitmap(oldFolder, oldListPathBitmap)

            mainEditorActivity?.refreshDraw()
        }
    }

    /**
     * The canvas size is recorded even when saving. The handles are drawn only for preview and
     * only for an initialized selected sticker.
     */
    @Synchronized
    fun drawTools(isSave: Boolean, canvas: Canvas) {
        widthCanvas = canvas.width
        heightCanvas = canvas.height
        if (isDraw && !isSave) {
            val itemSticker = getItemStickerFromList(indexItemSelected, listItemSticker)
            if (itemSticker != null && itemSticker.itemStickerData.isInit) {
                toolsSticker.drawTools(itemSticker, canvas)
            }
        }
    }

    /**
     * The hit box has the bitmap's size with its top-left corner at `point`. The bounds are
     * strict, so a touch exactly on an edge misses.
     */
    private fun isTouchToBitmap(event: MotionEvent, point: PointF, bitmap: Bitmap): Boolean {
        if (point.x < event.x && event.x < point.x + bitmap.width &&
            point.y < event.y && event.y < point.y + bitmap.height
        ) {
            return true
        } else {
            return false
        }
    }

    /**
     * Returns the straight-line distance from `point1` to the touch. For example, (100,100) to
     * (103,104) gives 5.
     */
    private fun spacing(point1: PointF, event: MotionEvent): Float {
        val x = point1.x - event.x
        val y = point1.y - event.y
        return sqrt((x * x + y * y).toDouble()).toFloat()
    }

    /**
     * Returns the angle of the vector from the touch to `point1`, in degrees within (-180, 180].
     * For example, point (100,100) and touch (100,200) give atan2(-100, 0), which is -90.
     */
    private fun calculateRotation(point1: PointF, event: MotionEvent): Float {
        val x = point1.x - event.x
        val y = point1.y - event.y
        val radians = atan2(y.toDouble(), x.toDouble())
        return Math.toDegrees(radians).toFloat()
    }

    /**
     * Requires a valid selected index. For example, [A,B,C] with index 0 selected becomes [B,C,A]
     * with index 2, so the touched sticker is drawn last and is hit-tested first.
     */
    private fun pushStickerToTop() {
        val sticker = listItemSticker[indexItemSelected]
        listItemSticker.removeAt(indexItemSelected)
        listItemSticker.add(sticker)
        indexItemSelected = listItemSticker.size - 1
    }

    fun setTypeFace(pathFont: String) {
        val itemSticker = getItemStickerFromList(indexItemSelected, listItemSticker)
        itemSticker?.setTypeFace(pathFont)
    }

    fun setTypeFace(pathFont: String, indexTypeFace: Int) {
        val itemSticker = getItemStickerFromList(indexItemSelected, listItemSticker)
        itemSticker?.setTypeFace(pathFont, indexTypeFace)
    }

    /**
     * This getter and the ones below read from the selected sticker's data and return 0 or 0f when
     * nothing is selected, so that value is also what the UI shows with no selection.
     */
    fun getIndexFont(): Int {
        if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            return listItemSticker[indexItemSelected].itemStickerData.indexFont
        } else {
            return 0
        }
    }

    fun getIndexColor(): Int {
        if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            return listItemSticker[indexItemSelected].itemStickerData.indexColor
        } else {
            return 0
        }
    }

    fun getDeviationXShadow(): Float {
        if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            return listItemSticker[indexItemSelected].itemStickerData.deviationXShadow
        } else {
            return 0f
        }
    }

    fun getDeviationYShadow(): Float {
        if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            return listItemSticker[indexItemSelected].itemStickerData.deviationYShadow
        } else {
            return 0f
        }
    }

    fun getIndexColorShadow(): Int {
        if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            return listItemSticker[indexItemSelected].itemStickerData.indexColorShadow
        } else {
            return 0
        }
    }

    fun getRadiusShadow(): Float {
        if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            return listItemSticker[indexItemSelected].itemStickerData.textBlurShadow
        } else {
            return 0f
        }
    }

    /**
     * The progress value is stored as the text blur radius that `getRadiusShadow` reads back.
     */
    fun putRadiusShadow(progress: Float) {
        if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            listItemSticker[indexItemSelected].itemStickerData.textBlurShadow = progress
        }
    }

    fun getIndexTransition(): Int {
        if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            return listItemSticker[indexItemSelected].itemStickerData.indexTransition
        } else {
            return 0
        }
    }

    fun getAlpha(): Int {
        if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            return listItemSticker[indexItemSelected].itemStickerData.alpha
        } else {
            return 0
        }
    }

    fun getSpeed(): Int {
        if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            return listItemSticker[indexItemSelected].itemStickerData.speed
        } else {
            return 0
        }
    }

    fun putAlpha(progress: Int) {
        if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            listItemSticker[indexItemSelected].itemStickerData.alpha = progress
        }
    }

    fun putSpeed(progress: Int) {
        if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            listItemSticker[indexItemSelected].itemStickerData.speed = progress
        }
    }

    fun noneBubble() {
        val itemSticker = getItemStickerFromList(indexItemSelected, listItemSticker)
        itemSticker?.noneBubble()
    }

    /**
     * Returns true, meaning front layer, when nothing is selected.
     */
    fun getLayer(): Boolean {
        val itemSticker = getItemStickerFromList(indexItemSelected, listItemSticker)
        if (itemSticker != null) {
            MyLog.d(tag, "getLayer indexItemSelected = " + indexItemSelected + "  " + itemSticker.itemStickerData.isLayerFront)
            return itemSticker.itemStickerData.isLayerFront
        }
        return true
    }

    /**
     * Changes the layer of the selected sticker, which moves it between `drawBefore` and
     * `drawAfter`, and tells the listener the new layer.
     */
    fun setLayer(checked: Boolean) {
        val itemSticker = getItemStickerFromList(indexItemSelected, listItemSticker)
        if (itemSticker != null) {
            MyLog.d("AAAA", "indexItemSelected = " + indexItemSelected + " ")
            itemSticker.itemStickerData.isLayerFront = checked
            onControllerStickerListener?.onSortLayerChange(checked)
        }
    }

    /**
     * Sends the selected sticker's index and current text to the listener. The controller itself
     * does not edit anything.
     */
    fun editSticker() {
        val itemSticker = getItemStickerFromList(indexItemSelected, listItemSticker)
        itemSticker?.let { itemSticker1 ->
            itemSticker1.itemStickerData?.let { itemStickerData ->
                itemStickerData.textString?.let { txt ->
                    onControllerStickerListener?.onEditText(indexItemSelected, txt)
                }
            }
        }
    }

    /**
     * Only the flip tool button on ACTION_DOWN calls this.
     */
    private fun flipSticker() {
        val itemSticker = getItemStickerFromList(indexItemSelected, listItemSticker)
        itemSticker?.flip()
    }

    fun setColor(color: Int) {
        val itemSticker = getItemStickerFromList(indexItemSelected, listItemSticker)
        itemSticker?.updateColor(color)
    }

    fun setColor(color: Int, indexColor: Int) {
        val itemSticker = getItemStickerFromList(indexItemSelected, listItemSticker)
        itemSticker?.updateColor(color, indexColor)
    }

    fun setColorShadow(color: Int, indexColor: Int) {
        val itemSticker = getItemStickerFromList(indexItemSelected, listItemSticker)
        itemSticker?.updateColorShadow(color, indexColor)
    }

    fun setTextJson(textBubble: ModelTextBubble) {
        val itemSticker = getItemStickerFromList(indexItemSelected, listItemSticker)
        itemSticker?.setTextJson(textBubble)
    }

    fun setTextTemplateJson(textTemplate: TextTemplate, bitmapTextureParam: Bitmap?) {
        val itemSticker = getItemStickerFromList(indexItemSelected, listItemSticker)
        itemSticker?.setTextJsonTemplate(textTemplate, bitmapTextureParam)
    }

    fun setBubble(linkBubble: String, linkMask: String, bitmapBubble: Bitmap?, bitmapMask: Bitmap?) {
        val itemSticker = getItemStickerFromList(indexItemSelected, listItemSticker)
        itemSticker?.setBubble(linkBubble, linkMask, bitmapBubble, bitmapMask)
    }

    fun getTxtOfItem(): String {
        val itemSticker = getItemStickerFromList(indexItemSelected, listItemSticker)
        if (itemSticker != null) {
            return itemSticker.itemStickerData.textString
        }
        return ""
    }

    fun updateTextSticker(txt: String) {
        val itemSticker = getItemStickerFromList(indexItemSelected, listItemSticker)
        itemSticker?.updateText(txt)
    }

    /**
     * Every sticker with a matching id gets the new frame range. An unknown id changes nothing.
     */
    fun updateIndexFrame(idItemSticker: String, indexFrameStart: Int, indexFrameEnd: Int) {
        Log.d(tag, "itemStickerParam.itemStickerData.id D = " + idItemSticker)
        for (itemSticker in listItemSticker) {
            Log.d(tag, "itemStickerParam.itemStickerData.id E = " + itemSticker.itemStickerData.id)
            if (itemSticker.itemStickerData.id == idItemSticker) {
                itemSticker.itemStickerData.startIndexFrame = indexFrameStart
                itemSticker.itemStickerData.endIndexFrame = indexFrameEnd
                Log.d(tag, "updateIndexFrame DONE")
            }
        }
    }

    /**
     * Returns the same sticker as `itemStickerCurrent`, through `getItemStickerFromList`.
     */
    val itemSticker: ItemSticker?
        get() = getItemStickerFromList(indexItemSelected, listItemSticker)

    fun getItemStickerWithIndex(index: Int): ItemSticker? {
        if (index > -1 && index < listItemSticker.size) {
            return listItemSticker[index]
        }
        return null
    }

    val itemStickerCurrent: ItemSticker?
        get() {
            if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
                return listItemSticker[indexItemSelected]
            }
            return null
        }

    /**
     * The JVM name keeps this function from clashing with the generated getter of
     * `itemStickerCurrent`.
     */
    @JvmName("itemStickerCurrentFun")
    fun getItemStickerCurrent(): ItemSticker? = itemStickerCurrent

    // The values of the selected sticker, read as properties.
    val indexFont: Int
        /**
         * Each getter gets its own JVM name, so it does not clash with the explicit `getXxx()`
         * function it calls.
         */
        @JvmName("indexFontValue") get() = getIndexFont()
    val indexColor: Int
        @JvmName("indexColorValue") get() = getIndexColor()
    val deviationXShadow: Float
        @JvmName("deviationXShadowValue") get() = getDeviationXShadow()
    val deviationYShadow: Float
        @JvmName("deviationYShadowValue") get() = getDeviationYShadow()
    val indexColorShadow: Int
        @JvmName("indexColorShadowValue") get() = getIndexColorShadow()
    val radiusShadow: Float
        @JvmName("radiusShadowValue") get() = getRadiusShadow()
    val indexTransition: Int
        @JvmName("indexTransitionValue") get() = getIndexTransition()
    val alpha: Int
        @JvmName("alphaValue") get() = getAlpha()
    val speed: Int
        @JvmName("speedValue") get() = getSpeed()
    val listItemStickerData: ArrayList<ItemStickerData>
        @JvmName("listItemStickerDataValue") get() = getListItemStickerData()

    /**
     * The new translation is the saved start position plus the finger's offset from ACTION_DOWN.
     * For example, start (50,60), down at (200,300) and now at (230,290) give (80,50).
     */
    private fun updatePositionForItem(event: MotionEvent, item: ItemSticker) {
        val xm = event.getX() - pointStart.x
        val ym = event.getY() - pointStart.y
        val x = xm + savePositionStart.x
        val y = ym + savePositionStart.y
        item.itemStickerData.pointTranslate = PointF(x, y)
    }

    /**
     * The scan runs from the top of the stack down and skips stickers that are uninitialized or
     * invisible. It returns -1 when no polygon contains the touch.
     */
    private fun findItemWhenOnTouchDown(event: MotionEvent): Int {
        for (i in listItemSticker.indices.reversed()) {
            if (listItemSticker[i].itemStickerData.isInit) {
                if (listItemSticker[i].itemStickerData.isVisible) {
                    if (checkPointInPath(event, getPolygon(listItemSticker[i]))) {
                        return i
                    }
                }
            }
        }
        return -1
    }

    /**
     * Touch coordinates are truncated to whole pixels before the polygon test.
     */
    private fun checkPointInPath(event: MotionEvent, polygon: Array<Point>): Boolean {
        val length = polygon.size
        val p = Point(event.getX().toInt(), event.getY().toInt())
        return CheckPointInPath.isInside(polygon, length, p)
    }

    fun resetCanvasFrame() {
        for (i in listItemSticker.indices) {
            listItemSticker[i].resetCanvasFrame()
        }
    }

    fun resetForSave() {
        toolsSticker.showTools(false)
    }

    /**
     * As a side effect it marks every sticker to load from the frame cache. The list holds the
     * stickers' own data objects, so later edits to them show through.
     */
    fun getListItemStickerData(): ArrayList<ItemStickerData> {
        val listItemStickerData = ArrayList<ItemStickerData>()
        for (i in listItemSticker) {
            i.itemStickerData.isLoadFrameCache = true
            i.itemStickerData?.let { listItemStickerData.add(it) }
        }
        return listItemStickerData
    }

    /**
     * Each file is named after a hash of `linkItemFrame`, so stickers with the same link share one
     * PNG. If the file already exists, it is not written again, but its path is still recorded on
     * the sticker.
     */
    fun saveBitmapFrameToStore(pathFolder: String) {
        for (itemSticker in listItemSticker) {
            val bitmap = itemSticker.listPhoto[0]
            val fullPath = pathFolder + "/" + UtilLib.getInstance().md5(itemSticker.itemStickerData.linkItemFrame) + ".png"
            itemSticker.itemStickerData.pathSaveBitmapFrame = fullPath
            if (File(fullPath).exists()) {
                continue
            }
            ExtraUtils.saveBitmapToPNG(bitmap, fullPath)
        }
    }

    /**
     * Only FRAME stickers are saved, from their first photo, at a path built from the folder and
     * the frame link.
     */
    fun saveFrameForTemplate(pathFolder: String) {
        for (itemSticker in listItemSticker) {
            if (itemSticker.itemStickerData.typeSticker == TypeSticker.FRAME) {
                val bitmap = itemSticker.listPhoto[0]
                Log.d(tag, "saveFrameForTemplate = " + itemSticker.itemStickerData.linkItemFrame)
                ExtraUtils.saveBitmapToPNG(bitmap, AppUtil.getFullPath(pathFolder, itemSticker.itemStickerData.linkItemFrame, "png"))
            }
        }
    }

    /**
     * Only ONE_PHOTO and LIST_PHOTO stickers are saved. A GIF path is fetched through Glide, and
     * `get()` blocks the calling thread until the GIF arrives.
     */
    @Throws(IOException::class, InterruptedException::class, ExecutionException::class)
    fun saveStickerForTemplate(pathFolder: String) {
        for (itemSticker in listItemSticker) {
            if (itemSticker.itemStickerData.typeSticker != TypeSticker.LIST_PHOTO && itemSticker.itemStickerData.typeSticker != TypeSticker.ONE_PHOTO) {
                continue
            }
            if (itemSticker.itemStickerData.pathFolder.isNotEmpty() && itemSticker.itemStickerData.pathFolder.endsWith(".gif")) {
                val fullPath = pathFolder + "/" + UtilLib.getInstance().md5(itemSticker.itemStickerData.pathFolder) + ".gif"
                val byteBuffer = Glide.with(mainEditorActivity!!)
                    .asGif()
                    .load(itemSticker.itemStickerData.pathFolder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .submit()
                    .get()
                    .buffer
                // Writes the raw GIF bytes that Glide holds, under a hashed file name, rather than
                // re-encoding frames.
                FileOutputStream(File(fullPath)).use { output ->
                    val capacity = byteBuffer.capacity()
                    val bytes = ByteArray(capacity)
                    ((byteBuffer.duplicate() as Buffer).clear() as ByteBuffer).get(bytes)
                    output.write(bytes, 0, capacity)
                }
                continue
            }
            // A remote sticker is saved as a PNG of its first photo. If `getFullPath` returns an
            // empty path, the sticker is skipped.
            if (itemSticker.itemStickerData.pathFolder.contains("http")) {
                val fullPath = AppUtil.getFullPath(pathFolder, itemSticker.itemStickerData.pathFolder, "png")
                Log.d(tag, "saveStickerForTemplate fullPath = " + fullPath)
                if (fullPath.isNotEmpty()) {
                    ExtraUtils.saveBitmapToPNG(itemSticker.listPhoto[0], fullPath)
                }
            }
        }
    }

    /**
     * For TEXT stickers it copies the font file, overwriting any copy already there, and writes
     * the texture as JPG and the bubble and mask as PNG. File names are a hash of the source link
     * plus its extension.
     */
    fun saveTextForTemplate(pathFolder: String) {
        for (itemSticker in listItemSticker) {
            if (itemSticker.itemStickerData.typeSticker == TypeSticker.TEXT) {
                // fonts bundled in assets are not copied
                if (itemSticker.itemStickerData.pathFont.isNotEmpty() && !itemSticker.itemStickerData.pathFont.startsWith("assets")) {
                    val fullPath = AppUtil.getFullPath(pathFolder, itemSticker.itemStickerData.pathFont)
                    if (fullPath.isNotEmpty()) {
                        val fileFont = File(itemSticker.itemStickerData.pathFont)
                        if (fileFont.exists()) {
                            fileFont.copyTo(File(fullPath), true)
                        }
                    }
                }
                if (itemSticker.itemStickerData.pathTexture.isNotEmpty() && itemSticker.itemStickerData.isTexture && itemSticker.bitmapTexture != null) {
                    val formatOfFile = AppUtil.getFormatOfFile(itemSticker.itemStickerData.pathTexture)
                    if (formatOfFile != null) {
                        val nameFile = UtilLib.getInstance().md5(itemSticker.itemStickerData.pathTexture) + "." + formatOfFile
                        val fullPath = pathFolder + "/" + nameFile
                        Log.d(tag, "fullPath Texture = " + fullPath)
                        ExtraUtils.saveBitmapToJPG(itemSticker.bitmapTexture, fullPath)
                    }
                }
                if (itemSticker.itemStickerData.linkBubble.isNotEmpty() && itemSticker.itemStickerData.isBgText && itemSticker.bitmapBubble != null) {
                    val formatOfFile = AppUtil.getFormatOfFile(itemSticker.itemStickerData.linkBubble)
                    if (formatOfFile != null) {
                        val nameFile = UtilLib.getInstance().md5(itemSticker.itemStickerData.linkBubble) + "." + formatOfFile
                        val fullPath = pathFolder + "/" + nameFile
                        Log.d(tag, "fullPath Bubble = " + fullPath)
                        ExtraUtils.saveBitmapToPNG(itemSticker.bitmapBubble, fullPath)
                    }
                    // The mask is written only inside the bubble branch, so a mask without an
                    // active bubble is not saved.
                    val formatOfFileMask = AppUtil.getFormatOfFile(itemSticker.itemStickerData.linkMask)
                    if (formatOfFileMask != null && itemSticker.bitmapMask != null) {
                        val nameFile = UtilLib.getInstance().md5(itemSticker.itemStickerData.linkMask) + "." + formatOfFileMask
                        val fullPath = pathFolder + "/" + nameFile
                        Log.d(tag, "fullPath mask = " + fullPath)
                        ExtraUtils.saveBitmapToPNG(itemSticker.bitmapMask, fullPath)
                    }
                }
            }
        }
    }

    /**
     * Builds the four corners that touch hit-testing uses. They lie on a circle around
     * `pointRotate` whose radius is half the diagonal of a square of side width×scale. Only the
     * width is used. For example, width 200 at scale 1 gives a radius of about 141.4.
     */
    private fun getPolygon(itemSticker: ItemSticker): Array<Point> {
        val polygon = arrayOf(
            Point(0, 0),
            Point(0, 0),
            Point(0, 0),
            Point(0, 0)
        )
        // `bitmapAnim` must already be loaded, which callers ensure by checking `isInit` first.
        var distan = (itemSticker.bitmapAnim!!.width * (itemSticker.itemStickerData.scale)).toDouble()
        val path = Path()
        distan = (distan * sqrt(2.0)) / 2

        path.addCircle(itemSticker.itemStickerData.pointRotate.x, itemSticker.itemStickerData.pointRotate.y, distan.toFloat(), Path.Direction.CW)

        val pathMeasure = PathMeasure(path, false)
        // The circle's path length is 2πr, so `len / 360 * degrees` turns an angle into the
        // distance along the path.
        val len = pathMeasure.length
        val pos = FloatArray(2)

        var i = 1
        var iPoint = 45
        // corner points lie on the circumscribed circle at 45° + k * 90°, shifted by the rotation
        while (i < 5) {
            pos[0] = 0f
            pos[1] = 0f
            run {
                var degrees = iPoint.toFloat()
                // Wraps the angle into [0, 360). For example, 45 + (-100) = -55, -55 % 360 = -55,
                // and (-55 + 360) % 360 = 305.
                degrees = ((degrees + itemSticker.itemStickerData.rotate) % 360f + 360f) % 360f
                pathMeasure.getPosTan(len / 360 * degrees, pos, null)
            }
            iPoint += 90
            if (iPoint > 360) {
                iPoint -= 360
            }
            // Corner k gets the point at 45 + 90k degrees plus the rotation, truncated to integer
            // pixels.
            polygon[i - 1] = Point(pos[0].toInt(), pos[1].toInt())
            i++
        }

        return polygon
    }

    /**
     * ACTION_DOWN picks a tool button or a sticker, ACTION_MOVE scales and rotates or drags, and
     * ACTION_UP applies the last drag position. Unless an early return happens, the photo timeline
     * is asked to redraw after every event.
     */
    fun onTouch(event: MotionEvent) {
        if (lockedTouch) {
            return
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (toolsSticker.isShowTools) {
                // The buttons are tested in this order: delete, flip, edit, zoom. A delete hit
                // removes the sticker and ends the event at once. Flip and edit act immediately on
                // the down press.
                var point = toolsSticker.pointBtnDelete
                isSelectedBtnDelete = isTouchToBitmap(event, point, toolsSticker.btnDelete!!)
                if (isSelectedBtnDelete) {
                    deleteSticker()
                    return
                }
                point = toolsSticker.pointBtnFlip
                isSelectedBtnFlip = isTouchToBitmap(event, point, toolsSticker.btnFlip!!)
                if (isSelectedBtnFlip) {
                    flipSticker()
                }
                point = toolsSticker.pointBtnEdit
                isSelectedBtnEdit = isTouchToBitmap(event, point, toolsSticker.btnEditText!!)
                if (isSelectedBtnEdit) {
                    editSticker()
                }
                point = toolsSticker.pointBtnRotate
                isSelectedBtnZoomRotate = isTouchToBitmap(event, point, toolsSticker.btnZoomRotate!!)
            } else {
                isSelectedBtnFlip = false
                isSelectedBtnEdit = false
            }

            // When no button was hit, the touch selects the topmost sticker under the finger and
            // raises it to the top. A miss deselects the sticker, hides the tools and notifies the
            // listener.
            if (!isSelectedBtnDelete && !isSelectedBtnZoomRotate && !isSelectedBtnFlip && !isSelectedBtnEdit) {
                indexItemSelected = findItemWhenOnTouchDown(event)
                Log.d(tag, "onTouch indexItemSelected = " + indexItemSelected)
                if (indexItemSelected == -1) {
                    toolsSticker.showTools(false)
                    onControllerStickerListener?.onUnSelect()
                    return
                } else {
                    val oldItem = indexItemSelected
                    pushStickerToTop()
                    onControllerStickerListener?.onMovedItem(oldItem, indexItemSelected)
                    toolsSticker.showTools(true)
                }
            }

            isDrag = true

            val itemSticker = getItemStickerFromList(indexItemSelected, listItemSticker)
            if (itemSticker == null) {
                return
            }
            if (!itemSticker.itemStickerData.isInit) {
                return
            }
            // Flip and edit are one-shot actions, so the same gesture must not also drag the
            // sticker.
            if (isSelectedBtnFlip || isSelectedBtnEdit) {
                isDrag = false
            }
            // Snapshots the distance, angle, scale and rotation used as the baseline for the
            // zoom/rotate moves that follow, and resets the offset.
            if (isSelectedBtnZoomRotate) {
                isDrag = false
                oldDist = spacing(PointF(itemSticker.itemStickerData.pointRotate.x, itemSticker.itemStickerData.pointRotate.y), event)
                oldRotate = calculateRotation(PointF(itemSticker.itemStickerData.pointRotate.x, itemSticker.itemStickerData.pointRotate.y), event)
                scaleStart = itemSticker.itemStickerData.scale
                rotateStart = itemSticker.itemStickerData.rotate
                saiso = 0.0f
            }
            // The drag baseline is recorded for every gesture, even one that will not drag.
            pointStart = PointF(event.getX(), event.getY())
            savePositionStart = PointF(itemSticker.itemStickerData.pointTranslate.x, itemSticker.itemStickerData.pointTranslate.y)
            isDragHideTools = false
            itemSticker.itemStickerData.isDrawAnim = false
            Log.d(tag, "onTouch aaaa indexItemSelected = " + indexItemSelected)
            Log.d(tag, "onTouch = ACTION_DOWN")
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
                val itemSticker = getItemStickerFromList(indexItemSelected, listItemSticker)
                if (itemSticker == null) {
                    return
                }
                if (isSelectedBtnZoomRotate) {
                    val newDist = spacing(PointF(itemSticker.itemStickerData.pointRotate.x, itemSticker.itemStickerData.pointRotate.y), event)
                    val scale = newDist / oldDist
                    val newRotate = calculateRotation(PointF(itemSticker.itemStickerData.pointRotate.x, itemSticker.itemStickerData.pointRotate.y), event)
                    val rotate = newRotate - oldRotate

                    // On the first move, `saiso` cancels the ratio so far. For example, a first
                    // ratio of 1.05 gives `saiso` -0.05, so `scaleTmp1` is 1.0. A later ratio of
                    // 1.5 gives 1.45, which means `scaleStart` + 0.45. If the first ratio is
                    // exactly 1, `saiso` stays 0 and is taken again on the next move.
                    if (saiso == 0.0f) {
                        saiso = 1 - scale
                    }
                    val scaleTmp1 = scale + saiso

                    // Both branches equal `scaleStart + scaleTmp1 - 1`, so the scale grows by
                    // adding the change in distance ratio, not by multiplying.
                    var scaleTmp = if (scaleTmp1 > 1) {
                        scaleStart + (scaleTmp1 - 1)
                    } else {
                        scaleStart - (1 - scaleTmp1)
                    }

                    // The lower bound is the smaller of the icon-to-bitmap width and height
                    // ratios, so at minimum one side matches the tool icon size.
                    var minScale = toolsSticker.widthIcon / itemSticker.bitmapAnim!!.width
                    if (minScale > (toolsSticker.heightIcon / itemSticker.bitmapAnim!!.height)) {
                        minScale = (toolsSticker.heightIcon / itemSticker.bitmapAnim!!.height)
                    }

                    // The upper bound is the smaller canvas-to-bitmap ratio plus 1. For example, a
                    // 1080×1920 canvas and a 540×540 bitmap give min(3, 4.56), which is 3.
                    var maxScale = (widthCanvas.toFloat() / itemSticker.bitmapAnim!!.width) + 1f
                    if (maxScale > ((heightCanvas.toFloat() / itemSticker.bitmapAnim!!.height) + 1f)) {
                        maxScale = (heightCanvas.toFloat() / itemSticker.bitmapAnim!!.height) + 1
                    }
                    if (scaleTmp < minScale) {
                        scaleTmp = minScale
                    }
                    if (scaleTmp > maxScale) {
                        scaleTmp = maxScale
                    }
                    itemSticker.itemStickerData.scale = scaleTmp
                    // The rotation is the start value plus the angle the finger has swept around
                    // `pointRotate` since ACTION_DOWN.
                    itemSticker.itemStickerData.rotate = (rotateStart + rotate)
                } else if (isDrag) {
                    Log.d(tag, "onTouch = isDrag")
                    updatePositionForItem(event, itemSticker)
                    isDragHideTools = true
                    toolsSticker.showTools(false)
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
                Log.d(tag, "onTouch = ACTION_UP")
                val itemSticker = getItemStickerFromList(indexItemSelected, listItemSticker)
                if (itemSticker == null) {
                    return
                }
                // The drag is applied once more with the release point, so the final position
                // matches where the finger was lifted.
                if (isDrag) {
                    updatePositionForItem(event, itemSticker)
                }
                if (isDragHideTools) {
                    toolsSticker.showTools(true)
                }
            }
        }
        // Asks the photo timeline to redraw after each handled event, if that chain exists.
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
    }
}
