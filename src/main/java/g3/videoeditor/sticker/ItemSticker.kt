/*
 * Loads, sizes and draws one sticker on the video editor's frames. A sticker is a single photo or
 * a list of photos, a full-video frame, or text with an optional bubble, mask, texture, shadow and
 * stroke. init stores the controller and activity, resolves the font and starts loading by sticker
 * type; loading builds bitmapAnim and bitmapPhoto, sets itemStickerData.isInit and then calls
 * onLoadSuccess and onInitDone. Each call to draw clears bitmapAnim, paints the type's content
 * into it, copies it into bitmapPhoto and draws that onto the target canvas. That last step uses
 * the matrix from calculateMatrixAnim, the item's alpha and its blend mode. All layout state lives
 * in itemStickerData, which is also read by the transform helpers and ManagerAnimText.
 */
package g3.videoeditor.sticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.TextPaint

import com.bumptech.glide.Glide
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import com.bumptech.glide.load.engine.DiskCacheStrategy

import g3.module.pickimage.entities.ItemTemplateModel
import g3.version2.photos.ControllerPhotos
import g3.version2.saveproject.itemData.ItemStickerData
import g3.version2.sticker.transfrom.StickerTypeTransformCombo
import g3.version2.sticker.transfrom.StickerTypeTransformIn
import g3.version2.sticker.transfrom.StickerTypeTransformOut
import g3.version2.sticker.transfrom.TransformComboSticker
import g3.version2.sticker.transfrom.TransformInSticker
import g3.version2.sticker.transfrom.TransformOutSticker
import g3.version2.text.animsticker.ManagerAnimText
import g3.version2.text.entities.ModelTextBubble
import g3.version2.text.entities.TextTemplate
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.sky.FindHorizon
import g3.videoeditor.util.AppUtil
import g3.videoeditor.util.AppUtil.getFullPath

import java.io.File

import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import lib.mylibutils.MyLog

import zensaria.util.ExtraUtils
import zensaria.util.ExtraUtils.autoRotateBitmapNoHandle
import zensaria.util.ExtraUtils.convertDpToPixel
import zensaria.util.UtilLib
import g3.videoeditor.AppConfig

/**
 * onLoadSuccess is lateinit and is called at the end of every load path, so it must be assigned
 * before init. onShow is optional, because draw checks isInitialized before calling it.
 */
class ItemSticker() {
    /**
     * Working bitmap for one frame: draw clears it and repaints the type-specific content into it
     * on every call.
     */
    var bitmapAnim: Bitmap? = null
    /**
     * Drawn at (0,0) behind the text only while isBgText is true. makeBitmapText rescales it to
     * the text box width.
     */
    var bitmapBubble: Bitmap? = null //ảnh bubble nếu có
    /**
     * The setter runs onBitmapCoverChange after storing, so the listener already sees the new
     * value. The photo and frame init paths set it to listPhoto[0].
     */
    var bitmapCover: Bitmap? = null //ảnh bìa thay mặc định của sticker
        set(value) {
            field = value
            onBitmapCoverChange()
        }
    /**
     * A no-op by default. It is invoked on every assignment to bitmapCover, even when the same
     * bitmap is set again.
     */
    var onBitmapCoverChange = {}

    /**
     * Final bitmap handed to the target canvas. It is always created at the same size as
     * bitmapAnim, so the copy in draw at (0,0) lines up pixel for pixel.
     */
    var bitmapPhoto: Bitmap? = null
    /**
     * Scaled to the bubble's size in makeBitmapText, where FindHorizon derives the text content
     * rectangle from it.
     */
    var bitmapMask: Bitmap? = null
    /**
     * Tiled as a repeating BitmapShader for the text fill when itemStickerData.isTexture is on.
     */
    var bitmapTexture: Bitmap? = null
    var canvasBitmapAnim: Canvas? = null
    var canvasBitmapPhoto: Canvas? = null
    var controllerSticker: ControllerSticker? = null
    /**
     * The frame index last passed to draw, exposed to Java callers through getIndexFrame.
     */
    var indexFrame: Int = 0
    var mainEditorActivity: MainEditorActivity? = null
    /**
     * Called with false on every frame outside the sticker's range and with true on every frame
     * inside it, not only when visibility changes.
     */
    lateinit var onShow: (isShow: Boolean) -> Unit
    /**
     * The area the text must fit in. It is the whole text bitmap by default, or the content area
     * found in the bubble mask. The text layout getters dereference it with !!, so makeBitmapText
     * must run before any of them.
     */
    var rectContentText: Rect? = null
    var itemStickerData = ItemStickerData()
    val tag = "ItemSticker"
    var linkJsonTemplate = ""

    /**
     * Decoded frames, one entry per sticker frame. GIF frames are repeated for their duration, so
     * indexing by frame number plays them at the right speed.
     */
    var listPhoto = ArrayList<Bitmap>()
    /**
     * checkPhotoSupport uppercases both the path and each entry before comparing, so the case of
     * the extension never matters.
     */
    private val typePhotoSupport = arrayListOf<String>(
        ".jpg",
        ".png",
        ".jpeg",
        ".JPG",
        ".PNG",
        ".JPEG",
        ".heic",
        ".HEIC"
    )
    /**
     * Invoked from initBitmapAnimAndBitmapPhoto, initBitmapAnimAndBitmapPhotoForFrame and
     * loadDataForText. Reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var onLoadSuccess: () -> Unit


    // The paints and the first row's baseline as read by the text animations.
    val textPaint: TextPaint
        /**
         * Every read builds a fresh paint from the current data, so changes made to a returned
         * paint are not kept. The JvmName keeps this getter from clashing with the JVM signature
         * of the getTextPaint function.
         */
        @JvmName("textPaintValue") get() = getTextPaint()
    val textPaintDrawShadow: TextPaint
        @JvmName("textPaintDrawShadowValue") get() = getTextPaintDrawShadow()
    val textPaintStroke: TextPaint
        @JvmName("textPaintStrokeValue") get() = getTextPaintStroke()
    val pyOfRowText: Float
        /**
         * Recomputed on each read from rectContentText and the stored line heights.
         */
        @JvmName("pyOfRowTextValue") get() = getPyOfRowText()

    /**
     * Renamed on the JVM because the property itemStickerData already produces a getter with the
     * same signature. The same applies to the two functions below.
     */
    @JvmName("itemStickerDataFun")
    fun getItemStickerData(): ItemStickerData = itemStickerData
    @JvmName("canvasBitmapAnimFun")
    fun getCanvasBitmapAnim(): Canvas? = canvasBitmapAnim
    @JvmName("indexFrameFun")
    fun getIndexFrame(): Int = indexFrame

    /**
     * Each path is appended when it is tried, even if decoding it fails. GIF frames are recorded
     * as the link followed by the frame index.
     */
    var listPathBitmap = ArrayList<String>() // chứa tất cả đường dẫn ảnh trong sticker
    var valueMatrixBitmapDraw = FloatArray(9)

    /**
     * Scale from stored item coordinates to the preview, computed as preview size divided by a
     * reference size. The default reference is videoResolution. When loading from frame cache it
     * is the project quality instead. A non-zero creation resolution overrides both. Example:
     * preview 720 with resolutionWhenCreateItem 1080 gives 0.667. mainEditorActivity, videoPreview
     * and videoResolution must all be set.
     */
    private fun calculatorRatio(): Float {
        MyLog.d("calculatorRatio", "_ mainEditorActivity?.videoPreview = ${mainEditorActivity?.videoPreview}")
        var ratio = mainEditorActivity!!.videoPreview!!.toFloat() / mainEditorActivity!!.videoResolution!!.toFloat()
        // The quality-based ratio survives only when resolutionWhenCreateItem is 0, because the
        // next check overrides it.
        if (itemStickerData!!.isLoadFrameCache) {
            ratio = mainEditorActivity!!.videoPreview!!.toFloat() / mainEditorActivity?.videoData?.setting?.quality!!.toFloat()
            MyLog.d("calculatorRatio", "Tính theo Quality = ${mainEditorActivity?.videoData?.setting?.quality} \tratio = $ratio")
        }
        // The last check wins. An item with a recorded creation resolution is always scaled
        // against that resolution, whatever the current output settings are.
        if ( itemStickerData.resolutionWhenCreateItem != 0) {
            ratio = mainEditorActivity!!.videoPreview!!.toFloat() / itemStickerData.resolutionWhenCreateItem.toFloat()
            MyLog.d("calculatorRatio", "Tính theo resolutionWhenCreateItem = ${itemStickerData.resolutionWhenCreateItem} \tratio = $ratio")
        }
        MyLog.d("calculatorRatio", "_T_T_")
        return ratio
    }

    /**
     * Matches by suffix only, so a URL without one of these extensions is rejected and
     * decodeBitmapWithPathFile returns null for it.
     */
    private fun checkPhotoSupport(pathFile: String): Boolean {
        for (itemType in typePhotoSupport) {
            if (pathFile.uppercase().endsWith(itemType.uppercase())) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the cached bitmap for this path if the controller's pool has one. Otherwise it
     * decodes through Glide, scales the image to fit a WIDTH_MAX square while keeping its aspect,
     * and stores the result in the pool. Unsupported extensions give null. controllerSticker and
     * its pool must be set.
     */
    private fun decodeBitmapWithPathFile(pathFile: String): Bitmap? {
        if (checkPhotoSupport(pathFile)) {
            var bitmapPoolPro = controllerSticker!!.bitmapPoolPro
            if (bitmapPoolPro!!.getOne(pathFile) != null) {
                MyLog.d(tag, "Load bitmap from cache")
                return bitmapPoolPro!!.getOne(pathFile)
            } else {
                // submit().get() blocks the calling thread until Glide has finished decoding. The
                // memory cache is skipped, and the pool below keeps the in-memory copy.
                var bitmap: Bitmap = Glide.with(mainEditorActivity!!)
                    .asBitmap().load(pathFile).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .submit().get()

                // Fits the image inside WIDTH_MAX × WIDTH_MAX using integer math. Example with
                // WIDTH_MAX 360: 1000×500 becomes 360×180. For 500×1000 the height 720 is too
                // tall, so it is capped at 360 and the width becomes 180.
                var newW = itemStickerData.WIDTH_MAX
                var newH = bitmap.height * itemStickerData.WIDTH_MAX / bitmap.width
                if (newH > itemStickerData.WIDTH_MAX) {
                    newH = itemStickerData.WIDTH_MAX
                    newW = bitmap.width * newH / bitmap.height
                }
                bitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    newW,
                    newH,
                    true
                )

                // Stored under the path, so later stickers using the same file skip both the
                // decode and the scaling.
                bitmapPoolPro!!.putOne(pathFile,bitmap)
                return bitmap
            }
        }
        return null
    }

    /**
     * Draws the first photo centred and scaled to fit inside the canvas (the smaller ratio, so the
     * whole image stays visible). Example: canvas 1080×1920 and photo 540×540 give ratio min(2,
     * 3.56) = 2. The result is a 1080×1080 image centred vertically.
     */
    private fun drawStickerTypeFrame(indexFrame: Int) {
        if (listPhoto.size <= 0) {
            return
        }
        var matrix = Matrix()
        var ratio = min(
            canvasBitmapAnim!!.width.toFloat() / listPhoto[0].width,
            canvasBitmapAnim!!.height.toFloat() / listPhoto[0].height
        )
        var x = canvasBitmapAnim!!.width / 2F - listPhoto[0].width / 2F
        var y = canvasBitmapAnim!!.height / 2F - listPhoto[0].height / 2F


        // The translate centres the image first. The scale then uses that centred position as its
        // pivot, so the image grows in place without drifting.
        matrix.setTranslate(x, y)
        matrix.postScale(
            ratio, ratio,
            x + listPhoto[0].width / 2F,
            y + listPhoto[0].height / 2F
        )
        canvasBitmapAnim?.drawBitmap(listPhoto[0], matrix, AppUtil.getPaintDefault())
    }

    /**
     * Picks the photo for this frame from the time since the sticker started, multiplied by speed
     * and wrapped with modulo so the list loops. Example: start 10, speed 2, frame 14 and 3 photos
     * give (14−10)×2 = 8, and 8 % 3 = 2. listPhoto must be non-empty here. Frames before the start
     * return without drawing.
     */
    private fun drawStickerTypePhotoOrListPhoto(indexFrame: Int) {
        var indexFrame = (indexFrame - itemStickerData.startIndexFrame) * itemStickerData.speed
        if (indexFrame < 0) {
            return
        }
        itemStickerData.indexFrame = indexFrame % listPhoto.size
        MyLog.d(tag, "drawStickerTypePhotoOrListPhoto indexFrame = ${itemStickerData.indexFrame}")
        if (itemStickerData!!.indexFrame >= listPhoto.size) {
            itemStickerData!!.indexFrame = 0
        }
        var matrix = Matrix()
        var midX = bitmapAnim!!.width / 2f
        var midY = bitmapAnim!!.height / 2f
        // flip is the x scale about the bitmap's centre. −1 mirrors the image horizontally and 1
        // leaves it as is. flip() toggles between them.
        matrix.setTranslate(0F, 0F)
        matrix.postScale(itemStickerData!!.flip, 1F, midX, midY)
        MyLog.d(
            tag,
            "newW = ${listPhoto[itemStickerData!!.indexFrame].width}" +
                    "\tnewH = ${listPhoto[itemStickerData!!.indexFrame].height}" +
                    "\titemStickerData.WIDTH_MAX = ${itemStickerData.WIDTH_MAX}\t"
        )

        // Each frame is drawn at its own pixel size from the top-left corner. bitmapAnim was sized
        // from the first photo.
        canvasBitmapAnim?.drawBitmap(
            listPhoto[itemStickerData!!.indexFrame],
            matrix,
            AppUtil.getPaintDefault()
        )
    }

    /**
     * The bubble is drawn first so the text lands on top of it. ManagerAnimText returns true when
     * it has drawn an animated version of the text, and the static rows below are then skipped.
     * Otherwise each row is drawn in three layers (shadow, stroke, fill), each row one
     * textHeightOneLine lower than the last.
     */
    private fun drawStickerTypeText(indexFrame: Int) {
        if (bitmapBubble != null && itemStickerData.isBgText) {
            canvasBitmapAnim!!.drawBitmap(bitmapBubble!!, 0f, 0f, AppUtil.getPaintDefault())
        }
        if (ManagerAnimText.drawAnimText(this, indexFrame)) {

        } else {
            // The base paint is used only to measure each row. The variable is then replaced by
            // the paint for each layer.
            var textPaint = getTextPaint()
            var py: Float = getPyOfRowText()
            for (item in itemStickerData.listText) {

                // Measured once per row with the base paint. The shadow, stroke and fill layers
                // all use this same x, so they stay aligned.
                var px = getPxOfRowText(item, textPaint)

                // draw shadow
                textPaint = getTextPaintDrawShadow()
                // The shadow layer draws the glyphs in startColor with a shadow layer. The fill
                // drawn afterwards paints over the same glyph shapes.
                canvasBitmapAnim?.drawText(
                    item,
                    px, py,
                    textPaint
                )

                // Draw stroke
                if (itemStickerData.textStroke.width != 0f) {
                    // Only drawn for a non-zero stroke width. It sits between the shadow and the
                    // fill, so the fill covers the inner half of the stroke.
                    textPaint = getTextPaintStroke()
                    canvasBitmapAnim?.drawText(
                        item,
                        px, py,
                        textPaint
                    )
                }

                // Draw Fill
                textPaint = getTextPaintFill(py)
                // The gradient is anchored to this row's baseline, so every row gets its own full
                // gradient span rather than sharing one across the block.
                canvasBitmapAnim?.drawText(
                    item,
                    px, py,
                    textPaint
                )


                // increase py
                py += itemStickerData.textHeightOneLine

            }
        }
    }

    /**
     * Kotlin's split always returns at least one element. An empty string gives one empty row, and
     * a trailing newline gives a trailing empty row, so listText[0] exists in initForText.
     */
    private fun getListText(txt: String): ArrayList<String> {
        val listText = arrayListOf<String>()
        txt.split("\n").forEach {
            listText.add(it)
        }
        return listText
    }


    /**
     * Resting transform. It translates by pointTranslate × ratio, then scales and rotates about
     * the centre of bitmapPhoto at that spot. As a side effect it stores that centre in
     * pointRotate. Example: pointTranslate (100, 200), ratio 0.5 and bitmap 300×200 give translate
     * (50, 100) and pivot (200, 200). Returns the identity matrix while bitmapPhoto is null.
     */
    private fun getMatrixDefault(ratio: Float): Matrix {
        val matrix = Matrix()
        if (bitmapPhoto == null) {
            return matrix
        }
        MyLog.d(
            "getMatrixDefault",
            "itemStickerData.pointTranslate.x * ratio = ${itemStickerData.pointTranslate.x * ratio}" +
                    " ratio = ${ratio}"
        )
        matrix.setTranslate(
            itemStickerData.pointTranslate.x * ratio,
            itemStickerData.pointTranslate.y * ratio
        )
        // The bitmap half-sizes use integer division, so an odd width of 301 adds 150.
        itemStickerData.pointRotate = PointF(
            itemStickerData.pointTranslate.x * ratio + bitmapPhoto!!.width / 2,
            itemStickerData.pointTranslate.y * ratio + bitmapPhoto!!.height / 2
        )
        // Scale and rotation share the same pivot, so the sticker grows and turns about its own
        // centre.
        matrix.postScale(
            itemStickerData.scale, itemStickerData.scale,
            itemStickerData.pointRotate.x,
            itemStickerData.pointRotate.y
        )

        matrix.postRotate(
            itemStickerData.rotate, itemStickerData.pointRotate.x,
            itemStickerData.pointRotate.y
        )

        return matrix
    }

    /**
     * Both flags together select BOLD_ITALIC. Otherwise whichever single flag is set is used, and
     * with neither the style is NORMAL.
     */
    private fun getTypefaceCustom(): Typeface {
        var textPaint = Typeface.create(itemStickerData.textTypeFont, Typeface.NORMAL)
        if (itemStickerData.isBoldText && itemStickerData.isItalicText) {
            textPaint = Typeface.create(itemStickerData.textTypeFont, Typeface.BOLD_ITALIC)
        } else if (itemStickerData.isBoldText) {
            textPaint = Typeface.create(itemStickerData.textTypeFont, Typeface.BOLD)
        } else if (itemStickerData.isItalicText) {
            textPaint = Typeface.create(itemStickerData.textTypeFont, Typeface.ITALIC)
        }
        return textPaint
    }



    /**
     * Creates bitmapAnim and bitmapPhoto at the first photo's size. If the sticker has no position
     * yet, it places the sticker centred on the video. Example: video 1080×1920 and bitmap 360×240
     * give pointTranslate (360, 840). With an empty listPhoto the bitmaps stay null, yet the item
     * is still marked initialised and onLoadSuccess still runs. draw then returns early because
     * bitmapAnim is null.
     */
    private fun initBitmapAnimAndBitmapPhoto() {
        if (listPhoto.size > 0) {
            bitmapAnim = Bitmap.createBitmap(
                listPhoto[0].width,
                listPhoto[0].height, Bitmap.Config.ARGB_8888
            )
            canvasBitmapAnim = Canvas(bitmapAnim!!)
            bitmapPhoto = Bitmap.createBitmap(
                bitmapAnim!!.width,
                bitmapAnim!!.height, Bitmap.Config.ARGB_8888
            )
            canvasBitmapPhoto = Canvas(bitmapPhoto!!)

            if (!itemStickerData!!.isLoadFrameCache) {
                // (0, 0) is taken to mean "never placed", so a sticker stored exactly at the
                // origin is recentred here.
                if (itemStickerData!!.pointTranslate == PointF(0f, 0f)) {
                    val widthRatio = Video.widthHeightVideo.width / 2f
                    val px = widthRatio - bitmapAnim!!.width / 2
                    val heightRatio = Video.widthHeightVideo.height / 2f
                    val py = heightRatio - bitmapAnim!!.height / 2
                    itemStickerData!!.pointTranslate = PointF(px, py)
                }
            }

            MyLog.d(tag, "Set cover")
            // Triggers onBitmapCoverChange through the property setter.
            bitmapCover = listPhoto[0]
        }
        itemStickerData!!.isInit = true
        onLoadSuccess()
    }

    /**
     * Returns decoded bitmaps for pathFolder, or an empty list if the activity is gone. A
     * directory is read as numbered frames. A file is either a template slot filled with the
     * user's photo or a single photo. Any other path is loaded only if it contains "http".
     * Decoding blocks the calling thread. WIDTH_MAX is reset to half the preview first.
     */
    fun loadAllPhoto(pathFolder: String): ArrayList<Bitmap> {
        if (mainEditorActivity == null || mainEditorActivity!!.isDestroyed) {
            return arrayListOf()
        }
        // Example: preview 720 gives WIDTH_MAX 360, the side of the square that
        // decodeBitmapWithPathFile fits each image into.
        itemStickerData.WIDTH_MAX = mainEditorActivity!!.videoPreview!! / 2
        val ratio = calculatorRatio()

        val listBitmap = ArrayList<Bitmap>()
        MyLog.d(tag, "pathFolder = $pathFolder")
        val fileRoot = File(pathFolder)

        MyLog.d(tag, "fileRoot.isDirectory = ${fileRoot.isDirectory}")
        if (fileRoot!!.isDirectory) {
            val listFile = fileRoot!!.listFiles()
            if (listFile != null) {
                for (index in listFile!!.indices) {
                    // Names are built from the index as <index><DOT><TYPE_PHOTO>, not taken from
                    // the listing. The listing only supplies the count, so the frames must be
                    // numbered from 0 with no gaps.
                    val pathFile = pathFolder +
                            "/" +
                            index +
                            itemStickerData.DOT +
                            itemStickerData.TYPE_PHOTO
                    val bitmapTmp = decodeBitmapWithPathFile(pathFile)
                    listPathBitmap.add(pathFile)
                    if (bitmapTmp != null) {
                        MyLog.d(tag, "bitmap = ${bitmapTmp.width}")
                        listBitmap.add(bitmapTmp)

                    }
                }
            }
        } else if (fileRoot.isFile) {
            // In a template project only a local non-GIF file is decoded here. Paths starting with
            // "http" or ending with "gif" add nothing in this branch.
            if (mainEditorActivity?.typeProject == TypeProjectVideo.TEMPLATE) {
                // Get bitmap
                if (pathFolder.startsWith("http")) { // Bitmap bây giờ chỉ nhận đường dẫn
                } else if (pathFolder.endsWith("gif")) {
                } else {
                    // Loaded at full size, blocking until done.
                    var bitmapTmp: Bitmap? = Glide.with(mainEditorActivity!!).asBitmap().load(pathFolder).submit().get()


                    // Cập nhật bitmap là ảnh của người iệu
                    if (bitmapTmp != null) {
                        // The crop is applied after rotation and scaleBitmapItemPhoto, so rectCrop
                        // is read in the coordinates of that rotated and scaled image.
                        bitmapTmp = autoRotateBitmapNoHandle(bitmapTmp, pathFolder)
                        bitmapTmp = ControllerPhotos.scaleBitmapItemPhoto(bitmapTmp)
                        // A null crop or a crop of (0,0,0,0) means "no crop".
                        if (itemStickerData.rectCrop != null && itemStickerData.rectCrop!! != Rect(0, 0, 0, 0)) {

                            if (itemStickerData.rectCrop!!.left + itemStickerData.rectCrop!!.width() > bitmapTmp!!.width) {
                                itemStickerData.rectCrop!!.left =
                                    bitmapTmp!!.width - itemStickerData.rectCrop!!.width()
                            }

                            if (itemStickerData.rectCrop!!.left < 0) {
                                itemStickerData.rectCrop!!.left = 0
                            }
                            if (itemStickerData.rectCrop!!.top < 0) {
                                itemStickerData.rectCrop!!.top = 0
                            }

                            var w = itemStickerData.rectCrop!!.left + itemStickerData.rectCrop!!.width()
                            var h = itemStickerData.rectCrop!!.top + itemStickerData.rectCrop!!.height()

                            // If the crop passes the right or bottom edge, the
                            // uncropped image is used as is.
                            if (w > bitmapTmp!!.width || h > bitmapTmp.height) {

                            } else {
                                // Cuts out the crop rectangle as a new bitmap.
                                bitmapTmp = Bitmap.createBitmap(
                                    bitmapTmp,
                                    itemStickerData.rectCrop!!.left,
                                    itemStickerData.rectCrop!!.top,
                                    itemStickerData.rectCrop!!.width(),
                                    itemStickerData.rectCrop!!.height(),
                                )
                            }
                        }
                    }


                    // The output keeps the saved item size (widthBitmap × heightBitmap × ratio),
                    // so the user's photo takes the template photo's place at the same size. Both
                    // products must be at least 1 for createBitmap.
                    MyLog.d(
                        "loadAllPhotoA",
                        "itemStickerData.widthBitmap = ${itemStickerData.widthBitmap}"
                    )
                    MyLog.d(
                        "loadAllPhotoA",
                        "itemStickerData.heightBitmap = ${itemStickerData.heightBitmap}"
                    )
                    MyLog.d("loadAllPhotoA", "ratio = ${ratio}")

                    // CREATE BITMAP WITH SIZE
                    val bitmapFinal = Bitmap.createBitmap(
                        (itemStickerData.widthBitmap * ratio).toInt(),
                        (itemStickerData.heightBitmap * ratio).toInt(), Bitmap.Config.ARGB_8888
                    )

                    if (bitmapTmp != null) {

                        MyLog.d("loadAllPhotoA", "bitmapFinal.widthBitmap = ${bitmapFinal.width}")
                        MyLog.d("loadAllPhotoA", "bitmapFinal.heightBitmap = ${bitmapFinal.height}")

                        // DRAW BITMAP INTO BITMAP FINAL (fix size bitmap)
                        val canvas = Canvas(bitmapFinal)
                        // Uses the larger ratio so the photo covers the whole target, and the
                        // overflow is cut off. Example: a 400×400 target and an 800×400 photo give
                        // max(0.5, 1.0) = 1. The photo stays 800×400, centred, with 200 px cut
                        // from each side.
                        var ratio2 = maxOf(
                            canvas.width.toFloat() / bitmapTmp!!.width.toFloat(),
                            canvas.height.toFloat() / bitmapTmp!!.height.toFloat()
                        )
                        val matrix = Matrix()
                        var x = canvas.width / 2F - bitmapTmp!!.width.toFloat() / 2
                        var y = canvas.height / 2F - bitmapTmp!!.height.toFloat() / 2
                        // Centre first, then scale about that centre, so the cover fit stays
                        // centred.
                        matrix.setTranslate(x, y)
                        matrix.postScale(ratio2, ratio2, x + bitmapTmp.width / 2F, y + bitmapTmp.height / 2F)
                        canvas.drawBitmap(bitmapTmp!!, matrix, AppUtil.getPaintDefault())
                    }
                    // Added even when decoding produced nothing, which leaves a transparent bitmap
                    // of the target size.
                    listBitmap.add(bitmapFinal)
                }

            } else {
                // Non-template projects go through the pool decoder and scaleBitmapItemPhoto, with
                // no crop.
                MyLog.d("loadAllPhotoA", " 2")
                val path = fileRoot!!.path
                val bitmapTmp = decodeBitmapWithPathFile(path)
                if (bitmapTmp != null) {
                    listBitmap.add(ControllerPhotos.scaleBitmapItemPhoto(bitmapTmp))
                }
            }

        } else {
            // A path that is neither a file nor a folder is only loaded when it contains "http".
            // WIDTH_MAX already follows the preview, so it is sized like a file sticker.
            if (pathFolder.contains("http")) {
                MyLog.d("loadAllPhotoA", " 3")
                val bitmapTmp = decodeBitmapWithPathFile(pathFolder)
                if (bitmapTmp != null) {
                    listBitmap.add(ControllerPhotos.scaleBitmapItemPhoto(bitmapTmp))
                }
            }
        }
        return listBitmap
    }

    /**
     * Runs in a GlobalScope coroutine, which uses Dispatchers.Default. It resolves the texture,
     * bubble and mask paths. Each path is used only when it is non-empty and its flag is on
     * (isTexture for the texture, isBgText for the bubble and mask). Paths are taken as given in
     * normal projects and joined to the template folder in templates. It then loads each image
     * with a blocking call, sizes the text box, lays out the text and reports completion.
     * onLoadSuccess and onInitDone run on that background thread.
     */
    private fun loadDataForText(onInitDone: () -> Unit) {
      GlobalScope.launch {
            var pathTexture = ""  // Đường dẫn Texture
            var pathBubble = ""  // Đường dẫn bubble
            var pathMask = ""   // Đường dẫn Face Mask
            var pathFolderTemplateCurrent = mainEditorActivity!!.pathFolderTemplateCurrent
            when (mainEditorActivity!!.typeProject) {
                TypeProjectVideo.NONE,
                TypeProjectVideo.PROJECT,
                TypeProjectVideo.JOB -> {
                    pathTexture =
                        if (itemStickerData.pathTexture.isNotEmpty() && itemStickerData.isTexture)
                            "${itemStickerData.pathTexture}"
                        else ""

                    pathBubble =
                        if (itemStickerData.linkBubble.isNotEmpty() && itemStickerData.isBgText)
                            "${itemStickerData.linkBubble}"
                        else ""

                    pathMask =
                        if (itemStickerData.linkMask.isNotEmpty() && itemStickerData.isBgText)
                            "${itemStickerData.linkMask}"
                        else ""

                }
                TypeProjectVideo.TEMPLATE -> {
                    pathTexture =
                        if (itemStickerData.pathTexture.isNotEmpty() && itemStickerData.isTexture)
                            getFullPath(pathFolderTemplateCurrent, itemStickerData.pathTexture)
                        else ""

                    pathBubble =
                        if (itemStickerData.linkBubble.isNotEmpty() && itemStickerData.isBgText)
                            getFullPath(pathFolderTemplateCurrent, itemStickerData.linkBubble)
                        else ""

                    pathMask =
                        if (itemStickerData.linkMask.isNotEmpty() && itemStickerData.isBgText)
                            getFullPath(pathFolderTemplateCurrent, itemStickerData.linkMask)
                        else ""

                }
            }
            MyLog.d(tag,"pathTexture = $pathTexture")
            MyLog.d(tag,"pathBubble = $pathBubble")
            MyLog.d(tag,"pathMask = $pathMask")
            // Lấy bitmap Texture
            if (pathTexture.isNotEmpty()) {
                // Each load blocks this coroutine until it finishes, so the three images load one
                // after another.
                bitmapTexture = Glide.with(mainEditorActivity!!).asBitmap()
                    .load(pathTexture)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .submit()
                    .get()
            }

            //Lấy bitmap bubble
            if (pathBubble.isNotEmpty()) {
                bitmapBubble = Glide.with(mainEditorActivity!!).asBitmap()
                    .load(pathBubble)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .submit()
                    .get()
            }

            //Lấy bitmap Face Mask
            if (pathMask.isNotEmpty()) {
                bitmapMask = Glide.with(mainEditorActivity!!).asBitmap()
                    .load(pathMask)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .submit()
                    .get()
            }

            // Must precede initForText, which reads rectContentText and sizes the text to fit it.
            makeBitmapText()

            initForText()

            if(itemStickerData.startIndexFrame <= 5) { // Redraw shortly after when the sticker starts near the beginning of the video
                // Posted to the main looper, so refreshDraw runs on the main thread rather than on
                // this coroutine's thread.
                var handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                   mainEditorActivity!!.refreshDraw()
                },30)
            }
            // Set only after the layout is computed, so draw skips this sticker until its text
            // metrics exist.
            itemStickerData!!.isInit = true
            onLoadSuccess()
            onInitDone()
        }
    }


    /**
     * Decodes a GIF into a list where each frame is scaled to 40% of the video diagonal in width
     * and repeated once per sticker frame it lasts. The call blocks until Glide returns. The
     * decoder is reached by reading Glide's internal fields "frameLoader" and "gifDecoder" through
     * reflection, which throws NoSuchFieldException if those names are absent.
     */
    fun loadPhotoFromGIF(link: String, context: Context): ArrayList<Bitmap> {
        val resultBitmap = ArrayList<Bitmap>()

        val gifDrawable = Glide.with(context).asGif().load(link).diskCacheStrategy(
            DiskCacheStrategy.ALL).skipMemoryCache(true).submit().get()

        val gifState = gifDrawable.constantState!!
        val gifFrameLoaderField = gifState.javaClass.getDeclaredField("frameLoader")
        gifFrameLoaderField!!.isAccessible = true
        val gifFrameLoader = gifFrameLoaderField!!.get(gifState)
        val gifDecoderField =
            gifFrameLoader.javaClass.getDeclaredField("gifDecoder")
        gifDecoderField!!.isAccessible = true
        val gifDecoder = gifDecoderField!!.get(gifFrameLoader) as StandardGifDecoder

        // Example: a 1080×1920 video has a diagonal of about 2202.9, so newW = 881.
        var hypTotal = sqrt(
            ((Video.widthHeightVideo.width.toDouble()).pow(2.0) +
                    (Video.widthHeightVideo.height.toDouble()).pow(2.0))
        )
        MyLog.d("DEV_VP_STICKER","widthHeightVideo=${(Video.widthHeightVideo.width.toDouble())}")
        var newW = (hypTotal / 100F * 40f).toInt()
        MyLog.d("DEV_VP_STICKER","ratio=${(Video.widthHeightVideo.width.toDouble())}")

        MyLog.d("DEV_VP_STICKER","ratio=${newW}")
        // The height is fixed from the first frame's aspect ratio and reused for every frame.
        var newH = 0

        for (i in 0..gifDecoder.frameCount-1) {
            // The delay and the frame are both read for the current position, and advance() at the
            // end of the loop moves to the next one. A null frame stops the loop early.
            val delayTime = gifDecoder.nextDelay
            var bitmapTemp = gifDecoder.nextFrame
            if(bitmapTemp == null){
                break
            }
            if (newH == 0) {
                newH = newW * bitmapTemp.height / bitmapTemp.width
            }
            val pathOfGif = "${link}${i}"
            listPathBitmap.add(pathOfGif)

            // Get bitmapTemp from cache
            var bitmapTmp = controllerSticker?.bitmapPoolPro!!.getOne(pathOfGif)
            if (bitmapTmp != null) {
                MyLog.d("DEV_VP_STICKER","BitmapPoolPro bitmapTmp != null")
            } else { // Tao bitmap
                bitmapTmp = Bitmap.createScaledBitmap(
                    bitmapTemp,
                    newW,
                    newH,
                    true
                )
                controllerSticker?.bitmapPoolPro!!.putOne(pathOfGif, bitmapTmp)
            }

            // number of sticker frames (33.333332 ms each) this gif frame lasts
            val timeOfThisFrame = (delayTime / AppConfig.FPS_TIME).toInt()
            // A frame shorter than one sticker frame still appears once, so no GIF frame is
            // dropped. Example: a 100 ms delay gives 3 copies, and a 20 ms delay gives 0, which
            // becomes 1 copy.
            if (timeOfThisFrame == 0) {
                resultBitmap.add(bitmapTmp)
            } else {
                for (j in 0..timeOfThisFrame - 1) {
                    resultBitmap.add(bitmapTmp)
                }
            }
            gifDecoder.advance()
        }

        return resultBitmap
    }

  /**
   * Resolves the path, loads the photos on Dispatchers.IO, records the first photo's size and
   * builds the bitmaps. In a template project only paths starting with "http" or ending with "gif"
   * are joined to the template folder; anything else is used as given. onInitDone runs after
   * initBitmapAnimAndBitmapPhoto has already called onLoadSuccess.
   */
  private fun loadPhotoInBackground(pathFolder: String, onInitDone: () -> Unit) {
        GlobalScope.launch {
            MyLog.d(tag, "Start loadAllPhoto" + " pathFolder = $pathFolder")
            var pathFinal = pathFolder
            when (mainEditorActivity!!.typeProject) {
                TypeProjectVideo.NONE,
                TypeProjectVideo.PROJECT,
                TypeProjectVideo.JOB -> {
                    pathFinal = pathFolder
                }

                TypeProjectVideo.TEMPLATE -> {
                    if (pathFolder.startsWith("http") || pathFolder.endsWith("gif")) {
                        pathFinal = getFullPath(mainEditorActivity!!.pathFolderTemplateCurrent, pathFolder)
                    }
                }
            }
            // listPhoto is replaced as a whole, never modified in place, so draw sees either the
            // old list or the complete new one.
            this@ItemSticker.listPhoto = withContext(Dispatchers.IO) {
                return@withContext LoadPhotoInBackgroundTask(pathFinal, this@ItemSticker).load()
            }

            // When loading from frame cache the saved widthBitmap and heightBitmap are kept, and
            // template photo replacement is then sized to them.
            if (listPhoto.size != 0) {
                if (!itemStickerData.isLoadFrameCache) {
                    itemStickerData.widthBitmap = listPhoto[0].width
                    itemStickerData.heightBitmap = listPhoto[0].height
                }
            }

            MyLog.d(tag, "End loadAllPhoto")
            initBitmapAnimAndBitmapPhoto()
            onInitDone()
        }
    }

    /**
     * Sets the text box to a square half the preview wide, then creates bitmapAnim and
     * bitmapPhoto. With a bubble and mask both present and isBgText on, the height follows the
     * bubble's aspect, and the mask's content area becomes the text area if it is larger than 10
     * px each way. Example: preview 720 and a 600×300 bubble give a 360×180 bubble.
     */
    private fun makeBitmapText(isUpdatePointF: Boolean = true) {
        val ratio = calculatorRatio()
        var newW = 0;
        var newH = 0;
        var maxWidthHeight = mainEditorActivity!!.videoPreview!!.toFloat() / 100F * 50F
        newW = maxWidthHeight.toInt()
        newH = maxWidthHeight.toInt()
        rectContentText = Rect(0, 0, newW, newH)
        if (itemStickerData.isBgText) {
            if (bitmapBubble != null && bitmapMask != null) {
                val heightBubble = bitmapBubble!!.height.toFloat() / bitmapBubble!!.width * maxWidthHeight
                newH = heightBubble.toInt()
                bitmapBubble = Bitmap.createScaledBitmap(bitmapBubble!!, newW, newH, true)
                bitmapMask = Bitmap.createScaledBitmap(bitmapMask!!, newW, newH, true)
                val rectContentTMP = FindHorizon().getRectMaskContent(bitmapMask)
                if (rectContentTMP.width() > 10 && rectContentTMP.height() > 10) {
                    rectContentText = rectContentTMP
                    maxWidthHeight = heightBubble
                }
            }
        }
        MyLog.d("DEV_VP_SIZE", "bitmapMask = ${rectContentText?.height()}")

        // The bubble height is used only when its mask gave a usable content area
        newH = maxWidthHeight.toInt()
        bitmapAnim = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888)
        canvasBitmapAnim = Canvas(bitmapAnim!!)
        // Bitmap final
        bitmapPhoto = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888)
        canvasBitmapPhoto = Canvas(bitmapPhoto!!)

        // Callers pass false (setBubble, noneBubble) to keep the current position. Otherwise an
        // unplaced sticker is centred on the ratio-scaled video.
        if (isUpdatePointF && !itemStickerData!!.isLoadFrameCache) {
            if (itemStickerData!!.pointTranslate == PointF(0f, 0f)) {
                val widthRatio = Video.widthHeightVideo.width * ratio / 2f
                val px = widthRatio - (bitmapPhoto!!.width * ratio) / 2
                val heightRatio = Video.widthHeightVideo.height * ratio / 2f
                val py = heightRatio - bitmapPhoto!!.height * ratio / 2
                itemStickerData!!.pointTranslate = PointF(px, py)
            }
        }
    }

    /**
     * Hooks run by ItemStickerData. The three shadow hooks do nothing. The font hook turns
     * pathFont into a Typeface, and the text hook relays out the text and asks for a redraw.
     */
    private fun registerCallback() {
        itemStickerData.onSetTextBlurShadow = {

        }

        itemStickerData.onSetDeviationXShadow = {

        }

        itemStickerData.onSetDeviationYShadow = {

        }

        itemStickerData.onSetPathFont = {
            if (itemStickerData.pathFont.isEmpty()) {
                itemStickerData.textTypeFont = Typeface.DEFAULT
            } else if (itemStickerData.pathFont.startsWith("assets")) {
                var pathFontNew = itemStickerData.pathFont.replace("assets", "")
                itemStickerData.textTypeFont = Typeface.createFromAsset(
                    mainEditorActivity!!.assets,
                    pathFontNew
                )
            } else {
                var pathFont = ""
                when (mainEditorActivity!!.typeProject) {
                    TypeProjectVideo.NONE,
                    TypeProjectVideo.PROJECT,
                    TypeProjectVideo.JOB -> {
                        pathFont = itemStickerData.pathFont
                    }
                    TypeProjectVideo.TEMPLATE -> {
                        pathFont = getFullPath(mainEditorActivity!!.pathFolderTemplateCurrent, itemStickerData.pathFont)
                    }
                }
                val file = File(pathFont)
                // A missing file leaves textTypeFont as it was, so an earlier font stays in use
                // unless it is null.
                if (file.exists()) {
                    itemStickerData.textTypeFont = Typeface.createFromFile(file)
                }

                // Only a null typeface falls back to the default, and pathFont is cleared so the
                // saved data matches what is drawn.
                if (itemStickerData.textTypeFont == null) {
                    itemStickerData.pathFont = ""
                    itemStickerData.textTypeFont = Typeface.DEFAULT
                }
            }
        }

        // Whatever invokes this hook gets a text relayout followed by a redraw request.
        itemStickerData.onCallInitForText = {
            initForText()
            mainEditorActivity?.refreshDraw()
        }
    }

    /**
     * Returns the transform for this frame. Only one transform kind is ever applied: In takes
     * precedence over Out, and Out over Combo. Durations in milliseconds become frame counts. In
     * and Combo run from the start frame forward, and Out runs back from the end frame. Example:
     * 500 ms at 33.33 ms per frame gives 15, so a start at 30 animates frames 30 to 45. Outside
     * the window the resting matrix is returned. func receives alpha values from the transform.
     */
    fun calculateMatrixAnim(indexFrame: Int, func: ((alpha: Int) -> Unit)?=null): Matrix {
        val ratio = calculatorRatio()

        // Transform In And Transform Out (one frame lasts 33.333332 ms)
        if (itemStickerData.stickerTypeTransformIn != StickerTypeTransformIn.NONE) {
            val timeTransform =
                (itemStickerData.timeTransformIn / AppConfig.FPS_TIME).toInt()
            // The computed window end is written back to itemStickerData on every call, so other
            // readers see it after the first frame.
            itemStickerData.indexEndFrameTransformIn = itemStickerData.startIndexFrame + timeTransform
            val indexFrameStart = itemStickerData.startIndexFrame
            val indexFrameEnd = itemStickerData.indexEndFrameTransformIn
            if (indexFrameStart <= indexFrame && indexFrame <= indexFrameEnd) {
                return TransformInSticker.getMatrix(
                    itemStickerData.stickerTypeTransformIn,
                    indexFrame, indexFrameStart, timeTransform,
                    Ease.EASE_OUT_EXPO,func, this, ratio
                )
            } else {
               return getMatrixDefault(ratio)
            }
        } else if (itemStickerData.stickerTypeTransformOut != StickerTypeTransformOut.NONE) {
            val timeTransform =
                (itemStickerData.timeTransformOut / AppConfig.FPS_TIME).toInt()
            itemStickerData.indexStartFrameTransformOut = itemStickerData.endIndexFrame - timeTransform
            val indexFrameStart = itemStickerData.indexStartFrameTransformOut
            val indexFrameEnd = itemStickerData.endIndexFrame
            if (indexFrameStart <= indexFrame && indexFrame <= indexFrameEnd) {
               return TransformOutSticker.getMatrix(
                    itemStickerData.stickerTypeTransformOut,
                    indexFrame, itemStickerData.indexStartFrameTransformOut, timeTransform,
                    Ease.EASE_IN_EXPO,func, this, ratio
                )
            } else {
                return getMatrixDefault(ratio)
            }
        } else if (itemStickerData.stickerTypeTransformCombo != StickerTypeTransformCombo.NONE) {
            val timeTransform =
                (itemStickerData.timeTransformCombo / AppConfig.FPS_TIME).toInt()
            itemStickerData.indexEndFrameTransformCombo = itemStickerData.startIndexFrame + timeTransform
            val indexFrameStart = itemStickerData.startIndexFrame
            val indexFrameEnd = itemStickerData.indexEndFrameTransformCombo

            if (indexFrameStart <= indexFrame && indexFrame <= indexFrameEnd) {
                return TransformComboSticker.getMatrix(
                    itemStickerData.stickerTypeTransformCombo,
                    indexFrame, itemStickerData.startIndexFrame, timeTransform,
                    itemStickerData.speedOfTransformCombo, Ease.QUAD_IN_OUT,func, this, ratio
                )
            } else {
                return getMatrixDefault(ratio)
            }
        } else {
            return getMatrixDefault(ratio)
        }
    }

    /**
     * Text scale relative to sizeOld, computed as textSize / sizeOld, or sizeParam / sizeOld when
     * sizeParam is non-zero. It is 1 while sizeOld is 0. Example: textSize 60 and sizeOld 40 give
     * 1.5.
     */
    fun calculatorRatioOfText(sizeParam: Float = 0f): Float {
        var ratioOfText = 1F
        if (itemStickerData.sizeOld != 0F) {
            MyLog.d("DEV_VP_TEXT","calculatorRatioOfText itemStickerData=${itemStickerData.textSize}")
            MyLog.d("DEV_VP_TEXT","calculatorRatioOfText sizeParam=${sizeParam}")
            ratioOfText = itemStickerData.textSize / itemStickerData.sizeOld
            if (sizeParam != 0f) {
                ratioOfText = sizeParam / itemStickerData.sizeOld
            }
        }
        return ratioOfText
    }

    /**
     * Resets scale, rotation and pivot only. Position and flip are kept.
     */
    fun clear() {
        itemStickerData.scale = 1f
        itemStickerData.rotate = 0F
        itemStickerData.pointRotate = PointF(0F, 0F)
    }

    /**
     * Renders the rows with the base paint only (no bubble, shadow, stroke or gradient) into a
     * bitmap the size of rectContentText. Each row is centred by its summed glyph widths. The
     * first baseline sits one row below the top of the vertically centred block. Example: height
     * 360, all rows 200 and one row 100 give py = 100 + (180 − 100) = 180.
     */
    fun createBitmapText(): Bitmap {
        val bitmap =
            Bitmap.createBitmap(rectContentText!!.width(), rectContentText!!.height(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val textPaint: TextPaint = getTextPaint()
        textPaint.textAlign = Paint.Align.LEFT
        val rowText = itemStickerData.textHeightOneLine
        val allRowHeight = itemStickerData.textHeightAllLine
        var py: Float = rowText + (canvas.height / 2 - allRowHeight / 2)
        for (item in itemStickerData.listText) {
            val rect = Rect()
            val widths = FloatArray(item.length)
            textPaint.getTextBounds(item, 0, item.length, rect)
            textPaint.getTextWidths(item, 0, item.length, widths)
            val widthRow = widths.sum()
            val px: Float = canvas.width / 2 - widthRow / 2
            canvas.drawText(
                item,
                px, py,
                textPaint
            )
            py += itemStickerData.textHeightOneLine
        }
        return bitmap
    }

    /**
     * Draws this sticker for one frame. Frames outside start..end (inclusive) report hidden and
     * return. Drawing is skipped until init has finished and the bitmaps exist. The type's content
     * is then painted, and bitmapPhoto is drawn with the transform. The caller's paint is reset
     * before and after use, so none of its earlier settings carry over.
     */
    fun draw(canvas: Canvas, indexFrame: Int, paint: Paint) {
        this.indexFrame = indexFrame
        MyLog.d(
            tag,
            "DEVindexFrame = $indexFrame \t" +
                    " indexFrameStart = ${itemStickerData.startIndexFrame} \t" +
                    " indexFrameEnd = ${itemStickerData.endIndexFrame}"
        )
        val indexFrameStart = itemStickerData.startIndexFrame
        val indexFrameEnd = itemStickerData.endIndexFrame

        // Check can draw
        if (indexFrameStart <= indexFrame && indexFrame <= indexFrameEnd) {
            // can draw
        } else {
            MyLog.d(
                tag,
                "DEVindexFrame A = $indexFrame \t" +
                        " indexFrameStart = ${itemStickerData.startIndexFrame} \t" +
                        " indexFrameEnd = ${itemStickerData.endIndexFrame}"
            )
            // Fires on every frame outside the range, not only when the sticker is leaving it.
            if (::onShow.isInitialized) {
                itemStickerData.isVisible = false
                onShow(false)
            }
            return
        }
        if (::onShow.isInitialized) {
            itemStickerData.isVisible = true
            onShow(true)
        }

        // Check init finish
        if (!itemStickerData!!.isInit) {
            return
        }

        // Check bitmapAnim
        if (bitmapAnim == null) {
            return
        }
        if (canvasBitmapAnim == null) {
            return
        }

        // Clears the previous frame, because each type paints only its own pixels and would
        // otherwise leave trails.
        canvasBitmapAnim!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        when (itemStickerData!!.typeSticker) {
            TypeSticker.LIST_PHOTO,
            TypeSticker.ONE_PHOTO -> {
                drawStickerTypePhotoOrListPhoto(indexFrame)
            }

            TypeSticker.FRAME -> {
                drawStickerTypeFrame(indexFrame)
            }
            TypeSticker.TEXT -> {
                drawStickerTypeText(indexFrame)
            }
            else -> {}
        }


        // bitmapPhoto is cleared and refilled from bitmapAnim so the final draw uses a completed
        // frame.
        canvasBitmapPhoto!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasBitmapPhoto?.drawBitmap(bitmapAnim!!, 0f, 0f, AppUtil.getPaintDefault())

        // Set paint mode
        paint!!.reset()
        paint!!.isAntiAlias = true
        paint!!.isFilterBitmap = true
        paint!!.isDither = true
        // The saved blend mode decides how the sticker combines with what is already on the target
        // canvas.
        paint!!.xfermode = PorterDuffXfermode(itemStickerData!!.modeDraw)
        paint!!.alpha = itemStickerData!!.alpha
        // The transform helpers can call this to fade the sticker. It overrides the saved alpha
        // for this draw only.
        val onAlpha: ((alpha: Int) -> Unit) = {
            paint.alpha = it
        }
        // Frame bitmaps are already the size of the video, so they are drawn untransformed.
        val matrix = when(itemStickerData.typeSticker){
            TypeSticker.FRAME -> {
                Matrix()
            }
            else ->{
                calculateMatrixAnim(indexFrame, onAlpha)
            }
        }

        canvas.drawBitmap(
            bitmapPhoto!!, matrix,
            paint
        )
        // Clears the xfermode and alpha so they do not affect the caller's next use of this paint.
        paint.reset()
    }

    /**
     * Hands the first frame of the sticker's photos (a face sticker's cover) to onDone, or null
     * while none is loaded.
     */
    fun getFirstFrameIfFace(onDone: (Bitmap?) -> Unit) {
        // onDone runs right away on the calling thread, with null when no photo is loaded.
        onDone(listPhoto.firstOrNull())
    }

    fun flip() {
        // In this file the sign is read only when drawing photo stickers, so toggling it has no
        // visible effect here on text or frame stickers.
        itemStickerData.flip *= -1F
    }

    /**
     * The content centre is measured from rectContentText's own top and left, which can be
     * non-zero when a bubble mask defines the area.
     */
    fun getCenterHeightRectContent(): Float {
        return rectContentText!!.top.toFloat() + rectContentText!!.height() / 2F
    }

    fun getCenterWidthRectContent(): Float {
        return rectContentText!!.left + rectContentText!!.width() / 2F
    }

    fun getLeftRectContent(): Float {
        return rectContentText!!.left.toFloat()
    }

    /**
     * Left x of a row. The row width is the measured text width (which already includes the shadow
     * and stroke margin) plus padding × ratio. The row is centred by default, or placed flush left
     * or right, and then moved right by half the padding and half the margin. Example: box 0..360,
     * row 200, padding 8 and ratio 1, margin 10 give 80 + 4 + 5 = 89.
     */
    fun getPxOfRowText(itemString: String, textPaint: TextPaint): Float {
        val widthRow = getRectOfText(
            itemString,
            textPaint
        ).width() + itemStickerData.textPadding * calculatorRatio()
        var px: Float = getCenterWidthRectContent() - widthRow / 2F
        if (itemStickerData.textAlignment == Paint.Align.LEFT) {
            px = rectContentText!!.left.toFloat()
        } else if (itemStickerData.textAlignment == Paint.Align.RIGHT) {
            px = rectContentText!!.left + getWidthRectContent() - widthRow
        }

        px += itemStickerData.textPadding * calculatorRatio() / 2F + getWidthShadowAndStroke() / 2

        return px
    }

    /**
     * Baseline of the first row: the block's top edge plus one row height plus half the padding.
     * Example: box height 360, all rows 200, one row 100, padding 8 and ratio 1 give 180 − 100 +
     * 100 + 4 = 184.
     */
    fun getPyOfRowText(): Float {
        return getCenterHeightRectContent() - itemStickerData.textHeightAllLine / 2 +
                itemStickerData.textHeightOneLine +
                itemStickerData.textPadding * calculatorRatio() / 2F
    }

    /**
     * The width is the sum of glyph advances plus the shadow and stroke margin. The height comes
     * from the ink bounds. The rectangle always starts at (0, 0).
     */
    fun getRectOfText(text: String, paint: TextPaint): Rect {
        val rect = Rect()
        paint.getTextBounds(text, 0, text.length, rect)
        val widths = FloatArray(text.length)
        paint.getTextWidths(text, 0, text.length, widths)
        val widthText = widths.sum()
        return Rect(0, 0, (widthText + getWidthShadowAndStroke()).toInt(), rect.bottom - rect.top)
    }

    fun getTextPaint(): TextPaint {
        val textPaint = TextPaint()
        textPaint.isAntiAlias = true
        textPaint.isFilterBitmap = true
        textPaint.isDither = true
        textPaint.textSize = itemStickerData.textSize
        textPaint.typeface = getTypefaceCustom()
        // Letter spacing and stroke width scale with the preview ratio, while textSize is stored
        // already fitted by initForText.
        textPaint.letterSpacing = itemStickerData.textLetterSpacing * calculatorRatio()
        textPaint.isStrikeThruText = itemStickerData.isDashText
        textPaint.isUnderlineText = itemStickerData.isDashUnderText
        return textPaint
    }

    /**
     * With a transparent fill colour the glyphs are drawn as outlines, so the shadow follows the
     * outline. Otherwise they are filled. Blur scales with the text ratio. The x and y offsets
     * scale with it too and are converted from dp to pixels.
     */
    fun getTextPaintDrawShadow(): TextPaint {
        val textPaint = getTextPaint()
        if (itemStickerData.startColor == Color.TRANSPARENT) {
            textPaint.style = Paint.Style.STROKE
        } else {
            textPaint.style = Paint.Style.FILL
        }
        textPaint.setShadowLayer(
            itemStickerData.textBlurShadow * calculatorRatioOfText(),
            ExtraUtils.convertDpToPixel(
                itemStickerData.deviationXShadow * calculatorRatioOfText(),
                mainEditorActivity
            ),
            ExtraUtils.convertDpToPixel(
                itemStickerData.deviationYShadow * calculatorRatioOfText(),
                mainEditorActivity
            ),
            itemStickerData.textColorShadow
        )
        textPaint.shader = null
        textPaint.color = itemStickerData.startColor
        return textPaint
    }

    /**
     * Without texture, a vertical gradient runs from endColor at the baseline to startColor one
     * row lower and mirrors beyond that. With texture the bitmap is tiled. If texture is on but no
     * bitmap is loaded, no shader is set and the paint's default colour is used.
     */
    fun getTextPaintFill(pY: Float): TextPaint {
        val textPaint = getTextPaint()
        // setShader
        if (itemStickerData.isTexture == false) {
            textPaint.shader = LinearGradient(
                0F,
                pY,
                0F,
                pY + itemStickerData.textHeightOneLine,
                itemStickerData.endColor,
                itemStickerData.startColor,
                Shader.TileMode.MIRROR
            )
        } else {
            if (bitmapTexture != null) {
                textPaint.shader = BitmapShader(
                    bitmapTexture!!, Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT
                )
            }
        }
        return textPaint
    }

    /**
     * The width is converted from dp to pixels and then multiplied by the preview ratio.
     */
    fun getTextPaintStroke(): TextPaint {
        val textPaint = getTextPaint()
        textPaint.style = Paint.Style.STROKE
        textPaint.strokeWidth = convertDpToPixel(
            itemStickerData.textStroke.width,
            mainEditorActivity
        ) * calculatorRatio()
        textPaint.color = itemStickerData.textStroke.getColor()
        return textPaint
    }

    fun getTopRectContent(): Float {
        return rectContentText!!.top.toFloat()
    }

    fun getWidthRectContent(): Float {
        return rectContentText!!.width().toFloat()
    }

    /**
     * Extra width reserved for the shadow and stroke. The largest of the x offset, y offset and
     * stroke (converted from dp) is doubled, one margin for each side. Passing sizeOld ×
     * calculatorRatio() makes calculatorRatioOfText return calculatorRatio() when sizeOld is
     * non-zero, and 1 otherwise. Example: converted values 6, 10 and 4 give 20.
     */
    fun getWidthShadowAndStroke(): Float {
        var ratio = 0f
        if (itemStickerData.sizeOld != 0f) {
            ratio = itemStickerData.sizeOld * calculatorRatio()
        }
        val widthShadowX = convertDpToPixel(
            itemStickerData.deviationXShadow * calculatorRatioOfText(ratio),
            mainEditorActivity
        )
        val widthShadowY = convertDpToPixel(
            itemStickerData.deviationYShadow * calculatorRatioOfText(ratio),
            mainEditorActivity
        )
        val widthStroke = convertDpToPixel(
            itemStickerData.textStroke.width * calculatorRatioOfText(ratio),
            mainEditorActivity
        )
        val widthShadowAndStroke = maxOf(widthShadowX, widthShadowY, widthStroke) * 2
        return widthShadowAndStroke
    }

    /**
     * Wires the sticker to its controller and activity and starts loading by type. Photo and text
     * loads finish asynchronously. Frame stickers use the listPhoto already present and finish
     * synchronously. Other types never call onInitDone.
     */
    fun init(
        controllerStickerParam: ControllerSticker,
        mainEditorActivity: MainEditorActivity,
        onInitDone: () -> Unit
    ) {
        this.controllerSticker = controllerStickerParam
        this.mainEditorActivity = mainEditorActivity
        // Reset so draw skips this sticker while a reload is in progress.
        itemStickerData!!.isInit = false
        // New items record the resolution they are created at, which calculatorRatio then uses for
        // the item's whole life.
        if (itemStickerData!!.isNewData) {
            if(mainEditorActivity.videoData != null) {
                itemStickerData.resolutionWhenCreateItem = mainEditorActivity.videoResolution
            }else {
                itemStickerData.resolutionWhenCreateItem = mainEditorActivity.videoPreview
            }
        }
        // Must run first, because the next line invokes the font hook it assigns.
        registerCallback()
        itemStickerData.onSetPathFont()
        if (itemStickerData!!.typeSticker == TypeSticker.LIST_PHOTO ||
            itemStickerData.typeSticker == TypeSticker.ONE_PHOTO
        ) {
            loadPhotoInBackground(
                itemStickerData!!.pathFolder,
                onInitDone
            )
        } else if (itemStickerData!!.typeSticker == TypeSticker.FRAME) {
            initBitmapAnimAndBitmapPhotoForFrame()
            onInitDone()
        } else if (itemStickerData!!.typeSticker == TypeSticker.TEXT) {
            loadDataForText(onInitDone)
        }

        // These run immediately, before any background load has finished.
        TransformInSticker.initDataTransformStickerIn(this, true)
        TransformOutSticker.initDataTransformStickerOut(this, true)
        TransformComboSticker.initDataTransformStickerCombo(this, true)
    }

    /**
     * Sizes both bitmaps to the video. Unless loading from frame cache, the position is always
     * reset (there is no (0, 0) check here). Because the bitmaps match the video, the centred
     * position works out to (0, 0). Example: 1080 / 2 − 1080 / 2 = 0.
     */
    fun initBitmapAnimAndBitmapPhotoForFrame() {
        if (listPhoto.size > 0) {
            resetCanvasFrame()

            if (!itemStickerData!!.isLoadFrameCache) {
                val widthRatio = Video.widthHeightVideo.width / 2f
                val px = widthRatio - bitmapAnim!!.width / 2
                val heightRatio = Video.widthHeightVideo.height / 2f
                val py = heightRatio - bitmapAnim!!.height / 2
                itemStickerData!!.pointTranslate = PointF(px, py)
            }

            MyLog.d(tag, "Set cover")
            bitmapCover = listPhoto[0]
        }
        itemStickerData!!.isInit = true
        onLoadSuccess()
    }

    /**
     * Splits the text into rows and searches for the largest text size at which the widest row and
     * all rows together fit rectContentText. It then stores the size and the row heights. Padding
     * is 4 dp in pixels. rectContentText must already exist. The fitted size replaces the stored
     * textSize, so it is recomputed after every text, font or bubble change.
     */
    fun initForText() {
        val timeStart = System.currentTimeMillis()
        MyLog.d(tag, "timeStart = $timeStart")
        // calculate widthShadow
        itemStickerData.textPadding =
            mainEditorActivity!!.resources.displayMetrics.density * 4F
        // get listText
        itemStickerData.listText = getListText(itemStickerData.textString)
        // get max widthRatio of rows text

        val textPaint = getTextPaint()
        // The widest row is picked once at the current size and then stands for all rows during
        // the search.
        var maxWidthItemText = itemStickerData.listText[0]

        var currentWidthRowText = getRectOfText(maxWidthItemText, textPaint).width()
        for (item in itemStickerData!!.listText) {
            val measureWidthRowTmp = getRectOfText(item, textPaint).width()
            if (currentWidthRowText < measureWidthRowTmp) {
                currentWidthRowText = measureWidthRowTmp
                maxWidthItemText = item
            }
        }


        // Calculate textSize maximum
        var textSizeTMP = 1000F
        var textHeightOneRow = 0F
        var totalHeightAllRow = 0F
        // Counts down from 1000 by 1 and stops at the first size that fits, so the result is the
        // largest fitting size. If even size 2 does not fit, the loop exits after decrementing to
        // 1, and that value is stored.
        do {
            // The same paint object is changed in place, so each measurement uses the size just
            // set.
            val textPaintTmp = textPaint
            textPaint.textSize = textSizeTMP
            val textHeight = getRectOfText(maxWidthItemText, textPaintTmp)
            textHeightOneRow =
                textHeight.height() + itemStickerData.textLineSpacing * calculatorRatio()
            val widthRow =
                textHeight.width() + itemStickerData.textPadding * calculatorRatio() +
                        getWidthShadowAndStroke() / 2
            // Height of all rows: rows × (glyph height + line spacing), plus padding and half the
            // shadow and stroke margin.
            totalHeightAllRow = textHeightOneRow * (itemStickerData!!.listText.size) +
                    itemStickerData.textPadding * calculatorRatio() +
                    getWidthShadowAndStroke() / 2F

            MyLog.d("DEV_VP_SIZE_TEXT", "widthRow=${widthRow}")
            MyLog.d("DEV_VP_SIZE_TEXT", "width=${rectContentText!!.width()}")
            MyLog.d("DEV_VP_SIZE_TEXT", "totalHeightAllRow=$totalHeightAllRow")
            MyLog.d("DEV_VP_SIZE_TEXT", "rectContentText=${rectContentText!!.height()}")
            MyLog.d("DEV_VP_SIZE_TEXT", "textSizeTMP=$textSizeTMP")
            MyLog.d("DEV_VP_SIZE_TEXT", "textHeightOneRow=$textHeightOneRow")
            MyLog.d("DEV_VP_SIZE_TEXT", "----------------------------")

            if (widthRow > rectContentText!!.width() ||
                totalHeightAllRow > rectContentText!!.height()
            ) {

            } else {
                break
            }
            textSizeTMP -= 1F
        } while (textSizeTMP >= 2F)
        MyLog.d("DEV_VP_SIZE_TEXT", "textSizeTMP 1=$textSizeTMP")

        itemStickerData.textHeightOneLine = textHeightOneRow
        itemStickerData.textHeightAllLine = totalHeightAllRow
        itemStickerData.textSize = textSizeTMP
    }

    /**
     * The bubble bitmaps stay in memory but are no longer drawn. The box reverts to the default
     * square and the position is kept.
     */
    fun noneBubble() {
        itemStickerData.isBgText = false
        makeBitmapText(false)
        initForText()
    }

    /**
     * Replaces the photo with a new file and crop. The file is decoded on the calling thread. The
     * crop is used only if it lies inside the rotated image. The result is cover-fitted to the
     * saved size × ratio and becomes the only entry of listPhoto. Paths starting with "http" or
     * ending with "gif" are ignored, and a failed decode leaves listPhoto unchanged.
     */
    fun refreshBitmap(itemTemplateModel: ItemTemplateModel) {
        MyLog.d(tag, "refreshBitmap itemTemplateModel")
        itemStickerData.pathFolder = itemTemplateModel.pathFile
        itemStickerData.rectCrop = itemTemplateModel.rect

        // Get ratio
        val ratio = calculatorRatio()
        val pathFile = itemStickerData.pathFolder

        // Get bitmap
        if (pathFile.startsWith("http")) { // Bitmap bây giờ chỉ nhận đường dẫn
        } else if (pathFile.endsWith("gif")) {
        } else {
            var bitmapTmp = BitmapFactory.decodeFile(pathFile)


            // Cập nhật bitmap là ảnh của người iệu
            if (bitmapTmp != null) {
                bitmapTmp = autoRotateBitmapNoHandle(bitmapTmp, pathFile)
                // The crop is used as given when it lies inside the decoded image, with no clamping.
                if (itemStickerData.rectCrop != null && itemStickerData.rectCrop!! != Rect(0, 0, 0, 0) &&
                    Rect(0, 0, bitmapTmp!!.width, bitmapTmp!!.height).contains(itemStickerData.rectCrop!!)) {
                    bitmapTmp = Bitmap.createBitmap(
                        bitmapTmp,
                        itemStickerData.rectCrop!!.left,
                        itemStickerData.rectCrop!!.top,
                        itemStickerData.rectCrop!!.width(),
                        itemStickerData.rectCrop!!.height(),
                    )
                }
            }



            if (bitmapTmp == null) return

            // CREATE BITMAP WITH SIZE
            val bitmapFinal = Bitmap.createBitmap(
                (itemStickerData.widthBitmap * ratio).toInt(),
                (itemStickerData.heightBitmap * ratio).roundToInt(), Bitmap.Config.ARGB_8888
            )

            // DRAW BITMAP INTO BITMAP FINAL (fix size bitmap)
            val canvas = Canvas(bitmapFinal)
            // Same cover fit as in loadAllPhoto: the larger ratio fills the target, and the
            // overflow outside it is cut off.
            var ratio2 = maxOf(
                canvas.width.toFloat() / bitmapTmp!!.width.toFloat(),
                canvas.height.toFloat() / bitmapTmp!!.height.toFloat()
            )
            val matrix = Matrix()
            var x = canvas.width / 2F - bitmapTmp!!.width.toFloat() / 2
            var y = canvas.height / 2F - bitmapTmp!!.height.toFloat() / 2
            matrix.setTranslate(x, y)
            matrix.postScale(ratio2, ratio2, x + bitmapTmp.width / 2F, y + bitmapTmp.height / 2F)
            canvas.drawBitmap(bitmapTmp!!, matrix, AppUtil.getPaintDefault())
            listPhoto.clear()
            listPhoto.add(bitmapFinal)

        }
    }

    /**
     * Recycles the bitmaps this item holds directly, after which it cannot draw. After a photo
     * load bitmapCover is the same object as listPhoto[0], so that list entry is recycled too.
     * Other entries of listPhoto are left alone.
     */
    fun release() {
        release(bitmapAnim)
        release(bitmapBubble)
        release(bitmapCover)
        release(bitmapMask)
        release(bitmapPhoto)
        release(bitmapTexture)
    }

    /**
     * Null or already recycled bitmaps are skipped, so calling release twice does nothing extra.
     */
    fun release(bitmap: Bitmap?) {
        if (bitmap != null) {
            if (bitmap.isRecycled == false) {
                bitmap.recycle()
            }
        }
    }

    /**
     * Both bitmaps match the video size, which lets draw use an identity matrix for frame
     * stickers.
     */
    fun resetCanvasFrame() {
        bitmapAnim = Bitmap.createBitmap(
            Video.widthHeightVideo.width, Video.widthHeightVideo.height,
            Bitmap.Config.ARGB_8888
        )
        canvasBitmapAnim = Canvas(bitmapAnim!!)
        bitmapPhoto = Bitmap.createBitmap(
            Video.widthHeightVideo.width,
            Video.widthHeightVideo.height, Bitmap.Config.ARGB_8888
        )
        canvasBitmapPhoto = Canvas(bitmapPhoto!!)
    }

    /**
     * Does nothing unless both bitmaps are given. It then stores the links, turns the bubble on
     * and rebuilds the box and layout while keeping the position.
     */
    fun setBubble(
        linkBubble: String,
        linkMask: String,
        bitmapBubble: Bitmap?,
        bitmapMask: Bitmap?
    ) {
        if (bitmapBubble != null && bitmapMask != null) {
            itemStickerData.linkBubble = linkBubble
            itemStickerData.linkMask = linkMask
            itemStickerData.isBgText = true
            this.bitmapBubble = bitmapBubble
            this.bitmapMask = bitmapMask
            makeBitmapText(false)
            initForText()
        }
    }

    /**
     * A non-empty colour sets both gradient ends to that colour, making a solid fill, and turns
     * texture off. Color.parseColor throws IllegalArgumentException on an unparseable string.
     * Shadow fields are copied first, and then the ones present in the JSON are rescaled below.
     */
    fun setTextJson(textBubble: ModelTextBubble) {
        if (textBubble.color != null) {
            if (textBubble.color!!.isNotEmpty()) {
                itemStickerData.startColor = Color.parseColor(textBubble.color.toString())
                itemStickerData.endColor = Color.parseColor(textBubble.color.toString())
                itemStickerData.isTexture = false
            }
        }

        if (textBubble.shadow != null) {
            if (textBubble.shadow!!.color != null) {
                if (textBubble.shadow!!.color!!.isNotEmpty()) {
                    itemStickerData.textColorShadow = Color.parseColor(textBubble.shadow!!.color!!)
                }
            }

            if (textBubble.shadow!!.blur != null) {
                itemStickerData.textBlurShadow = textBubble.shadow!!.blur!!.toFloat()
            }

            if (textBubble.shadow!!.deviationX != null) {
                itemStickerData.deviationXShadow = textBubble.shadow!!.deviationX!!.toFloat()
            }

            if (textBubble.shadow!!.deviationY != null) {
                itemStickerData.deviationYShadow = textBubble.shadow!!.deviationY!!.toFloat()
            }

        }
        if (textBubble.stroke != null) {
            itemStickerData.textStroke = textBubble.stroke!!.clone()
        }

        // Shadow values from JSON are relative to a 400 px reference and scaled to the preview.
        // For example, 10 with an 800 preview gives 20. Current values are left as they are
        // when the JSON has none.
        if (textBubble.shadow?.deviationX != null) itemStickerData.deviationXShadow = (itemStickerData.deviationXShadow / 400F) * mainEditorActivity!!.videoPreview!!
        if (textBubble.shadow?.deviationY != null) itemStickerData.deviationYShadow = (itemStickerData.deviationYShadow / 400F) * mainEditorActivity!!.videoPreview!!
        if (textBubble.shadow?.blur != null) itemStickerData.textBlurShadow = (itemStickerData.textBlurShadow / 400F) * mainEditorActivity!!.videoPreview!!
        initForText()
    }

    fun setTextJsonTemplate(textTemplate: TextTemplate, bitmapTextureParam: Bitmap?) {
        // A missing or empty start colour makes both ends transparent, which switches the shadow
        // paint to outline style.
        if (textTemplate.color?.startColor != null) {
            if (textTemplate.color?.startColor!!.isNotEmpty()) {
                itemStickerData.startColor = Color.parseColor(textTemplate.color?.startColor.toString())
                itemStickerData.endColor = Color.parseColor(textTemplate.color?.endColor.toString())
            } else {
                itemStickerData.startColor = Color.TRANSPARENT
                itemStickerData.endColor = Color.TRANSPARENT
            }
        } else {
            itemStickerData.startColor = Color.TRANSPARENT
            itemStickerData.endColor = Color.TRANSPARENT
        }

        if (textTemplate.stroke != null) {
            itemStickerData.textStroke.width = textTemplate.stroke!!.width!!.toFloat()
            itemStickerData.textStroke.setColor(textTemplate.stroke!!.color.toString())
        }

        if (textTemplate.shadow != null) {
            if (textTemplate.shadow!!.color != null) {
                if (textTemplate.shadow!!.color!!.isNotEmpty()) {
                    itemStickerData.textColorShadow = Color.parseColor(textTemplate.shadow!!.color!!)
                }
            }

            if (textTemplate.shadow!!.blur != null) {
                itemStickerData.textBlurShadow = textTemplate.shadow!!.blur!!.toFloat()
            }

            if (textTemplate.shadow!!.deviationX != null) {
                itemStickerData.deviationXShadow = textTemplate.shadow!!.deviationX!!.toFloat()
            }
            if (textTemplate.shadow!!.deviationY != null) {
                itemStickerData.deviationYShadow = textTemplate.shadow!!.deviationY!!.toFloat()
            }
        }

        // The texture bitmap is resized to bitmapAnim's canvas when that canvas exists. Otherwise
        // it is kept as passed.
        itemStickerData.isTexture = textTemplate.isTexture
        itemStickerData.pathTexture = textTemplate.linkTexture

        MyLog.d(tag, "textTemplate.linkTexture = ${textTemplate.linkTexture}")
        bitmapTexture = bitmapTextureParam

        if (bitmapTextureParam != null) {
            if (canvasBitmapAnim != null) {
                bitmapTexture = UtilLib.getInstance().getResizedBitmap(
                    bitmapTexture,
                    canvasBitmapAnim!!.height,
                    canvasBitmapAnim!!.width
                )
            }
        }

        initForText()
    }

    /**
     * Stores the path and relays out the text, since a new font changes the fitted size.
     */
    fun setTypeFace(pathFont: String) {
        itemStickerData.pathFont = pathFont
        initForText()
    }

    fun setTypeFace(pathFont: String, indexTypeFace: Int) {
        itemStickerData.indexFont = indexTypeFace
        itemStickerData.pathFont = pathFont
        initForText()
    }

    /**
     * Sets a solid colour and turns texture off. No relayout is needed, because colour does not
     * change the metrics.
     */
    fun updateColor(color: Int) {
        itemStickerData.startColor = color
        itemStickerData.endColor = color
        itemStickerData.isTexture = false
    }

    fun updateColor(color: Int, indexColorParam: Int) {
        itemStickerData.startColor = color
        itemStickerData.endColor = color
        itemStickerData.isTexture = false
        itemStickerData.indexColor = indexColorParam
    }

    /**
     * Stores the shadow colour and its palette index. The next draw uses it.
     */
    fun updateColorShadow(color: Int, indexColorParam: Int) {
        itemStickerData.textColorShadow = color
        itemStickerData.indexColorShadow = indexColorParam
    }

    /**
     * Relays out the text, so the fitted text size shrinks or grows with the new content.
     */
    fun updateText(txt: String) {
        itemStickerData.textString = txt
        MyLog.d(tag, "updateText txt = ${txt}")
        initForText()
    }

    /**
     * Defaults and min/max bounds for blur, letter spacing, line spacing and stroke.
     * MAX_SPACING_LINE alone is a var, so it can be changed at run time.
     */
    companion object {
        val DEFAULT_BLUR_RADIUS = 0F
        val DEFAULT_SPACING_CHARACTER = 0F
        val DEFAULT_SPACING_LINE = 0F
        val DEFAULT_STROKE = 0F
        val MIN_BLUR_RADIUS = 0F
        val MIN_SPACING_CHARACTER = 0F
        val MIN_SPACING_LINE = 0F
        val MIN_STROKE = 0F
        val MAX_SPACING_CHARACTER = 4F
        var MAX_SPACING_LINE = 100F
        val MAX_STROKE = 20F
        val MAX_BLUR_RADIUS = 20F
    }
}
