/*
 * Keeps the shared video geometry for the editor: the chosen aspect ratio, the pixel size derived
 * from it, and the size of the center layout. changeRatio stores a new ratio and records the first
 * one as ratioDefault, then recomputes widthHeightVideo. That property's setter pushes the size
 * into GPURatioUtils. calculateScaleForView fits that size into the layout, and reset clears
 * everything back to zero.
 */
package g3.videoeditor

import android.graphics.Canvas

import g3.version2.WidthHeight
import g3.version2.WidthHeightF
import g3.videoeditor.activity.MainEditorActivity

import jp.co.cyberagent.android.gpuimage.util.GPURatioUtils

import lib.mylibutils.MyLog

object Video {
    val tag =
        "Video"

    var ratio = WidthHeightF(0f, 0f)
        set(value) {
            field = value
            MyLog.d(tag, "ratio: $value")
        }
    /**
     * Set only by the first changeRatio after a reset, so later ratio changes leave it unchanged.
     */
    var ratioDefault: WidthHeightF? = null

    var widthHeightLayoutCenter = WidthHeight(0, 0)
        set(value) {
            field = value
            MyLog.d(tag, "widthHeightLayoutCenter: $value")
        }

    var widthHeightVideo = WidthHeight(0, 0)
        set(value) {
            field = value
            MyLog.d(tag, "widthHeightVideo: $value")
            // Every assignment also forwards the size to GPURatioUtils, so the two stay in step
            // only through this setter.
            GPURatioUtils.setWidth(widthHeightVideo.width)
            GPURatioUtils.setHeight(widthHeightVideo.height)
        }

    var canvas: Canvas? = null

    fun changeRatio(
        mainEditorActivity: MainEditorActivity,
        newRatio: WidthHeightF
    ): Boolean {
        if (ratio.width == newRatio.width
            && ratio.height == newRatio.height
        ) {
            // An identical ratio skips recomputing the size, and false tells the caller nothing
            // changed.
            return false
        }

        ratio = WidthHeightF(newRatio.width, newRatio.height)
        if (ratioDefault == null) {
            ratioDefault = WidthHeightF(newRatio.width, newRatio.height)
        }

        updateWidthHeightWhenVideoRatioChange(mainEditorActivity)

        return true
    }

    fun updateWidthHeightWhenVideoRatioChange(mainEditorActivity: MainEditorActivity) {
        // The width takes videoResolution unless the height would exceed it. With 1080 and ratio
        // 16:9, height is 607 and width 1080. With 9:16, height would be 1920, so height becomes
        // 1080 and width 607.
        var newWidthRatio = mainEditorActivity.videoResolution
        var newHeightRatio =
            (mainEditorActivity.videoResolution * ratio.height / ratio.width).toInt()
        if (newHeightRatio > mainEditorActivity.videoResolution) {
            newHeightRatio = mainEditorActivity.videoResolution
            newWidthRatio =
                (mainEditorActivity.videoResolution * ratio.width / ratio.height).toInt()
        }
        MyLog.d(tag, "ratio.width: ${ratio.width}")
        MyLog.d(tag, "ratio.width: ${ratio.width}")
        MyLog.d(tag, "newWidthRatio: $newWidthRatio")
        MyLog.d(tag, "newHeightRatio: $newHeightRatio")
        widthHeightVideo = WidthHeight(newWidthRatio, newHeightRatio)
    }

    fun calculateScaleForView(): Float {
        MyLog.d(tag, "calculateScaleForView widthHeightVideo.width: ${widthHeightVideo.width}")
        MyLog.d(tag, "calculateScaleForView widthHeightVideo.height: ${widthHeightVideo.height}")

        // Scales to fit the whole video inside the layout. For a 1000x800 layout and a 607x1080
        // video, the width scale 1.647 gives a height of 1779, which exceeds 800, so the scale
        // becomes 800/1080, about 0.741.
        var scale = widthHeightLayoutCenter.width.toFloat() / widthHeightVideo.width

        if (widthHeightVideo.height * scale > widthHeightLayoutCenter.height) {
            scale = widthHeightLayoutCenter.height.toFloat() / widthHeightVideo.height
        }
        MyLog.d(tag, "calculateScaleForView scale: $scale")

        return scale
    }

    fun reset() {
        ratio = WidthHeightF(0f, 0f)
        ratioDefault = null
        // This also pushes 0x0 into GPURatioUtils through the setter.
        widthHeightVideo = WidthHeight(0, 0)
        widthHeightLayoutCenter = WidthHeight(0, 0)
        canvas = null
    }
}
