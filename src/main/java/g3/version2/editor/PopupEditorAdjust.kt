/*
 * Provides the adjustment panel of the photo editor. One seek bar edits eleven image settings for
 * the current clip, one at a time: brightness, contrast, hue, saturation, sharpen, exposure,
 * vignette, fade, shadow, highlight and temperature, each picked by tapping a button in a
 * horizontal strip. onCreate binds the views and listeners, and show calls fillData, which copies
 * the clip's stored values into the working fields and loads the clip's bitmap into a GPUImage.
 * Every slider move, undo, redo or reset goes through applyFilterToImage, which pushes the working
 * fields into a shared chain of GPU filters, renders the result into the clip and writes the
 * values back to the clip's adjustment object. Undo and redo snapshots live in that object's two
 * lists, and one snapshot is added at the end of each drag. The companion function renders the
 * same chain onto any bitmap from an ObjDataAdjust without touching the panel.
 */
package g3.version2.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.BaseUI
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.adjust.ObjDataAdjust
import g3.videoeditor.adjust.OnChangeAdjustment
import g3.videoeditor.adjust.UndoRedoAdjustModel
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

/**
 * Bound to one MainEditorActivity. Every data access walks from it through customTimelineVideo,
 * managerPhotos and controllerPhotos to itemClipCurrent and its itemPhotoData.objDataAdjust, and
 * when any link on that chain is null the method does nothing. The constructor arguments go
 * straight to BaseUI, from which layout, show and onApplyForAll are inherited.
 */
class PopupEditorAdjust(
    private val mainEditorActivity: MainEditorActivity,
    private val layoutParent: FrameLayout?,
    private val idTitle: Int,
    private val idLayout: Int
) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout) {


    /**
     * Log tag used by fillWidthItem; the other log calls here pass the literal "TAG" instead.
     */
    val tag = "PopupEditorAdjust"

    /**
     * Single seek bar shared by all eleven settings; its progress is the value of whichever
     * setting currentActionSelect names. It is bound in onCreate, and the !! uses elsewhere
     * require onCreate to have run first.
     */
    private var mSeekBar: SeekBar? = null
    /**
     * Shows the number for the selected setting. It is set by hand after every programmatic
     * progress change, because the seek bar listener only reacts to user moves.
     */
    var txtProgressSeekbar: TextView? = null

    /**
     * Strip of setting buttons; scrollView scrolls it when a setting is selected through undo or
     * redo, or by fillData.
     */
    private var adjustHorizontalScrollView: HorizontalScrollView? = null
    /**
     * setVisibleUndoRedo dims these to alpha 0.4 when the matching list is empty. The real empty
     * check sits in getUnDo and getRedo, so a dimmed button can still be tapped and simply does
     * nothing.
     */
    private var btnAdjustLayoutUndo: FrameLayout? = null
    private var btnAdjustLayoutRedo: FrameLayout? = null

    private var btnLayoutBrightness: LinearLayout? = null
    /**
     * Restores every setting to the default snapshot and clears both history lists; the handler is
     * in onClickListAdjust.
     */
    private var btnResetAdjustAdjust: LinearLayout? = null

    /**
     * One button per setting. Each click handler selects its ACTION_ constant, loads that setting
     * into the seek bar and highlights the button.
     */
    private var btnLayoutContrast: LinearLayout? = null
    private var btnLayoutHue: LinearLayout? = null
    private var btnLayoutSaturation: LinearLayout? = null
    private var btnLayoutSharpen: LinearLayout? = null
    private var btnLayoutExposure: LinearLayout? = null
    private var btnLayoutVignette: LinearLayout? = null
    private var btnLayoutFade: LinearLayout? = null
    private var btnLayoutTemp: LinearLayout? = null
    private var btnLayoutHighlight: LinearLayout? = null
    private var btnLayoutShadow: LinearLayout? = null

    /**
     * Working values for the eleven settings, in seek-bar units. fillData overwrites these initial
     * numbers with the clip's values, while the seek bar listener and undo/redo change them, and
     * applyFilterToImage pushes them into the filters and back into the clip.
     */
    var mCurrentBrightnessFilter = 50
    var mCurrentContrastFilter = 50
    var mCurrentHueFilter = 0
    var mCurrentSaturationFilter = 50

    var mCurrentSharpenFilter = 50
    var mCurrentExposureFilter = 50

    var mCurrentVignetteFilter = 100
    var mCurrentFadeFilters = 0
    var mCurrentTempFilter = 50
    var mCurrentHighlightFilter = 100
    var mCurrentShadowFilter = 0

    /**
     * Holds one of the ACTION_ constants, or 0 for no selection. While it is 0, drags change no
     * value and add no undo snapshot.
     */
    private var currentActionSelect = 0

    /**
     * Created in fillData around the clip's input bitmap and reused by every applyFilterToImage
     * call until the next fillData replaces it.
     */
    private var gpuImage: GPUImage? = null

    /**
     * onCreate assigns its own listener here. A listener passed to setOnChangeAdjustment before
     * onCreate is therefore overwritten, and one passed after onCreate replaces the built-in text
     * update and reset handling.
     */
    private var mOnChangeAdjustment: OnChangeAdjustment? = null
    fun setOnChangeAdjustment(listener: OnChangeAdjustment) {
        mOnChangeAdjustment = listener
    }

    /**
     * Long-lived filter instances owned by this panel. applyFilterToImage changes their parameters
     * in place and wraps the same instances in each new group instead of creating new filters.
     */
    val mGPUImageBrightnessFilter = GPUImageBrightnessFilter()
    val mGPUImageContrastFilter = GPUImageContrastFilter()
    val mGPUImageHueFilter = GPUImageHueFilter(0f)
    val mGPUImageSaturationFilter = GPUImageSaturationFilter()
    val mGPUImageSharpenFilter = GPUImageSharpenFilter()
    val mGPUImageExposureFilter = GPUImageExposureFilter()
    /**
     * Centered at (0.5, 0.5), with a color of three zeros, a start of 0 and an end of 1. Only the
     * start is changed later, from mCurrentVignetteFilter.
     */
    val mGPUImageVignetteFilter = GPUImageVignetteFilter(PointF(0.5f, 0.5f), FloatArray(3) {
        0f
    }, 0F, 1f)
    /**
     * Its intensity carries the fade setting.
     */
    val mGPUImageMonochromeFilter = GPUImageMonochromeFilter()
    /**
     * This one filter takes both the shadow and the highlight setting.
     */
    val mGPUImageHighlightShadowFilter = GPUImageHighlightShadowFilter()


    /**
     * Temperature is the only white-balance parameter set in this class.
     */
    val mGPUImageWhiteBalanceFilter = GPUImageWhiteBalanceFilter()

    companion object {

        // Setting identifiers. Each value is both the tab chosen through currentActionSelect and
        // the position stored in an UndoRedoAdjustModel, which lets processDataUndoRedo reselect
        // the tab a snapshot came from. The value 0 is used for no selection.
        const val ACTION_BRIGHTNESS = 1
        const val ACTION_CONTRAST = 2
        const val ACTION_HUE = 3
        const val ACTION_SATURATION = 4
        const val ACTION_SHARPEN = 5
        const val ACTION_EXPOSURE = 6
        const val ACTION_VIGNETTE = 7
        const val ACTION_FADE = 8
        const val ACTION_SHADOW = 9
        const val ACTION_HIGHLIGHT = 10
        const val ACTION_TEMP = 11

        // Renders an ObjDataAdjust onto a bitmap with a fresh set of filters built on each call,
        // so it shares no state with any panel instance. It returns null when any step throws.
        // Unlike the instance method, it passes brightness, contrast and exposure through without
        // clamping: a stored brightness of 10 is used as 10 here but as 15 in the panel preview.
        fun applyFilterToImage(
            context: Context,
            objDataAdjust: ObjDataAdjust,
            bitmap: Bitmap
        ): Bitmap? {
            try {
                val mGPUImageBrightnessFilter = GPUImageBrightnessFilter()
                val mGPUImageContrastFilter = GPUImageContrastFilter()
                val mGPUImageHueFilter = GPUImageHueFilter(0f)
                val mGPUImageSaturationFilter = GPUImageSaturationFilter()
                val mGPUImageSharpenFilter = GPUImageSharpenFilter()
                val mGPUImageExposureFilter = GPUImageExposureFilter()
                val mGPUImageVignetteFilter = GPUImageVignetteFilter(PointF(0.5f, 0.5f), FloatArray(3) {
                    0f
                }, 0F, 1f)
                val mGPUImageMonochromeFilter = GPUImageMonochromeFilter()
                val mGPUImageHighlightShadowFilter = GPUImageHighlightShadowFilter()
                val mGPUImageWhiteBalanceFilter = GPUImageWhiteBalanceFilter()


                // The group applies filters in list order, brightness first and white balance
                // last, which is the same order the instance list uses.
                val listGPUImageFilter: ArrayList<GPUImageFilter> = ArrayList<GPUImageFilter>()
                listGPUImageFilter.add(mGPUImageBrightnessFilter)
                listGPUImageFilter.add(mGPUImageContrastFilter)
                listGPUImageFilter.add(mGPUImageHueFilter)
                listGPUImageFilter.add(mGPUImageSaturationFilter)
                listGPUImageFilter.add(mGPUImageSharpenFilter)
                listGPUImageFilter.add(mGPUImageExposureFilter)
                listGPUImageFilter.add(mGPUImageVignetteFilter)
                listGPUImageFilter.add(mGPUImageMonochromeFilter)
                listGPUImageFilter.add(mGPUImageHighlightShadowFilter)
                listGPUImageFilter.add(mGPUImageWhiteBalanceFilter)

                // Each setter below gets AppUtil.percentageToValueInRange of the stored value
                // together with the bounds of that filter's parameter; the trailing comments give
                // those bounds.
                mGPUImageBrightnessFilter.setBrightness(
                    AppUtil.percentageToValueInRange(
                        objDataAdjust.mCurrentBrightnessFilter,
                        -1f,
                        1f,
                        true
                    )
                )

                mGPUImageContrastFilter.setContrast(
                    AppUtil.percentageToValueInRange(
                        objDataAdjust.mCurrentContrastFilter,
                        0.0f,
                        2.0f,
                        true
                    )
                )
                mGPUImageHueFilter.setHue(
                    AppUtil.percentageToValueInRange(
                        objDataAdjust.mCurrentHueFilter,
                        0.0f,
                        360.0f,
                        true
                    )
                )// 0 to 360
                mGPUImageSaturationFilter.setSaturation(
                    AppUtil.percentageToValueInRange(
                        objDataAdjust.mCurrentSaturationFilter,
                        0.0f,
                        2.0f,
                        true
                    )
                ) // from 0.0 to 2.0
                mGPUImageSharpenFilter.setSharpness(
                    AppUtil.percentageToValueInRange(
                        objDataAdjust.mCurrentSharpenFilter,
                        -4.0f,
                        4.0f,
                        true
                    )
                ) // from -4.0 to 4.0


                mGPUImageExposureFilter.setExposure(
                    AppUtil.percentageToValueInRange(
                        objDataAdjust.mCurrentExposureFilter,
                        -4.0f,
                        4.0f,
                        true
                    )
                ) // from -4.0 to 4.0
                mGPUImageVignetteFilter.setVignetteStart(
                    AppUtil.percentageToValueInRange(
                        objDataAdjust.mCurrentVignetteFilter,
                        0.0f,
                        1.0f,
                        true
                    )
                ) // 0.0 to 1.0

                mGPUImageMonochromeFilter.setIntensity(
                    AppUtil.percentageToValueInRange(
                        objDataAdjust.mCurrentFadeFilters,
                        0.0f,
                        1.0f,
                        true
                    )
                ) // 0.0 to 1.0

                // Shadows and highlights are both set on the one highlight-shadow filter.
                mGPUImageHighlightShadowFilter.setShadows(
                    AppUtil.percentageToValueInRange(
                        objDataAdjust.mCurrentShadowFilter,
                        0.0f,
                        1.0f,
                        true
                    )
                )
                mGPUImageHighlightShadowFilter.setHighlights(
                    AppUtil.percentageToValueInRange(
                        objDataAdjust.mCurrentHighlightFilter,
                        0.0f,
                        1.0f,
                        true
                    )
                )

                mGPUImageWhiteBalanceFilter.setTemperature(
                    AppUtil.percentageToValueInRange(
                        objDataAdjust.mCurrentTempFilter,
                        2000f,
                        8000f,
                        true
                    )
                ) // 2000 to 8000

                // The group over the list is set on a new GPUImage that holds the given bitmap,
                // and bitmapWithFilterApplied returns the rendered result.
                val filterGroup = GPUImageFilterGroup(listGPUImageFilter)

                val image = GPUImage(context)
                image.setImage(bitmap)
                image.setFilter(filterGroup)
                return image.bitmapWithFilterApplied
            } catch (e: Exception) {
                return null
            }
        }


    }

    /**
     * Loads the current clip into the panel. It builds the default snapshot, copies the clip's
     * stored values into the working fields, selects brightness, then loads the clip's bitmap into
     * a new GPUImage and renders once. show calls it on each opening, so every opening reads the
     * clip again and replaces gpuImage. When any link from the activity to objDataAdjust is null,
     * nothing changes, and the loading indicator is not shown either.
     */
    override fun fillData() {
        mainEditorActivity?.let {
            it.customTimelineVideo?.let {
                it.managerPhotos?.let {
                    it.controllerPhotos?.let {
                        it.itemClipCurrent?.let {
                            it.itemPhotoData?.let {
                                it.objDataAdjust?.let {
                                    // The default snapshot holds the neutral values a clip's
                                    // adjustment starts from (a new ObjDataAdjust). Undo past the
                                    // first entry and reset both return to this snapshot.
                                    val neutral = ObjDataAdjust()
                                    // The snapshot's position is whatever setting was selected
                                    // before this call, since brightness is only selected further
                                    // down. Restoring the snapshot therefore reselects that tab,
                                    // and a position of 0 makes processDataUndoRedo leave no tab
                                    // selected.
                                    mAdjustModelDefault = UndoRedoAdjustModel(
                                        neutral.mCurrentBrightnessFilter,
                                        neutral.mCurrentContrastFilter,
                                        neutral.mCurrentHueFilter,
                                        neutral.mCurrentSaturationFilter,
                                        neutral.mCurrentSharpenFilter,
                                        neutral.mCurrentExposureFilter,
                                        neutral.mCurrentVignetteFilter,
                                        neutral.mCurrentFadeFilters,
                                        neutral.mCurrentShadowFilter,
                                        neutral.mCurrentHighlightFilter,
                                        neutral.mCurrentTempFilter, currentActionSelect

                                    )
                                    mCurrentBrightnessFilter = it.mCurrentBrightnessFilter
                                    mCurrentContrastFilter = it.mCurrentContrastFilter
                                    mCurrentHueFilter = it.mCurrentHueFilter
                                    mCurrentSaturationFilter = it.mCurrentSaturationFilter
                                    mCurrentSharpenFilter = it.mCurrentSharpenFilter
                                    mCurrentExposureFilter = it.mCurrentExposureFilter

                                    mCurrentVignetteFilter = it.mCurrentVignetteFilter
                                    mCurrentFadeFilters = it.mCurrentFadeFilters
                                    mCurrentShadowFilter = it.mCurrentShadowFilter
                                    mCurrentHighlightFilter = it.mCurrentHighlightFilter
                                    mCurrentTempFilter = it.mCurrentTempFilter

                                    // Undo and redo dimming is taken from this clip's own history
                                    // lists.
                                    setVisibleUndoRedo()

                                    currentActionSelect = ACTION_BRIGHTNESS
                                    // Progress set from code is skipped by the listener, which
                                    // only handles user moves, so the number text is set by hand
                                    // right after.
                                    mSeekBar!!.progress = mCurrentBrightnessFilter
                                    txtProgressSeekbar?.let {
                                        txtProgressSeekbar!!.text =
                                            (mCurrentBrightnessFilter).toString()
                                    }
                                    setAlphaBtnSelect(btnLayoutBrightness!!)
                                    scrollView(btnLayoutBrightness!!)


                                    // runOnUiThread only posts the block, so the coroutine calls
                                    // hideLoading right after posting and does not wait for the
                                    // render inside it. The posted block walks the chain again
                                    // because it runs later and looks up itemClipCurrent anew.
                                    mainEditorActivity.showLoading(true)
                                    GlobalScope.launch {
                                        mainEditorActivity?.runOnUiThread(Runnable {
                                            mainEditorActivity?.let {
                                                it.customTimelineVideo?.let {
                                                    it.managerPhotos?.let {
                                                        it.controllerPhotos?.let {
                                                            it.itemClipCurrent?.let {
                                                                // These two calls prepare the clip's input bitmap
                                                                // before it is handed to the new GPUImage.
                                                                // applyFilterToImage has to follow, because it reads
                                                                // gpuImage and overwrites bitmapInput with the
                                                                // rendered result.
                                                                it.makeBitmapInput()
                                                                it.makeBitmapInputFilter()
                                                                gpuImage = GPUImage(
                                                                    mainEditorActivity
                                                                )
                                                                // gpuImage keeps this original input for the whole
                                                                // session. Every later slider move filters it again
                                                                // from scratch, and never stacks on the previous
                                                                // output that was stored in bitmapInput.
                                                                gpuImage!!.setImage(it.bitmapInput!!)
                                                                applyFilterToImage()


                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        })
                                        mainEditorActivity.hideLoading()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Restores a snapshot. Its position picks the tab to scroll to, select and load into the seek
     * bar. Then all eleven values are copied into the working fields, applyFilterToImage renders
     * them and writes them to the clip, and the listener's onUndoRedo is called. The values are
     * copied explicitly because setting progress from code is ignored by the listener. This method
     * leaves both history lists alone; callers move entries before calling it.
     */
    private fun processDataUndoRedo(obj: UndoRedoAdjustModel) {

        when (obj.position) {
            ACTION_BRIGHTNESS -> {
                scrollView(btnLayoutBrightness!!)
                currentActionSelect = ACTION_BRIGHTNESS
                mSeekBar!!.progress = (obj.mCurrentBrightnessFilter)
                setAlphaBtnSelect(btnLayoutBrightness!!)

            }

            ACTION_CONTRAST -> {
                scrollView(btnLayoutContrast!!)
                currentActionSelect =
                    ACTION_CONTRAST
                mSeekBar!!.progress = (obj.mCurrentContrastFilter)
                setAlphaBtnSelect(btnLayoutContrast!!)
            }

            ACTION_HUE -> {
                scrollView(btnLayoutHue!!)
                currentActionSelect =
                    ACTION_HUE
                mSeekBar!!.progress = (obj.mCurrentHueFilter)
                setAlphaBtnSelect(btnLayoutHue!!)
            }

            ACTION_SATURATION -> {
                scrollView(btnLayoutSaturation!!)
                currentActionSelect =
                    ACTION_SATURATION
                mSeekBar!!.progress = (obj.mCurrentSaturationFilter)
                setAlphaBtnSelect(btnLayoutSaturation!!)
            }

            ACTION_SHARPEN -> {
                scrollView(btnLayoutSharpen!!)
                currentActionSelect =
                    ACTION_SHARPEN
                mSeekBar!!.progress = (obj.mCurrentSharpenFilter)
                setAlphaBtnSelect(btnLayoutSharpen!!)
            }

            ACTION_EXPOSURE -> {
                scrollView(btnLayoutExposure!!)
                currentActionSelect =
                    ACTION_EXPOSURE
                mSeekBar!!.progress = (obj.mCurrentExposureFilter)
                setAlphaBtnSelect(btnLayoutExposure!!)
            }

            ACTION_VIGNETTE -> {
                scrollView(btnLayoutVignette!!)
                currentActionSelect =
                    ACTION_VIGNETTE
                mSeekBar!!.progress = (obj.mCurrentVignetteFilter)
                setAlphaBtnSelect(btnLayoutVignette!!)
            }

            ACTION_FADE -> {
                scrollView(btnLayoutFade!!)
                currentActionSelect =
                    ACTION_FADE
                mSeekBar!!.progress = (obj.mCurrentFadeFilters)
                setAlphaBtnSelect(btnLayoutFade!!)
            }

            ACTION_SHADOW -> {
                scrollView(btnLayoutShadow!!)
                currentActionSelect =
                    ACTION_SHADOW
                mSeekBar!!.progress = (obj.mCurrentShadowFilter)
                setAlphaBtnSelect(btnLayoutShadow!!)
            }

            ACTION_HIGHLIGHT -> {
                scrollView(btnLayoutHighlight!!)
                currentActionSelect =
                    ACTION_HIGHLIGHT
                mSeekBar!!.progress = (obj.mCurrentHighlightFilter)
                setAlphaBtnSelect(btnLayoutHighlight!!)
            }

            ACTION_TEMP -> {
                scrollView(btnLayoutTemp!!)
                currentActionSelect =
                    ACTION_TEMP
                mSeekBar!!.progress = (obj.mCurrentTempFilter)
                setAlphaBtnSelect(btnLayoutTemp!!)
            }

            else -> {
                // An unknown position, 0 included, leaves no tab active, and the button highlight
                // stays as it was.
                currentActionSelect = 0
            }
        }
        mCurrentBrightnessFilter = obj.mCurrentBrightnessFilter
        mCurrentContrastFilter = obj.mCurrentContrastFilter
        mCurrentHueFilter = obj.mCurrentHueFilter
        mCurrentSaturationFilter = obj.mCurrentSaturationFilter

        mCurrentSharpenFilter = obj.mCurrentSharpenFilter
        mCurrentExposureFilter = obj.mCurrentExposureFilter

        mCurrentVignetteFilter = obj.mCurrentVignetteFilter
        mCurrentFadeFilters = obj.mCurrentFadeFilters
        mCurrentShadowFilter = obj.mCurrentShadowFilter
        mCurrentHighlightFilter = obj.mCurrentHighlightFilter
        mCurrentTempFilter = obj.mCurrentTempFilter

        applyFilterToImage()
        mOnChangeAdjustment?.onUndoRedo()
    }

    /**
     * Moves the front entry of the redo list to the end of the undo list and restores it. Example:
     * with undo [A] and redo [B, C], redo leaves undo [A, B] and redo [C], and shows B. Dimming is
     * refreshed even when there was nothing to redo.
     */
    fun getRedo() {
        if (checkHasRedo()) {
            mainEditorActivity?.let {
                it.customTimelineVideo?.let {
                    it.managerPhotos?.let {
                        it.controllerPhotos?.let {
                            it.itemClipCurrent?.let {
                                it.itemPhotoData?.let {

                                    it.objDataAdjust?.let {
                                        val objData = it.mListRedoAdjust.get(0)
                                        it.mListRedoAdjust.removeAt(0);

                                        it.mListUndoAdjust.add(objData)
                                        processDataUndoRedo(objData)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        setVisibleUndoRedo()
    }

    /**
     * Moves the last undo entry to the front of the redo list, then shows the entry that is now
     * last, or the default snapshot once the list is empty. Example: undo [A, B] becomes undo [A]
     * and redo [B], showing A. A second undo empties the list, shows the default and leaves redo
     * [A, B], so redo then replays A and B in order.
     */
    fun getUnDo() {
        if (checkHasUndo()) {
            mainEditorActivity?.let {
                it.customTimelineVideo?.let {
                    it.managerPhotos?.let {
                        it.controllerPhotos?.let {
                            it.itemClipCurrent?.let {
                                it.itemPhotoData?.let {

                                    it.objDataAdjust?.let {
                                        val objData = it.mListUndoAdjust.last()
                                        it.mListRedoAdjust.add(0, objData)
                                        it.mListUndoAdjust.removeLast()
                                        if (!it.mListUndoAdjust.isEmpty()) {
                                            processDataUndoRedo(
                                                it.mListUndoAdjust.last()
                                            )
                                        } else {
                                            // mAdjustModelDefault must have been set by fillData
                                            // by this point; the !! throws otherwise.
                                            processDataUndoRedo(mAdjustModelDefault!!)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        setVisibleUndoRedo()
    }

    /**
     * Drops the clip's whole history and restores the default snapshot. Through
     * processDataUndoRedo, that snapshot is rendered and written back to the clip. Nothing happens
     * when the chain to objDataAdjust is broken. The reset button's handler calls onReset after
     * this.
     */
    fun resetAdjustToDefault() {
        mainEditorActivity?.let {
            it.customTimelineVideo?.let {
                it.managerPhotos?.let {
                    it.controllerPhotos?.let {
                        it.itemClipCurrent?.let {
                            it.itemPhotoData?.let {

                                it.objDataAdjust?.let {
                                    it.mListRedoAdjust.clear()
                                    it.mListUndoAdjust.clear()
                                    processDataUndoRedo(mAdjustModelDefault!!)
                                    setVisibleUndoRedo()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when the chain to objDataAdjust resolves and the redo list has at least one entry.
     * A broken chain counts as nothing to redo.
     */
    private fun checkHasRedo(): Boolean {
        var hasRedo = false
        mainEditorActivity?.let {
            it.customTimelineVideo?.let {
                it.managerPhotos?.let {
                    it.controllerPhotos?.let {
                        it.itemClipCurrent?.let {
                            it.itemPhotoData?.let {

                                it.objDataAdjust?.let {
                                    if (it.mListRedoAdjust.size > 0) {
                                        hasRedo = true
                                        return hasRedo
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
        return hasRedo
    }

    /**
     * Same walk as checkHasRedo, applied to the undo list.
     */
    private fun checkHasUndo(): Boolean {
        var hasUndo = false
        mainEditorActivity?.let {
            it.customTimelineVideo?.let {
                it.managerPhotos?.let {
                    it.controllerPhotos?.let {
                        it.itemClipCurrent?.let {
                            it.itemPhotoData?.let {

                                it.objDataAdjust?.let {
                                    if (it.mListUndoAdjust.size > 0) {
                                        hasUndo = true
                                        return hasUndo
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
        return hasUndo

    }

    /**
     * Full alpha marks a button with something to act on, and 0.4 marks an empty list. The alpha
     * is purely visual, so the check in getUnDo and getRedo is still what guards the action.
     */
    fun setVisibleUndoRedo() {
        if (checkHasUndo()) {
            btnAdjustLayoutUndo?.alpha = 1f
        } else {
            btnAdjustLayoutUndo?.alpha = 0.4f
        }
        if (checkHasRedo()) {
            btnAdjustLayoutRedo?.alpha = 1f
        } else {
            btnAdjustLayoutRedo?.alpha = 0.4f
        }
    }

    /**
     * Snapshot shown when undo empties the list and when reset runs; it stays null until the first
     * fillData.
     */
    private var mAdjustModelDefault: UndoRedoAdjustModel? = null

    /**
     * Runs BaseUI's handling first, then delegates to controllerPhotos.applyAllAdjust, which
     * decides what is copied.
     */
    override fun onApplyForAll() {
        super.onApplyForAll()
        mainEditorActivity?.let {
            it.customTimelineVideo?.let {
                it.managerPhotos?.let {
                    it.controllerPhotos?.let {
                        it.applyAllAdjust()
                    }
                }
            }
        }
    }

    /**
     * fillData needs the views bound in onCreate, and fillWidthItem runs after it on every show.
     */
    override fun show() {
        super.show()

        fillData()
        fillWidthItem()
    }

    /**
     * Binds the views from the inherited layout, wires the buttons and the seek bar, then installs
     * the default change listener. onClickListAdjust and listenerProgress dereference the views
     * with !!, so the binding must come first, and a view id missing from the layout fails here.
     */
    override fun onCreate() {

        mSeekBar = layout?.findViewById<SeekBar>(R.id.seekBar)
        txtProgressSeekbar = layout?.findViewById(R.id.txtProgressSeekbar)
        adjustHorizontalScrollView =
            layout?.findViewById(R.id.adjustHorizontalScrollView)


        btnAdjustLayoutUndo = layout?.findViewById(R.id.btnAdjustLayoutUndo)
        btnAdjustLayoutRedo = layout?.findViewById(R.id.btnAdjustLayoutRedo)

        btnLayoutBrightness = layout?.findViewById(R.id.btnLayoutBrightness)
        btnResetAdjustAdjust = layout?.findViewById(R.id.btnResetAdjustAdjust)

        btnLayoutContrast = layout?.findViewById(R.id.btnLayoutContrast)
        btnLayoutHue = layout?.findViewById(R.id.btnLayoutHue)
        btnLayoutSaturation = layout?.findViewById(R.id.btnLayoutSaturation)
        btnLayoutSharpen = layout?.findViewById(R.id.btnLayoutSharpen)
        btnLayoutExposure = layout?.findViewById(R.id.btnLayoutExposure)
        btnLayoutVignette = layout?.findViewById(R.id.btnLayoutVignette)
        btnLayoutFade = layout?.findViewById(R.id.btnLayoutFade)
        btnLayoutShadow = layout?.findViewById(R.id.btnLayoutShadow)
        btnLayoutHighlight = layout?.findViewById(R.id.btnLayoutHighlight)
        btnLayoutTemp = layout?.findViewById(R.id.btnLayoutTemp)



        onClickListAdjust()
        listenerProgress()

        // Replaces any listener set earlier. Its onProgressChanged keeps the number beside the
        // seek bar in step with user drags.
        mOnChangeAdjustment = object : OnChangeAdjustment {
            override fun onProgressChanged() {
                // Called by the seek bar listener after each user tick. It shows the seek bar's
                // own progress, not the clamped filter input.
                if (mSeekBar != null) {
                    txtProgressSeekbar?.let {
                        txtProgressSeekbar!!.text = (mSeekBar!!.progress).toString()
                    }
                }
            }

            override fun onStartTrackingTouch() {
            }

            override fun onStopTrackingTouch() {
            }

            override fun onUndoRedo() {
            }

            // Replaces the clip's adjustment object with a new one, drops its filter group and
            // rebuilds the draw bitmap. Inside this block, the it used for filterGroup and
            // makeBitmapDraw is itemClipCurrent, while the it used by refreshDraw is
            // controllerPhotos. It runs after resetAdjustToDefault has already rendered the
            // defaults and written them back.
            override fun onReset() {
                mainEditorActivity?.let {
                    it.customTimelineVideo?.let {
                        it.managerPhotos?.let {
                            it.controllerPhotos?.let {
                                it.itemClipCurrent?.let {
                                    it.itemPhotoData?.let {
                                        it.objDataAdjust = ObjDataAdjust()
                                    }

                                    it.filterGroup = null


                                    it.makeBitmapDraw()

                                }
                                it.refreshDraw()
                            }
                        }
                    }
                }
            }
        }

        // The !! makes onCreate throw when the layout lacks this id; fillWidthItem relies on it
        // being set.
        layoutButtonAdjustAdjust = layout?.findViewById<LinearLayout>(R.id.layoutButtonAdjustAdjust)!!
    }

    /**
     * Shows the chosen button at full alpha, dims the previously chosen one to 0.5 unless both
     * have the same id, and remembers the new one. Only those two buttons are touched, so a button
     * that was never chosen keeps its layout alpha.
     */
    fun setAlphaBtnSelect(btnSelect: LinearLayout) {
        btnSelect.alpha = 1f
        btnSelectOld?.let {
            if (it.id != btnSelect.id) {
                btnSelectOld?.alpha = 0.5f
            }
        }
        btnSelectOld = btnSelect
    }

    /**
     * Scrolls the strip to the button's left offset within its parent. A button not yet laid out
     * has a left of 0, so the strip scrolls to its start.
     */
    private fun scrollView(view: View) {
        val x = view.left
        val y = view.top
        adjustHorizontalScrollView?.let {
            adjustHorizontalScrollView!!.scrollTo(
                x,
                y
            )
        }

    }

    /**
     * Resets the selection to 0 when either view is null, and does nothing otherwise.
     */
    private fun setSelectItem(imgIcon: ImageView?, txtTitle: TextView?) {
        if (imgIcon == null || txtTitle == null) {
            currentActionSelect = 0
            return
        }
    }

    /**
     * The work runs in the callback handed to AppUtil.getWidthHeightView. The reported width and
     * height go unused, and only the children's widths matter. Example: children 80, 120 and 96
     * pixels wide all get 120. The scan starts from child 0, so the row needs at least one child.
     */
    private fun fillWidthItem() {
        if (layoutButtonAdjustAdjust != null) {
            AppUtil.getWidthHeightView(
                layoutButtonAdjustAdjust!!
            ) { widthView, heightView ->
                val childCount = layoutButtonAdjustAdjust!!.childCount
                var widthMax = layoutButtonAdjustAdjust!!.getChildAt(0).width

                // every button gets the width of the widest one
                for (i in 0 until childCount) {
                    if (widthMax < layoutButtonAdjustAdjust!!.getChildAt(i).width) {
                        widthMax = layoutButtonAdjustAdjust!!.getChildAt(i).width
                    }
                }
                for (i in 0 until childCount) {
                    layoutButtonAdjustAdjust!!.getChildAt(i).layoutParams.width =
                        widthMax
                    // requestLayout makes each child pick up its new layout width.
                    layoutButtonAdjustAdjust!!.getChildAt(i).requestLayout()
                }

                Log.d(tag, "widthMax = $widthMax")
            }
        }
    }

    /**
     * Pushes the working values into the shared filters and sets a new group over them on
     * gpuImage. It then stores the values back into the clip's objDataAdjust and renders the clip.
     * Any exception is logged and swallowed, so callers carry on, and the clip keeps whatever
     * steps had finished before it.
     */
    private fun applyFilterToImage() {
        try {


            // The list is filled once, on the first call, in the same order as the companion
            // function. Later calls reuse it and only change filter parameters.
            if (listGPUImageFilter.isNullOrEmpty()) {
                listGPUImageFilter.add(mGPUImageBrightnessFilter)
                listGPUImageFilter.add(mGPUImageContrastFilter)
                listGPUImageFilter.add(mGPUImageHueFilter)
                listGPUImageFilter.add(mGPUImageSaturationFilter)
                listGPUImageFilter.add(mGPUImageSharpenFilter)
                listGPUImageFilter.add(mGPUImageExposureFilter)
                listGPUImageFilter.add(mGPUImageVignetteFilter)
                listGPUImageFilter.add(mGPUImageMonochromeFilter)
                listGPUImageFilter.add(mGPUImageHighlightShadowFilter)
                listGPUImageFilter.add(mGPUImageWhiteBalanceFilter)
            }

            // Brightness is clamped to 15..85 before conversion: 10 becomes 15, 90 becomes 85, and
            // 50 passes unchanged. The seek bar and the stored value keep the unclamped number.
            mGPUImageBrightnessFilter.setBrightness(
                AppUtil.percentageToValueInRange(
                    if (mCurrentBrightnessFilter < 15) 15 else if (mCurrentBrightnessFilter > 85) 85 else mCurrentBrightnessFilter,
                    -1f,
                    1f,
                    true
                )
            )



            // Contrast has only a lower clamp: 5 becomes 15, while 100 stays 100.
            mGPUImageContrastFilter.setContrast(
                AppUtil.percentageToValueInRange(
                    if (mCurrentContrastFilter < 15) 15 else mCurrentContrastFilter,
                    0.0f,
                    2.0f,
                    true
                )
            )

            mGPUImageHueFilter.setHue(
                AppUtil.percentageToValueInRange(
                    mCurrentHueFilter,
                    0.0f,
                    360.0f,
                    true
                )
            )// 0 to 360

            mGPUImageSaturationFilter.setSaturation(
                AppUtil.percentageToValueInRange(
                    mCurrentSaturationFilter,
                    0.0f,
                    2.0f,
                    true
                )
            ) // from 0.0 to 2.0


            mGPUImageSharpenFilter.setSharpness(
                AppUtil.percentageToValueInRange(
                    mCurrentSharpenFilter,
                    -4.0f,
                    4.0f,
                    true
                )
            ) // from -4.0 to 4.0

            // Exposure is clamped to 10..90: 3 becomes 10, and 95 becomes 90.
            mGPUImageExposureFilter.setExposure(
                AppUtil.percentageToValueInRange(
                    if (mCurrentExposureFilter < 10) 10 else if (mCurrentExposureFilter > 90) 90 else mCurrentExposureFilter,
                    -4.0f,
                    4.0f,
                    true
                )
            ) // from -4.0 to 4.0


            mGPUImageVignetteFilter.setVignetteStart(
                AppUtil.percentageToValueInRange(
                    mCurrentVignetteFilter,
                    0.0f,
                    1.0f,
                    true
                )
            ) // 0.0 to 1.0

            mGPUImageMonochromeFilter.setIntensity(
                AppUtil.percentageToValueInRange(
                    mCurrentFadeFilters,
                    0.0f,
                    1.0f,
                    true
                )
            ) // 0.0 to 1.0

            mGPUImageHighlightShadowFilter.setShadows(
                AppUtil.percentageToValueInRange(
                    mCurrentShadowFilter,
                    0.0f,
                    1.0f,
                    true
                )
            )
            mGPUImageHighlightShadowFilter.setHighlights(
                AppUtil.percentageToValueInRange(
                    mCurrentHighlightFilter,
                    0.0f,
                    1.0f,
                    true
                )
            )


            mGPUImageWhiteBalanceFilter.setTemperature(
                AppUtil.percentageToValueInRange(
                    mCurrentTempFilter,
                    2000f,
                    8000f,
                    true
                )
            ) // 2000 to 8000

            // A new group object is built on each call, but it wraps the same filter instances.
            // The group stored on the clip below therefore sees later parameter changes too.
            val filterGroup = GPUImageFilterGroup(listGPUImageFilter)

            mainEditorActivity?.let {
                it.customTimelineVideo?.let {
                    it.managerPhotos?.let {
                        // The outer chain only needs controllerPhotos; the inner walk starts again
                        // from the activity to reach objDataAdjust.
                        it.controllerPhotos?.let { controllerPhotos ->

                            filterGroup.let {

                                // gpuImage is null until fillData creates it. Before that,
                                // setFilter is skipped and the bitmapWithFilterApplied read below
                                // yields null.
                                gpuImage?.setFilter(it)
                            }

                            mainEditorActivity?.let {
                                it.customTimelineVideo?.let {
                                    it.managerPhotos?.let {
                                        it.controllerPhotos?.let {
                                            it.itemClipCurrent?.let {
                                                it.itemPhotoData?.let {

                                                    // Every working value is written back, so the clip's
                                                    // object holds the numbers the seek bar showed,
                                                    // before clamping.
                                                    it.objDataAdjust?.let { objDataAdjust ->
                                                        objDataAdjust.mCurrentBrightnessFilter =
                                                            mCurrentBrightnessFilter
                                                        objDataAdjust.mCurrentContrastFilter =
                                                            mCurrentContrastFilter
                                                        objDataAdjust.mCurrentHueFilter =
                                                            mCurrentHueFilter
                                                        objDataAdjust.mCurrentSaturationFilter =
                                                            mCurrentSaturationFilter

                                                        objDataAdjust.mCurrentSharpenFilter =
                                                            mCurrentSharpenFilter
                                                        objDataAdjust.mCurrentExposureFilter =
                                                            mCurrentExposureFilter

                                                        objDataAdjust.mCurrentVignetteFilter =
                                                            mCurrentVignetteFilter
                                                        objDataAdjust.mCurrentFadeFilters =
                                                            mCurrentFadeFilters
                                                        objDataAdjust.mCurrentShadowFilter =
                                                            mCurrentShadowFilter
                                                        objDataAdjust.mCurrentHighlightFilter =
                                                            mCurrentHighlightFilter
                                                        objDataAdjust.mCurrentTempFilter =
                                                            mCurrentTempFilter


                                                        // bitmapInput receives the rendered bitmap before
                                                        // drawBitmapInputToBitmapDraw runs, and refreshDraw
                                                        // comes last, so the redraw follows both steps.
                                                        controllerPhotos.itemClipCurrent?.let {
                                                            it.bitmapInput =
                                                                gpuImage?.bitmapWithFilterApplied
                                                        }
                                                        controllerPhotos.itemClipCurrent?.let {
                                                            it.drawBitmapInputToBitmapDraw()
                                                        }
                                                        // The item's objDataAdjust is replaced by a clone of
                                                        // the object just written. Any reference to the old
                                                        // object that is held elsewhere is no longer the
                                                        // clip's object.
                                                        controllerPhotos.itemClipCurrent?.itemPhotoData?.let {
                                                            it.objDataAdjust = objDataAdjust.clone()
                                                        }

                                                        controllerPhotos.itemClipCurrent?.let {
                                                            // The group is kept on the clip; onReset sets it
                                                            // back to null.
                                                            it.filterGroup = filterGroup
                                                        }

                                                        controllerPhotos.refreshDraw()
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (e: Exception) {
            Log.e("TAG", "apply crash $e")
        }
    }

    /**
     * Routes user drags on the shared seek bar into the field of the selected setting and
     * re-renders on every tick. One undo snapshot is recorded when the drag ends.
     */
    private fun listenerProgress() {
        mSeekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                // Only user moves count here. Progress set from code by tab clicks, fillData or
                // undo/redo never changes a value or starts a render through this path.
                if (fromUser) {
                    try {
                        when (currentActionSelect) {
                            ACTION_BRIGHTNESS -> {
                                mCurrentBrightnessFilter = progress
                            }

                            ACTION_CONTRAST -> {
                                mCurrentContrastFilter = progress
                            }

                            ACTION_HUE -> {
                                mCurrentHueFilter = progress
                            }

                            ACTION_SATURATION -> {
                                mCurrentSaturationFilter = progress
                            }

                            ACTION_SHARPEN -> {
                                mCurrentSharpenFilter = progress
                            }

                            ACTION_EXPOSURE -> {
                                mCurrentExposureFilter = progress
                            }

                            ACTION_VIGNETTE -> {
                                mCurrentVignetteFilter = progress
                            }

                            ACTION_FADE -> {
                                mCurrentFadeFilters = progress
                            }

                            ACTION_SHADOW -> {
                                mCurrentShadowFilter = progress
                            }

                            ACTION_HIGHLIGHT -> {
                                mCurrentHighlightFilter = progress
                            }

                            ACTION_TEMP -> {
                                mCurrentTempFilter = progress
                            }

                            else -> {
                            }
                        }
                        // A render runs on every tick, even when no setting is selected. The catch
                        // keeps one failed tick from breaking out of the callback.
                        applyFilterToImage()
                        mOnChangeAdjustment?.onProgressChanged()
                    } catch (e: Exception) {
                        Log.e("TAG", "progress crash $e")
                    }
                    Log.e("TAG", "onProgressChanged")
                }


            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                Log.e("TAG", "onStartTrackingTouch")
                // Only forwards to the listener; nothing is recorded when a drag starts.
                mOnChangeAdjustment?.onStartTrackingTouch()
            }

            // Records one snapshot per gesture. The redo list is cleared, as after any new edit,
            // and the current values are appended to the undo list with the selected setting as
            // position. With no setting selected nothing is recorded, but the listener is still
            // told the drag stopped.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                Log.e("TAG", "onStopTrackingTouch")
                if (currentActionSelect != 0) {
                    mainEditorActivity.customTimelineVideo?.let {
                        it.managerPhotos?.let {
                            it.controllerPhotos?.let {
                                it.itemClipCurrent?.let {
                                    it.itemPhotoData?.let {

                                        it.objDataAdjust?.let {
                                            it.mListRedoAdjust.clear()
                                            it.mListUndoAdjust.add(
                                                UndoRedoAdjustModel(
                                                    mCurrentBrightnessFilter,
                                                    mCurrentContrastFilter,
                                                    mCurrentHueFilter,
                                                    mCurrentSaturationFilter,
                                                    mCurrentSharpenFilter,
                                                    mCurrentExposureFilter,
                                                    mCurrentVignetteFilter,
                                                    mCurrentFadeFilters, mCurrentShadowFilter,
                                                    mCurrentHighlightFilter,
                                                    mCurrentTempFilter, currentActionSelect

                                                )
                                            )

                                            setVisibleUndoRedo()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                mOnChangeAdjustment?.onStopTrackingTouch()
            }
        })
    }

    /**
     * Wires undo, redo, reset and the eleven setting buttons through the library's touch helper,
     * and preselects brightness partway through.
     */
    private fun onClickListAdjust() {
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnAdjustLayoutUndo!!, object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                getUnDo()
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnAdjustLayoutRedo!!, object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                getRedo()
            }
        })

        // Brightness is preselected here with the field's initial value; fillData repeats this
        // later with the clip's value.
        currentActionSelect =
            ACTION_BRIGHTNESS
        mSeekBar!!.progress = (mCurrentBrightnessFilter)
        setAlphaBtnSelect(btnLayoutBrightness!!)

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnResetAdjustAdjust!!, object :
            OnCustomClickListener {
            // Reset restores the default values, then forces brightness as the selected setting
            // regardless of which tab the default snapshot's position chose. It refreshes the
            // number and finally calls onReset.
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                resetAdjustToDefault()
                currentActionSelect =
                    ACTION_BRIGHTNESS
                mSeekBar!!.progress = (mCurrentBrightnessFilter)
                txtProgressSeekbar?.let {
                    txtProgressSeekbar!!.text =
                        (mCurrentBrightnessFilter).toString()
                }
                setAlphaBtnSelect(btnLayoutBrightness!!)
                mOnChangeAdjustment?.onReset()

            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnLayoutBrightness!!, object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                // Tapping the setting that is already selected does nothing. Switching loads the
                // stored value into the seek bar and into the text by hand, since the listener
                // ignores progress set from code.
                if (currentActionSelect != ACTION_BRIGHTNESS) {
                    currentActionSelect =
                        ACTION_BRIGHTNESS
                    mSeekBar!!.progress = (mCurrentBrightnessFilter)
                    txtProgressSeekbar?.let {
                        txtProgressSeekbar!!.text =
                            (mCurrentBrightnessFilter).toString()
                    }
                    setAlphaBtnSelect(btnLayoutBrightness!!)
                }
            }
        })



        // Each of the remaining buttons follows the brightness pattern, using its own field and
        // ACTION_ constant.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnLayoutContrast!!, object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (currentActionSelect != ACTION_CONTRAST) {
                    currentActionSelect =
                        ACTION_CONTRAST
                    mSeekBar!!.progress = (mCurrentContrastFilter)
                    txtProgressSeekbar?.let {
                        txtProgressSeekbar!!.text =
                            (mCurrentContrastFilter).toString()
                    }
                    setAlphaBtnSelect(btnLayoutContrast!!)
                }
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnLayoutHue!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (currentActionSelect != ACTION_HUE) {
                    currentActionSelect =
                        ACTION_HUE
                    mSeekBar!!.progress = (mCurrentHueFilter)
                    txtProgressSeekbar?.let {
                        txtProgressSeekbar!!.text =
                            (mCurrentHueFilter).toString()
                    }
                    setAlphaBtnSelect(btnLayoutHue!!)
                }
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnLayoutSaturation!!, object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (currentActionSelect != ACTION_SATURATION) {
                    currentActionSelect =
                        ACTION_SATURATION
                    mSeekBar!!.progress = (mCurrentSaturationFilter)
                    txtProgressSeekbar?.let {
                        txtProgressSeekbar!!.text =
                            (mCurrentSaturationFilter).toString()
                    }
                    setAlphaBtnSelect(btnLayoutSaturation!!)
                }
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnLayoutSharpen!!, object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (currentActionSelect != ACTION_SHARPEN) {
                    currentActionSelect =
                        ACTION_SHARPEN
                    mSeekBar!!.progress = (mCurrentSharpenFilter)
                    txtProgressSeekbar?.let {
                        txtProgressSeekbar!!.text =
                            (mCurrentSharpenFilter).toString()
                    }
                    setAlphaBtnSelect(btnLayoutSharpen!!)
                }
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnLayoutExposure!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (currentActionSelect != ACTION_EXPOSURE) {
                    currentActionSelect =
                        ACTION_EXPOSURE
                    mSeekBar!!.progress = (mCurrentExposureFilter)
                    txtProgressSeekbar?.let {
                        txtProgressSeekbar!!.text =
                            (mCurrentExposureFilter).toString()
                    }
                    setAlphaBtnSelect(btnLayoutExposure!!)
                }
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnLayoutVignette!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (currentActionSelect != ACTION_VIGNETTE) {
                    currentActionSelect =
                        ACTION_VIGNETTE
                    mSeekBar!!.progress = (mCurrentVignetteFilter)
                    txtProgressSeekbar?.let {
                        txtProgressSeekbar!!.text =
                            (mCurrentVignetteFilter).toString()
                    }
                    setAlphaBtnSelect(btnLayoutVignette!!)
                }
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnLayoutFade!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (currentActionSelect != ACTION_FADE) {
                    currentActionSelect =
                        ACTION_FADE
                    mSeekBar!!.progress = (mCurrentFadeFilters)
                    txtProgressSeekbar?.let {
                        txtProgressSeekbar!!.text =
                            (mCurrentFadeFilters).toString()
                    }
                    setAlphaBtnSelect(btnLayoutFade!!)
                }
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnLayoutShadow!!, object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (currentActionSelect != ACTION_SHADOW) {
                    currentActionSelect =
                        ACTION_SHADOW
                    mSeekBar!!.progress = (mCurrentShadowFilter)
                    txtProgressSeekbar?.let {
                        txtProgressSeekbar!!.text =
                            (mCurrentShadowFilter).toString()
                    }
                    setAlphaBtnSelect(btnLayoutShadow!!)
                }
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnLayoutHighlight!!, object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (currentActionSelect != ACTION_HIGHLIGHT) {
                    currentActionSelect =
                        ACTION_HIGHLIGHT
                    mSeekBar!!.progress = (mCurrentHighlightFilter)
                    txtProgressSeekbar?.let {
                        txtProgressSeekbar!!.text =
                            (mCurrentHighlightFilter).toString()
                    }
                    setAlphaBtnSelect(btnLayoutHighlight!!)
                }
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnLayoutTemp!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (currentActionSelect != ACTION_TEMP) {
                    currentActionSelect =
                        ACTION_TEMP
                    mSeekBar!!.progress = (mCurrentTempFilter)
                    txtProgressSeekbar?.let {
                        txtProgressSeekbar!!.text =
                            (mCurrentTempFilter).toString()
                    }
                    setAlphaBtnSelect(btnLayoutTemp!!)
                }
            }
        })

    }

    /**
     * Last highlighted button; setAlphaBtnSelect dims it when another one is chosen.
     */
    var btnSelectOld: LinearLayout? = null
    /**
     * Row whose children fillWidthItem sets to one width; it is assigned at the end of onCreate.
     */
    private var layoutButtonAdjustAdjust: LinearLayout? = null

    /**
     * The panel's filter chain in application order, filled on the first applyFilterToImage call.
     */
    private var listGPUImageFilter = ArrayList<GPUImageFilter>()

    /**
     * The getter returns null on every read.
     */
    val bitmapAdjustment: Bitmap?
        get() {
            return null
        }
}
