/*
 * Plays a folder of numbered JPEG sky frames as an animated layer over an edited photo, with a
 * mask cutting the frames to the sky area. setSky loads the frames in a coroutine that can be
 * cancelled, publishing listPhoto early so playback starts before loading finishes. draw then
 * steps through listPhoto at 30 ticks per second, erases the non-sky part through bitmapSky, and
 * lays bitmapAlphaSky on top. Blur and feather sliders rebuild bitmapSky and bitmapAlphaSky in the
 * background from maskSky. init must run before the other methods, because they rely on canvas,
 * bitmapAlphaSky and the canvas size.
 */
package g3.videoeditor.sky

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Log

import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.GameThread
import g3.videoeditor.myObject.ManagerBitmap.bitmapOriginForAdjust
import g3.videoeditor.popup.PopupNoSky
import g3.videoeditor.util.UtilBitmap

import java.io.File

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ControllerSky {
    val tag = "ControllerSky"

    var indexFrame = 0
    var speed = 0
    var alphaSky = 0
    var featherSky = 0
    var blurSky = 0
    /**
     * Records which slider was changed last: putBlur sets TYPE_BLUR_BLUR and putFeather sets
     * TYPE_BLUR_BORDER.
     */
    var typeBlur = TYPE_BLUR_BORDER
    var listPhoto = ArrayList<Bitmap>()
    var listBlurPhoto = ArrayList<Bitmap>()

    var widthCanvas = 0
    var heightCanvas = 0
    /**
     * Scaled frame size shared by every frame in a folder; setSky sets it to 0 so the first
     * decoded frame of the next folder recomputes it.
     */
    var widthBitmap = 0
    var heightBitmap = 0

    var maskSky: Bitmap? = null
    var canvas: Canvas? = null

    var bitmapSky: Bitmap? = null
    var bitmapAlphaSky: Bitmap? = null
    var countDeltaTime = 0F
    var isDraw = false
    var isReadySave = true

    var mainEditorActivity: MainEditorActivity? = null
    var jobScope: Job? = null
    var pathFolder = ""

    private val typePhoto = "jpg"
    private val dot = "."
    private var isLoadBitmapOverlySky = false
    private var bitmapOverlaySky: Bitmap? = null
    private var matrixBitmapOverlaySky: Matrix? = null
    private val alphaOverlaySky = 50

    fun init(mainEditorActivity: MainEditorActivity, canvas: Canvas?, widthCanvas: Int, heightCanvas: Int) {
        this.mainEditorActivity = mainEditorActivity
        this.canvas = canvas
        this.widthCanvas = widthCanvas
        this.heightCanvas = heightCanvas
        resetValueToDefault()

        // bitmapAlphaSky has the original photo's size, and getBitmapAlphaSky later draws into it.
        bitmapAlphaSky = Bitmap.createBitmap(bitmapOriginForAdjust!!.width, bitmapOriginForAdjust!!.height, Bitmap.Config.ARGB_8888)
        getSky()
    }

    private var isShowMessageNoSky = false

    private fun getSky() {
        Log.e(tag, "getSky")
        if (bitmapOriginForAdjust != null && mainEditorActivity != null) {
            val bitmapOrigin = bitmapOriginForAdjust!!.copy(bitmapOriginForAdjust!!.config, true)
            Log.d(tag, "getSky bitmapOrigin.width = " + bitmapOrigin.width + " ")
            Log.d(tag, "getSky bitmapOrigin.height = " + bitmapOrigin.height + " ")

            // Returns without doing anything when both sides exceed 360 pixels; otherwise it only
            // writes log lines.
            if (bitmapOriginForAdjust!!.height > 360 && bitmapOriginForAdjust!!.width > 360) {
                return
            }
            // Ảnh quá nhỏ thì chỉ ghi log
            Log.e(tag, "============")
            Log.e(tag, "getSky bitmapOriginForAdjust.height = " + bitmapOriginForAdjust!!.height)
            Log.e(tag, "Không cắt được với bầu trời khi size chiều cao nhỏ hơn 350")
            Log.e(tag, "============")
        }
    }

    internal fun loadAllPhoto(): ArrayList<Bitmap> {
        val listPhoto = ArrayList<Bitmap>()
        if (File(pathFolder!!).isDirectory) {
            val listName = File(pathFolder!!).listFiles()
            if (listName != null) {
                // Every slot is filled first with one shared 10x10 placeholder, so that a frame
                // can go in by its index and frames that fail to decode leave a slot rather than
                // shifting later frames.
                val bitmapDefault = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
                for (i in listName.indices) {
                    listPhoto.add(bitmapDefault)
                }
                for (index in listName.indices) {
                    // When setSky or none cancels the job, the frames loaded so far are returned.
                    if (jobScope!!.isCancelled)
                        return listPhoto
                    System.currentTimeMillis()
                    // Frames are read as 1.jpg, 2.jpg and so on, counting up to the number of
                    // entries in the folder.
                    val bitmap = BitmapFactory.decodeFile(pathFolder + "/" + (index + 1) + dot + typePhoto)

                    if (bitmap != null) {
                        // The frame is scaled to cover the canvas. For example, a 1280x720 frame
                        // on a 1080x1920 canvas first gives 1080x607; that height is under 1920,
                        // so the size becomes 3413x1920.
                        if (widthBitmap == 0) {
                            widthBitmap = widthCanvas
                            heightBitmap = bitmap.height * widthBitmap / bitmap.width
                            if (heightBitmap < heightCanvas) {
                                heightBitmap = heightCanvas
                                widthBitmap = bitmap.width * heightBitmap / bitmap.height
                            }
                        }

                        listPhoto[index] = Bitmap.createScaledBitmap(bitmap, widthBitmap, heightBitmap, true)
                    }
                    // Once index 33 is processed, the list being filled is published and playback
                    // starts while the remaining frames keep loading into the same list.
                    if (index == 33) {
                        this.listPhoto = listPhoto
                        indexFrame = 0
                        countDeltaTime = 0f
                        isDraw = true
                        mainEditorActivity?.hideLoading()
                        Log.d(tag,"loadAllPhoto start draw now")
                    }
                }
                return listPhoto
            }
        }
        return listPhoto
    }

    internal fun getBitmapAlphaSky() {
        // XOR keeps the photo where bitmapSky is transparent, clears pixels where both are opaque,
        // and keeps bitmapSky where the photo is transparent. bitmapSky must be set first.
        val bitmapTmp = bitmapOriginForAdjust!!.copy(bitmapOriginForAdjust!!.config, true)
        val canvas = Canvas(bitmapAlphaSky!!)
        val paint = Paint()
        canvas.drawBitmap(bitmapTmp, 0F, 0F, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
        canvas.drawBitmap(this.bitmapSky!!, 0F, 0F, paint)
    }

    fun resetIndexForSave() {
        indexFrame = 0
    }

    fun setMask(mask: Bitmap?) {
        if (mask != null) {
            this.maskSky = mask
            // A new mask always rebuilds bitmapSky through the blur path, even if feather was the
            // last slider used.
            calculateBlur()
        }
    }

    fun calculateFeather() {
        if (maskSky != null) {
            val algorithmFeather = FindHorizon()
            // Runs on the calling thread; putFeather calls it from an IO coroutine.
            bitmapSky = algorithmFeather.feather(maskSky, featherSky)
            getBitmapAlphaSky()
        }
    }

    fun calculateBlur() {
        if (maskSky != null) {
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    val algorithmBlur = FindHorizon()
                    bitmapSky = algorithmBlur.blur(maskSky, blurSky)
                    getBitmapAlphaSky()
                }
            }
        }
    }

    @Synchronized
    fun setSky(pathFolderParam: String) {
        // Picking the same folder again does nothing; none clears pathFolder so that the same
        // folder can be loaded again.
        if (pathFolderParam == this.pathFolder) return
        this.pathFolder = pathFolderParam
        Log.d(tag, "pathFolder = $pathFolderParam")
        isDraw = false
        isReadySave = false
        putSpeed(1)
        mainEditorActivity?.showLoading()
        if (jobScope != null) {
            jobScope!!.cancel("", null)
            // Busy-waits until the previous loader has really finished, so two loaders never write
            // widthBitmap or listPhoto at the same time.
            while (!jobScope!!.isCompleted){
                Log.d(tag, "while for jobScope cancel complete")
            }
        }

        widthBitmap = 0
        heightBitmap = 0
        // The job starts lazily and is started explicitly below, so jobScope is assigned before
        // any of the loader's code runs.
        jobScope = GlobalScope.launch(start = CoroutineStart.LAZY) {
            val list = withContext(Dispatchers.IO) {
                loadAllPhoto()
            }
            listPhoto = list
            // This covers folders that loadAllPhoto did not publish early, for example those with
            // 34 or fewer frames: the loading popup is still showing, so playback starts here.
            if (mainEditorActivity!!.isShowPopupLoading()){
                indexFrame = 0
                countDeltaTime = 0f
                mainEditorActivity?.hideLoading()
            }
            isReadySave = true
            isDraw = true
        }
        jobScope!!.start()

        // The mask check runs only once for each controller, on the first folder selected after a
        // mask is set.
        if (maskSky != null && !isShowMessageNoSky) {
            isShowMessageNoSky = true
            val mirrorMask = UtilBitmap.mirrorMask(maskSky!!)
            val horizon = FindHorizon()
            val rect = horizon.getRectMaskContent(mirrorMask)
            Log.d(tag, "rect = $rect")
            // The popup appears when the bounding rectangle of the mask content is under 50 pixels
            // in both width and height. Otherwise it appears when the cropped content fails the
            // transparency check with the value 5.
            if (rect.width() < 50 && rect.height() < 50)
                PopupNoSky(mainEditorActivity!!) {}.show()
            else {
                val bitmap = Bitmap.createBitmap(mirrorMask, rect.left, rect.top, rect.width(), rect.height())
                Log.d(tag, "bitmapTmp.width = " + bitmap.width)
                Log.d(tag, "bitmapTmp.height = " + bitmap.height)
                //Không match với bầu trời
                if (!horizon.isBitmapTransparent(bitmap, 5)) {
                    PopupNoSky(mainEditorActivity!!) {}.show()
                }
            }
        }
    }

    @Synchronized
    fun draw() {
        if (!isDraw) return
        if (listPhoto.size == 0) return
        countDeltaTime += GameThread.deltaTime
        // Each 1000/30 ms, about 33.3 ms, of accumulated frame time moves playback forward by
        // speed frames, and any time left over is carried into the next tick.
        if (countDeltaTime > 1000F / 30F) {
            countDeltaTime -= 1000F / 30F
            indexFrame += speed
            if (indexFrame >= listPhoto.size) {
                indexFrame = 0
            }

        }
        val paint = Paint()
        paint.isAntiAlias = true
        val matrix = Matrix()
        // Centres the frame, which can be larger than the canvas. With the 3413x1920 frame on a
        // 1080x1920 canvas, the offset is (-1166.5, 0).
        matrix.setTranslate(widthCanvas / 2F - widthBitmap / 2F, heightCanvas / 2F - heightBitmap / 2F)
        canvas!!.drawBitmap(listPhoto[indexFrame], matrix, paint)
        if (bitmapSky != null) {
            // DST_OUT erases the frame wherever bitmapSky is opaque, leaving the frame only in the
            // sky region.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            canvas!!.drawBitmap(bitmapSky!!, 0F, 0F, paint)
        }
        if (bitmapAlphaSky != null) {
            val paintAlpha = Paint()
            paintAlpha.isAntiAlias = true
            // alphaSky from 0 to 100 is mapped to a paint alpha from 0 to 255; the default of 40
            // gives 102.
            paintAlpha.alpha = (alphaSky * 2.55F).toInt()
            canvas!!.drawBitmap(bitmapAlphaSky!!, 0F, 0F, paintAlpha)
        }
        indexFrame += speed
        if (indexFrame >= listPhoto.size) {
            indexFrame = 0
        }
    }

    fun drawOverlaySky(canvasDraw: Canvas, paintA: Paint) {
        if (!isDraw)
            return
        paintA.xfermode = PorterDuffXfermode(PorterDuff.Mode.OVERLAY)
        paintA.alpha = alphaOverlaySky

        // The flag allows only one blur job at a time; it is cleared when the job finishes.
        if (!isLoadBitmapOverlySky) {
            isLoadBitmapOverlySky = true
            GlobalScope.launch {
                if (indexFrame >= 0 && indexFrame < listPhoto.size) {
                    val bitmap = listPhoto[indexFrame]
                    // thu nhỏ còn 1/5 trước khi làm mờ
                    val widthScale = (bitmap.width * 0.2F).toInt()
                    val heightScale = widthScale * bitmap.height / bitmap.width
                    val bitmapScale = Bitmap.createScaledBitmap(bitmap, widthScale, heightScale, true)
                    // The matrix is built only once, from the first canvas and frame size, and is
                    // kept for later folders.
                    if (matrixBitmapOverlaySky==null){
                        matrixBitmapOverlaySky = Matrix()
                        var bitmapScaleToFit = canvasDraw.width.toFloat() / bitmapScale.width
                        // Uses the scale that fits the width unless that leaves the height short,
                        // in which case it uses the height scale; the bitmap then covers the
                        // canvas.
                        if (bitmapScale.width * bitmapScaleToFit * bitmapScale.height / bitmapScale.width < canvasDraw.height)
                            bitmapScaleToFit = canvasDraw.height.toFloat() / bitmapScale.height
                        val translateXBitmap = (canvasDraw.width - bitmapScale.width) / 2F // set vị trí giảm xuống 1/2 để xóa translateX/2
                        val translateYBitmap = (canvasDraw.height - bitmapScale.height) / 2F // set vị trí giảm xuống 1/2 để xóa translateX/2
                        matrixBitmapOverlaySky?.setTranslate(translateXBitmap, translateYBitmap)
                        val pxTranslateX = translateXBitmap+bitmapScale.width/2 // tọa độ X để scale
                        val pxTranslateY = translateYBitmap+bitmapScale.height/2 // tọa độ Y để scale
                        matrixBitmapOverlaySky?.postScale(bitmapScaleToFit, bitmapScaleToFit, pxTranslateX, pxTranslateY)
                    }

                    val blurBitmapTmp = UtilBitmap.blurBitmap(mainEditorActivity, bitmapScale, 24)
                    if (blurBitmapTmp != null) bitmapOverlaySky = blurBitmapTmp
                }
                isLoadBitmapOverlySky = false
            }
        }

        // No overlay is drawn until the first blur job has produced a bitmap.
        if (bitmapOverlaySky != null && matrixBitmapOverlaySky!=null)
            canvasDraw.drawBitmap(bitmapOverlaySky!!, matrixBitmapOverlaySky!!, paintA)
    }

    //None SeekBar Progress Bitmap and Canvas
    @Synchronized
    fun none() {
        isDraw = false
        isReadySave = true
        pathFolder = ""
        if (jobScope != null){
            jobScope!!.cancel("",null)
        }
        // Clears the shared canvas right away; draw returns early from now on because isDraw is
        // false.
        canvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    fun resetValueToDefault() {
        speed = SPEED_DEFAULT
        alphaSky = ALPHA_SKY_DEFAULT
        featherSky = FEATHER_SKY_DEFAULT
        blurSky = BLUR_SKY_DEFAULT
        // calculateBlur does nothing until a mask has been set.
        calculateBlur()
    }

    /**
     * blurSky is read later by calculateBlur in its own IO coroutine.
     */
    fun putBlur(progress: Int) {
        blurSky = progress
        typeBlur = TYPE_BLUR_BLUR
        GlobalScope.launch {
            Log.d(tag,"GlobalScope.launch putBlur")
            withContext(Dispatchers.IO) {
                calculateBlur()
            }
        }
    }

    fun putFeather(progress: Int) {
        featherSky = progress
        typeBlur = TYPE_BLUR_BORDER
        GlobalScope.launch {
            Log.d(tag,"GlobalScope.launch putFeather")
            withContext(Dispatchers.IO) {
                calculateFeather()
            }
        }
    }

    fun putSpeed(progress: Int) {
        speed = progress
    }

    companion object {
        const val TYPE_BLUR_BORDER = 0
        const val TYPE_BLUR_BLUR = 1
        /**
         * These defaults are mutable, so any code that changes them affects later calls to
         * resetValueToDefault.
         */
        var FEATHER_SKY_DEFAULT = 0
        var ALPHA_SKY_DEFAULT = 40
        var BLUR_SKY_DEFAULT = 20
        var SPEED_DEFAULT = 1
    }
}
