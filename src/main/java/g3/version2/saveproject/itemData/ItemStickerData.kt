/*
 * ItemStickerData holds the saved state of one sticker or text layer on the video timeline: its
 * frame span, placement, text styling and the in, out and combo animation ranges kept in
 * animTextModel. Assigning endIndexFrame recomputes duration and runs
 * calculatorIndexFrameForAnimText, which adjusts the in/out boundaries and then calls
 * calculatorIndexFrameCombo. Assigning animTextModel hooks that model's boundary-change listeners
 * back to calculatorIndexFrameCombo. Copies are made by a Gson round trip, so @Transient callbacks
 * and the typeface are not copied from the source.
 */
package g3.version2.saveproject.itemData

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Typeface

import g3.version2.frames.DataFrames
import g3.version2.saveproject.ManagerData
import g3.version2.sticker.transfrom.StickerTypeTransformCombo
import g3.version2.sticker.transfrom.StickerTypeTransformIn
import g3.version2.sticker.transfrom.StickerTypeTransformOut
import g3.version2.text.animsticker.AnimTextModel
import g3.version2.text.animsticker.TypeAnimTextIn
import g3.version2.text.animsticker.TypeAnimTextOut
import g3.version2.text.entities.ModelStroke
import g3.videoeditor.Video
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.sticker.TypeSticker

import zensaria.util.ExtraUtils
import zensaria.util.UtilLib
import g3.videoeditor.AppConfig

class ItemStickerData {

    /**
     * Frame count of the item's span, e.g. start 30 and end 90 gives 60.
     */
    val totalFrame get() = endIndexFrame - startIndexFrame

    /**
     * The combo range is whatever part of the span the in and out animations leave free: with
     * neither animation it is the whole span, with only in it starts at endIndexFrameIn, with only
     * out it ends at startIndexFrameOut, with both it sits between them. E.g. span 0..100, endIn
     * 20, startOut 80 gives 20..80.
     */
    fun calculatorIndexFrameCombo() {
        if (animTextModel.typeAnimTextIn == TypeAnimTextIn.NONE_IN && animTextModel.typeAnimTextOut == TypeAnimTextOut.NONE_OUT) {
            animTextModel.startIndexFrameCombo = startIndexFrame
            animTextModel.endIndexFrameCombo = endIndexFrame
        } else if (animTextModel.typeAnimTextIn != TypeAnimTextIn.NONE_IN && animTextModel.typeAnimTextOut == TypeAnimTextOut.NONE_OUT) {
            animTextModel.startIndexFrameCombo = animTextModel.endIndexFrameIn
            animTextModel.endIndexFrameCombo = endIndexFrame
        } else if (animTextModel.typeAnimTextIn == TypeAnimTextIn.NONE_IN && animTextModel.typeAnimTextOut != TypeAnimTextOut.NONE_OUT) {
            animTextModel.startIndexFrameCombo = startIndexFrame
            animTextModel.endIndexFrameCombo = animTextModel.startIndexFrameOut
        } else {
            animTextModel.startIndexFrameCombo = animTextModel.endIndexFrameIn
            animTextModel.endIndexFrameCombo = animTextModel.startIndexFrameOut
        }
        val totalFrameStep2 = animTextModel.endIndexFrameCombo - animTextModel.startIndexFrameCombo
        // Caps the combo speed at the combo window length, e.g. window 60 and speed 75 becomes 60,
        // and the combo percent is recomputed from 60.
        if (animTextModel.speedFrameCombo > totalFrameStep2) {
            animTextModel.speedFrameCombo = totalFrameStep2
            animTextModel.calculatorPercentSpeedCombo(totalFrameStep2)
        }
    }

    // Keeps the in/out animation ranges inside [startIndexFrame, endIndexFrame]
    fun calculatorIndexFrameForAnimText() {
        // The in animation always starts at the item start and the out animation always ends at
        // the item end.
        animTextModel.startIndexFrameIn = startIndexFrame
        animTextModel.endIndexFrameOut = endIndexFrame

        // In-only case, skipped while both in indices are still 0. An endIndexFrameIn past the
        // item end is clamped to the end and percentIn is recomputed. One before the start is
        // rebuilt from percentIn, e.g. span 100..200 with percentIn 25 gives 125.
        if (animTextModel.typeAnimTextIn != TypeAnimTextIn.NONE_IN && animTextModel.typeAnimTextOut == TypeAnimTextOut.NONE_OUT && (animTextModel.startIndexFrameIn != 0 || animTextModel.endIndexFrameIn != 0)) {//****-------
            if (animTextModel.endIndexFrameIn > endIndexFrame) {
                //endIndexFrameIn  vuot qua start va end
                animTextModel.endIndexFrameIn = endIndexFrame
                animTextModel.calculatorPercentIn(totalFrame)
            } else if (animTextModel.endIndexFrameIn < startIndexFrame) {
                animTextModel.endIndexFrameIn =
                    (startIndexFrame + animTextModel.percentIn * totalFrame / 100f).toInt()

            }
        }




        // Out-only mirror: a startIndexFrameOut before the item start is clamped to the start and
        // percentOut is recomputed. One past the end is rebuilt from percentOut, e.g. span
        // 100..200 with percentOut 30 gives 170.
        if (animTextModel.typeAnimTextIn == TypeAnimTextIn.NONE_IN && animTextModel.typeAnimTextOut != TypeAnimTextOut.NONE_OUT && (animTextModel.startIndexFrameOut != 0 || animTextModel.endIndexFrameOut != 0)) {//------*******
            //out
            if (animTextModel.startIndexFrameOut < startIndexFrame) {
                //startIndexFrameOut  vuot qua start va end
                animTextModel.startIndexFrameOut = startIndexFrame
                animTextModel.calculatorPercentOut(totalFrame)
            } else if (animTextModel.startIndexFrameOut > endIndexFrame) {
                animTextModel.startIndexFrameOut =
                    (endIndexFrame - animTextModel.percentOut * totalFrame / 100f).toInt()
            }
        }

        // With both animations, both boundaries are always rebuilt from the stored percentages, so
        // they scale with the span. E.g. span 0..100, percentIn 20, percentOut 30 gives endIn 20
        // and startOut 70, and toInt truncates any fraction.
        if (animTextModel.typeAnimTextIn != TypeAnimTextIn.NONE_IN && animTextModel.typeAnimTextOut != TypeAnimTextOut.NONE_OUT) {
            val newEndIn =
                startIndexFrame + (animTextModel.percentIn * totalFrame / 100f)
            val newStartOut =
                endIndexFrame - (animTextModel.percentOut * totalFrame / 100f)
            animTextModel.endIndexFrameIn = newEndIn.toInt()
            animTextModel.startIndexFrameOut = newStartOut.toInt()
        }
        // Runs last so the combo range is built from the boundaries adjusted above.
        calculatorIndexFrameCombo()
    }

    fun clone(): ItemStickerData = clone_2()

    /**
     * Deep copy made by serializing this object to JSON and reading it back. The copy gets a fresh
     * id from an MD5 of the current time in milliseconds and is marked as not new. sizeOld is
     * seeded from textSize when it is still 0.
     */
    fun clone_2(): ItemStickerData {
        val json = ManagerData.buildGson().toJson(this@ItemStickerData)
        val clone =
            ManagerData.buildGson().fromJson<ItemStickerData>(json, ItemStickerData::class.java)
        clone.id =
            UtilLib.getInstance().md5(System.currentTimeMillis().toString())
        clone.isNewData = false
        if (clone.sizeOld == 0f) {
            clone.sizeOld = clone.textSize
        }
        return clone
    }

    /**
     * Moves a duplicate 10dp down. If its position plus half of WIDTH_MAX would pass the video
     * height, y is reset to 0. E.g. with WIDTH_MAX 360 the margin is 180 pixels.
     */
    fun newPositionTranslateWhenDuplicate(activity: Activity) {
        val newYY = ExtraUtils.convertDpToPixel( 10f, activity as Context?)
        val newTranslate = PointF(pointTranslate.x, pointTranslate.y + newYY)
        if (newTranslate.y + WIDTH_MAX / 2 > Video.widthHeightVideo.height) {
            //out of video
            newTranslate.y = 0f
        }
        pointTranslate = newTranslate
    }

    /**
     * Only the transform types are reset; their times and frame indices keep their values.
     */
    fun resetAllTransform() {
        stickerTypeTransformIn = StickerTypeTransformIn.NONE
        stickerTypeTransformOut = StickerTypeTransformOut.NONE
        stickerTypeTransformCombo = StickerTypeTransformCombo.NONE
    }

    var id: String = ""

    var urlCover: String = ""

    var titleShow: String = ""

    var typeSticker = TypeSticker.ONE_PHOTO

    var linkBubble: String = ""

    var linkMask: String = ""

    var isLayerFront = true

    var speed: Int =
        1

    var scale = 1f

    var alpha = 255

    var isNewData = true

    var flip = 1f

    var rotate = 0f

    var pointTranslate = PointF(0f, 0f)

    var pointRotate = PointF(0f, 0f)

    /**
     * Half of this is used as the sticker's vertical extent in the duplicate bounds check.
     */
    var WIDTH_MAX = 360

    var sizeOld = 0f

    var resolutionWhenCreateItem = 0

    var pathFolder = ""

    val TYPE_PHOTO = "png"

    val DOT = "."

    var widthBitmap = 0
    var heightBitmap = 0

    var textString = ""

    var textAlignment = Paint.Align.CENTER

    var textSize = 1f

    var textSizeDefault = 30f

    var listText: ArrayList<String> = ArrayList()
    /**
     * Not serialized; indexFont and pathFont are the font fields that are saved.
     */
    @Transient
    var textTypeFont: Typeface? = Typeface.DEFAULT

    var indexFont = 0

    var indexColor = 0

    var indexColorShadow = 0

    var textPadding = 0f

    var isBoldText = false

    var isItalicText = false

    var isBgText = false

    var isDashText = false

    var isDashUnderText = false

    /**
     * Every assignment fires onSetPathFont, even when the value is the same. The callback is a
     * no-op until one is assigned.
     */
    var pathFont = ""
        set(value) {
            field = value
            onSetPathFont()
        }

    /**
     * Changing either letter or line spacing fires onCallInitForText.
     */
    var textLetterSpacing = ItemSticker.DEFAULT_SPACING_CHARACTER
        set(value) {
            field = value
            onCallInitForText()
        }

    var textLineSpacing = ItemSticker.DEFAULT_SPACING_LINE
        set(value) {
            field = value
            onCallInitForText()
        }

    var textStroke = ModelStroke()

    var pathTexture = ""

    var indexTransition = -1 // none is -1

    var isTexture = false

    var textColorShadow = Color.BLACK

    var textHeightOneLine: Float = 0f

    var textHeightAllLine: Float = 0f

    var startColor = Color.WHITE

    var endColor = Color.WHITE

    /**
     * The shadow blur and offset setters each fire their own callback. Those callbacks are
     * transient and start as no-ops.
     */
    var textBlurShadow: Float = ItemSticker.DEFAULT_BLUR_RADIUS
        set(value) {
            field = value
            onSetTextBlurShadow()
        }
    @Transient
    var onSetTextBlurShadow: () -> Unit = {}

    var deviationXShadow = 0f
        set(value) {
            field = value
            onSetDeviationXShadow()
        }

    var deviationYShadow = 0f
        set(value) {
            field = value
            onSetDeviationYShadow()
        }

    @Transient
    var onSetDeviationXShadow: () -> Unit = {}
    @Transient
    var onSetDeviationYShadow: () -> Unit = {}

    var modeDraw = PorterDuff.Mode.SRC

    var isDrawAnim = false

    var linkItemFrame: String = ""

    var pathSaveBitmapFrame = ""
    //end text

    var rectCrop: Rect? = null

    var isLoadFrameCache = false

    @Transient
    var onCallInitForText: () -> Unit = {}
    @Transient
    var onSetPathFont: () -> Unit = {}

    var dataFrames: DataFrames = DataFrames()

    var startIndexFrame = 0

    /**
     * duration is the frame count times AppConfig.FPS_TIME, truncated to Int, e.g. start 10 and
     * end 70 gives 60 * FPS_TIME. It reads the current startIndexFrame, so startIndexFrame must be
     * assigned first for a correct result.
     */
    var endIndexFrame: Int = 0
        set(value) {
            field = value
            duration = ((value - startIndexFrame) * AppConfig.FPS_TIME).toInt()
            calculatorIndexFrameForAnimText()
        }

    var totalFileNeedDownForOneFrame = 0

    var isInit = false

    var duration = 0

    var countDeltaTime = 0f

    var isVisible = false

    var indexFrame = 0

    var stickerTypeTransformIn = StickerTypeTransformIn.NONE

    var indexEndFrameTransformIn = 0 //--------  //----*******/----

    var timeTransformIn = 300  //ms

    var stickerTypeTransformOut = StickerTypeTransformOut.NONE

    var indexStartFrameTransformOut = 0//  ----------- //----*******/----

    var timeTransformOut = 300

    var stickerTypeTransformCombo =
        StickerTypeTransformCombo.NONE


    var indexEndFrameTransformCombo = 0 //---- //----*/----*/----*/
    var speedOfTransformCombo = 15

    var timeTransformCombo = 300

    var isFirstFillDataTransformCombo = true

    /**
     * The listeners are attached to whichever model is assigned, so moving its endIndexFrameIn or
     * startIndexFrameOut recomputes this item's combo range.
     */
    var animTextModel: AnimTextModel = AnimTextModel()
        set(value) {
            field = value
            field.onEndIndexFrameInChangeListener = {
               //event endIndexFrameIn change positon
                calculatorIndexFrameCombo()
            }
            field.onStartIndexFrameOutChangeListener = {
                //event startIndexFrameOut change positon
                calculatorIndexFrameCombo()

            }
        }

}
