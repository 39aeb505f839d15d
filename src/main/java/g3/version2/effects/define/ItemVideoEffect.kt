/*
 * Draws one video effect as a run of bitmap frames over the editor canvas, and adds such effects
 * to a project. newItemLocal is an instance method, but it builds a fresh ItemVideoEffect from
 * ItemEffectData. It registers that effect with ControllerEffects and the timeline, then loads its
 * frames from the uri into a folder. For each frame after that, onDraw picks the frame bitmap,
 * applies the data's blend mode and a fade alpha from getAlpha, and draws it with matrixDraw.
 */
package g3.version2.effects.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuffXfermode

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.util.AppUtil

import lib.mylibutils.MyLog

import zensaria.util.UtilLib

import java.io.File

class ItemVideoEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects) {
    var easingInterpolator: EasingInterpolator? = null
    /**
     * Sets the log tag used by onDraw and a linear EasingInterpolator.
     */
    override fun init() {
        tag = "ItemVideoEffect"
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
    }


    /**
     * The loop fades follow indexFrameDrawCurrent and the size of listFrames rather than timeline
     * frames; nothing in this class sets them true, so only the start and end fades apply here.
     */
    private var isAlphaInLoop = false
    private var isAlphaOutLoop = false
    private val totalFrameAlphaLoop = 10
    /**
     * Fade-in at the effect's start and fade-out at its end, each over totalFrameAlphaStartEnd
     * (10) timeline frames.
     */
    private var isAlphaStart = true
    private var isAlphaEnd = true
    private val totalFrameAlphaStartEnd = 10

    /**
     * Returns a paint alpha in 0..255. Branch order decides overlaps: with start 100 and end 200,
     * frames 100..110 take the fade-in branch, 190..200 the fade-out, and the rest give 255. With
     * start 100 and end 115, frame 107 is in both windows and the fade-in wins.
     */
    private fun getAlpha(indexFrame: Int): Int {
        val startFade = itemEffectData.startIndexFrame + totalFrameAlphaStartEnd
        val endFade = itemEffectData.endIndexFrame - totalFrameAlphaStartEnd
        return when {
            // Passes the frame, the window start, 10 frames and 0f→255f to
            // BaseCalculatorAnimation.getValue and truncates the result to Int.
            isAlphaStart && itemEffectData.startIndexFrame <= indexFrame && indexFrame <= startFade -> BaseCalculatorAnimation.getValue(
                indexFrame,
                itemEffectData.startIndexFrame,
                totalFrameAlphaStartEnd,
                0f,
                255f,

                ).toInt()
            // The same call reversed, from 255f to 0f, anchored at endFade.
            isAlphaEnd && endFade <= indexFrame && indexFrame <= itemEffectData.endIndexFrame -> BaseCalculatorAnimation.getValue(
                indexFrame,
                endFade,
                totalFrameAlphaStartEnd,
                255f,
                0f
            ).toInt()
            // Uses the effect's own frame counter, not indexFrame, so this fades in at every
            // restart of the frame list.
            isAlphaInLoop && 0 <= itemEffectData.indexFrameDrawCurrent && itemEffectData.indexFrameDrawCurrent <= totalFrameAlphaLoop -> {
                BaseCalculatorAnimation.getValue(
                    itemEffectData.indexFrameDrawCurrent,
                    0,
                    totalFrameAlphaLoop,
                    0f,
                    255f
                ).toInt()

            }
            isAlphaOutLoop -> {
                // With 40 frames in listFrames, this window is 30..40, fading 255→0; outside it,
                // full alpha.
                val inAlphaLoop = listFrames.size - totalFrameAlphaLoop
                val outAlphaLoop = listFrames.size
                if (inAlphaLoop <= itemEffectData.indexFrameDrawCurrent && itemEffectData.indexFrameDrawCurrent <= outAlphaLoop) {
                    BaseCalculatorAnimation.getValue(
                        itemEffectData.indexFrameDrawCurrent,
                        inAlphaLoop,
                        totalFrameAlphaLoop,
                        255f,
                        0f,
                    ).toInt()
                } else {
                    255
                }

            }
            else -> 255
        }
    }

    /**
     * Builds the effect data from the given values and adds the effect.
     */
    fun newItemLocal(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        uri: String,
        pathFolderEffect: String,
        title: String,
        keyEffect: String,
        positionInAdapter: Int,
        onSuccess: () -> Unit
    ) {
        // startIndexFrame comes from the frame the video is on now, so a new effect begins at the
        // playhead.
        val itemEffectData = ItemEffectData()
        itemEffectData.uri = uri
        itemEffectData.pathFolderEffect = pathFolderEffect
        itemEffectData.title = title
        itemEffectData.keyEffect = keyEffect
        itemEffectData.positionInAdapter = positionInAdapter
        itemEffectData.startIndexFrame = mainEditorActivity.managerEffects!!.saveIndexFrameCurrentOfVideo
        newItemLocal(
            mainEditorActivity,
            controllerVideoEffects,
            managerCustomViewItemInTimeLine,
            itemEffectData,
            onSuccess
        )
    }

    /**
     * Adds an effect from existing effect data to the controller and the timeline.
     */
    fun newItemLocal(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemDataEffect: ItemEffectData,
        onSuccess: () -> Unit
    ) {
        // With no valid playhead frame, nothing is added, but onSuccess still runs so a caller
        // that chains loads keeps going.
        if (mainEditorActivity.managerEffects!!.saveIndexFrameCurrentOfVideo < 0) {
            MyLog.d(
                "loadProjectNextEffect",
                "mainEditorActivity.managerEffects!!.saveIndexFrameCurrentOfVideo < 0"
            )
            onSuccess.invoke()
            return
        }
        // The effect is a new instance, not this one; its data must be set before init and before
        // any registration below.
        val itemVideoEffect = ItemVideoEffect(mainEditorActivity, controllerVideoEffects)
        itemVideoEffect.itemEffectData = itemDataEffect
        itemVideoEffect.init()
        // These nested checks mark a user-added effect (not reloaded from cache, not a template
        // project, not from a theme). Only that case replaces the current preview effect, so one
        // preview exists at a time.
        if (!itemVideoEffect.itemEffectData.isReloadFromCache) {
            if (mainEditorActivity.typeProject != TypeProjectVideo.TEMPLATE) {
                if (!itemVideoEffect.itemEffectData.isFromTheme) {
                    mainEditorActivity.managerEffects?.deleteEffectByKeyEffect(
                        mainEditorActivity.managerEffects!!.keyEffectPreview
                    )
                    MyLog.d(
                        "loadProjectNextEffect",
                        "mainEditorActivity.managerEffects?.keyEffectPreview = ${mainEditorActivity.managerEffects?.keyEffectPreview}"
                    )
                    // Records this effect's map key so the next user-added effect deletes it.
                    mainEditorActivity.managerEffects?.keyEffectPreview =
                        itemVideoEffect.itemEffectData.keyInHasMap
                }
            }
        }
        // Registered with the controller first, then with the timeline, whose callbacks update it.
        controllerVideoEffects.addItemEffect(itemVideoEffect)
        managerCustomViewItemInTimeLine.addItemEffect(
            itemVideoEffect,
            { startIndexFrame, endIndexFrame ->
                itemVideoEffect.itemEffectData.startIndexFrame = startIndexFrame
                itemVideoEffect.itemEffectData.endIndexFrame = endIndexFrame

                controllerVideoEffects.updateIndexFrameForItem(itemVideoEffect)
            },
            {
                // Second callback: the timeline item is ready, so frames can load.
                MyLog.d(
                    "loadProjectNextEffect",
                    "managerCustomViewItemInTimeLine.addItemEffect done"
                )
                // In templates the stored uri is relative; it is resolved against the template
                // folder first, so the md5 folder name hashes the full path and pathFolderEffect
                // is set before loadFrameFromUri reads it.
                if (mainEditorActivity.typeProject == TypeProjectVideo.TEMPLATE) {
                    itemVideoEffect.itemEffectData.uri = AppUtil.getFullPath(
                        mainEditorActivity.pathFolderTemplateCurrent,
                        itemVideoEffect.itemEffectData.uri
                    )
                    val folderName: String =
                        UtilLib.getInstance().md5(itemVideoEffect.itemEffectData.uri)
                    itemVideoEffect.itemEffectData.pathFolderEffect =
                        mainEditorActivity.pathFolderTemplateCurrent + "/" + folderName
                    val folder = File(itemVideoEffect.itemEffectData.pathFolderEffect)
                    if (!folder.exists()) {
                        folder.mkdirs()
                    }

                }
                // onSuccess runs only after the frames load; for a user-added effect, playPreview
                // runs first.
                itemVideoEffect.loadFrameFromUri(
                    itemVideoEffect.itemEffectData.uri,
                    itemVideoEffect.itemEffectData.pathFolderEffect,
                    onDone = {
                    if (itemVideoEffect.itemEffectData.isReloadFromCache.not()
                        && mainEditorActivity.typeProject != TypeProjectVideo.TEMPLATE
                        && !itemVideoEffect.itemEffectData.isFromTheme
                    ) {
                        playPreview(itemVideoEffect)
                    }
                    onSuccess.invoke()
                })
                // Not waiting for the frame load, the timeline scrolls to the effect's start and
                // redraws for a user-added effect.
                if (!itemVideoEffect.itemEffectData.isReloadFromCache) {
                    if (mainEditorActivity.typeProject != TypeProjectVideo.TEMPLATE) {
                        if (!itemVideoEffect.itemEffectData.isFromTheme) {
                            mainEditorActivity.customTimelineVideo?.autoScrollToIndexFrame(
                                itemVideoEffect.itemEffectData.startIndexFrame
                            )
                            mainEditorActivity.refreshDraw()
                        }
                    }
                }
            })
    }


    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        MyLog.d(
            tag,
            "onDraw itemEffectData.drawMode = ${itemEffectData.drawMode}"
        )
        // A null bitmap skips drawing for this frame.
        val bitmapSticker = getBitmapFrameNeedDraw(
            indexFrame,
        )
        if (bitmapSticker != null) {//todo goi o trong thread nay can check null.

            // drawMode picks how the frame blends with what is already on canvasDraw.
            paint.xfermode = PorterDuffXfermode(itemEffectData.drawMode)
            paint.alpha = getAlpha(indexFrame)
            canvasDraw.drawBitmap(
                bitmapSticker,
                matrixDraw,
                paint
            )
            // The paint is shared by the caller, so its xfermode and alpha are cleared to keep
            // them off later draws.
            paint.reset()
        }

    }

    /**
     * Hands each frame bitmap in listFrames to AppUtil.releaseBitmap.
     */
    fun releaseListFrame() {
        listFrames.forEach { AppUtil.releaseBitmap(it) }
    }
}
