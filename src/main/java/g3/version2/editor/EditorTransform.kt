/*
 * Drives the video editor's transform panel. There the user picks an intro, outro or combo
 * animation for the current photo clip, sticker or text sticker, and sets its length with a seek
 * bar; sticker combos also get a speed bar. The typeTransform passed in fixes which of six modes
 * the panel serves, and most methods branch on it. Once the list view is measured, the adapter is
 * built and fillData loads the stored type and time into the list and bars. Picking an entry or
 * releasing a bar goes through setTransform, which stores the choice, rebuilds the animation data
 * and replays a preview; hide switches preview off. indexTransformCurrent is the shared state
 * linking the selected entry to later bar releases and to apply-for-all.
 */
package g3.version2.editor

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.version2.BaseUI
import g3.version2.WidthHeight
import g3.version2.photos.transform.TransformCombo
import g3.version2.photos.transform.TransformIn
import g3.version2.photos.transform.TransformOut
import g3.version2.photos.transform.TypeUserApplyTransformFrom
import g3.version2.sticker.transfrom.StickerTypeTransformCombo
import g3.version2.sticker.transfrom.StickerTypeTransformIn
import g3.version2.sticker.transfrom.StickerTypeTransformOut
import g3.version2.sticker.transfrom.TransformComboSticker
import g3.version2.sticker.transfrom.TransformInSticker
import g3.version2.sticker.transfrom.TransformOutSticker
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeControlSticker
import g3.videoeditor.myenum.TypeTransformCombo
import g3.videoeditor.myenum.TypeTransformIn
import g3.videoeditor.myenum.TypeTransformOut
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.util.AppUtil

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.myfirebase.MyFirebase
import lib.mylibutils.OnCustomClickListener
import g3.videoeditor.AppConfig

/**
 * One instance serves one mode, fixed by typeTransform. The seek bar callbacks are shared by the
 * duration and speed bars and tell them apart by comparing references.
 */
class EditorTransform(
    private val mainEditorActivity: MainEditorActivity,
    private val typeTransform: Int,
    private val layoutParent: FrameLayout?,
    private val idTitle: Int,
    private val idLayout: Int
) :
    BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnCustomClickListener,
    SeekBar.OnSeekBarChangeListener {
    /**
     * Log tag taken from the runtime simple class name.
     */
    val tag = this.javaClass.simpleName
    private var layoutRecyclerView: LinearLayout? = null
    private var recyclerViewTransform: RecyclerView? = null
    private var transformAdapter: TransformAdapter? = null
    /**
     * Position of the selected entry in this mode's enum list. fillDataForView and the apply
     * methods set it; onStopTrackingTouch and onApplyForAll read it back, so it must match the
     * adapter's order.
     */
    private var indexTransformCurrent = 0

    /**
     * Duration bar: its max is the item's duration and its progress is the transform time.
     */
    var seekBarDuration: SeekBar? = null
    var layoutSeekBarDuration: LinearLayout? = null
    var txtProgressSeekbarDuration: TextView? = null

    /**
     * Speed bar, shown only in sticker combo mode; its progress counts frames.
     */
    var seekBarSpeed: SeekBar? = null
    var layoutSeekBarSpeed: LinearLayout? = null
    var txtProgressSeekbarSpeed: TextView? = null

    /**
     * True only between touch start and stop on the duration bar; onProgressChanged uses it to
     * choose the duration branch.
     */
    var isStartTrackingTouch = false
    /**
     * Index of the photo clip being edited, captured in show. It stays null when no controller
     * exists, and then the photo apply methods return without doing anything.
     */
    var indexDefault: Int? = null
    /**
     * Placeholder size until the recycler view has been measured.
     */
    private var widthHeightLayoutRecyclerView = WidthHeight(1, 1)

    /**
     * Binds the views and hides both bar rows by default. Adapter creation waits until the list
     * has a real size.
     */
    override fun onCreate() {
        seekBarDuration = layout?.findViewById(R.id.seekBarDuration)
        seekBarDuration?.setOnSeekBarChangeListener(this)
        txtProgressSeekbarDuration = layout?.findViewById(R.id.txtProgressSeekbarDuration)
        layoutSeekBarDuration = layout?.findViewById(R.id.layoutSeekBarDuration)
        layoutSeekBarDuration?.setVisibility(View.GONE)

        layoutSeekBarSpeed = layout?.findViewById(R.id.layoutSeekBarSpeed)
        layoutSeekBarSpeed?.setVisibility(View.GONE)
        seekBarSpeed = layout?.findViewById(R.id.seekBarSpeed)
        // Speed progress counts frames, so this caps the speed setting at 150 frames.
        seekBarSpeed?.setMax(150)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        txtProgressSeekbarSpeed = layout?.findViewById(R.id.txtProgressSeekbarSpeed)

        layoutRecyclerView = layout?.findViewById(R.id.layoutRecyclerView)
        recyclerViewTransform = layout?.findViewById(R.id.recyclerViewTransform)
        // This callback runs only after measurement, so transformAdapter stays null until then;
        // the code that touches it checks for null first.
        AppUtil.getWidthHeightView(recyclerViewTransform!!) { width, height ->
            //Chiều rộng = 4/5 chiều cao của recyclerView
            widthHeightLayoutRecyclerView = WidthHeight(height * 4 / 5, height)
            // The width above uses integer division, so a height of 251 gives 1004 / 5 = 200. The
            // adapter is built only here so its items get that measured size.
            initAllAdapter()
        }

        //Nếu image sticker ẩn các th ko liên quan
        when (typeTransform) {
            // Apply-for-all handles only photo modes, so its button is hidden in all three sticker
            // modes. Only sticker combo shows the speed row.
            TransformAdapter.STICKER_TRANSFORM_IN -> btnApplyForAll?.setVisibility(View.GONE)
            TransformAdapter.STICKER_TRANSFORM_OUT -> btnApplyForAll?.setVisibility(View.GONE)
            TransformAdapter.STICKER_TRANSFORM_COMBO -> {
                btnApplyForAll?.setVisibility(View.GONE)

                layoutSeekBarSpeed?.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Records which clip the panel edits before any transform is applied.
     */
    override fun show() {
        super.show()

        val customViewMain = mainEditorActivity.customViewMain
        val managerPhotos = customViewMain.managerPhotos
        val controllerPhotos = managerPhotos?.controllerPhotos
        indexDefault = controllerPhotos?.indexItemClipCurrent

        // The index reaches the adapter only if the adapter already exists; an adapter built later
        // does not get it here.
        if (indexDefault != null) {
            transformAdapter?.indexDefault = indexDefault!!
        }
    }

    /**
     * Switches off the preview mode that the apply methods turn on.
     */
    override fun hide() {
        super.hide()

        CustomViewMain.setPreview(false)
    }

    /**
     * Reads the current item's stored transform and mirrors it into the list selection and the
     * bars.
     */
    override fun fillData() {
        val customTimelineVideo = mainEditorActivity.customTimelineVideo
        val managerPhotos = customTimelineVideo?.managerPhotos
        val controllerPhotos = managerPhotos?.controllerPhotos
        val itemPhoto = controllerPhotos?.itemClipCurrent
        // This return comes before the mode switch, so sticker modes also load nothing when there
        // is no current photo clip.
        if (itemPhoto == null) {
            return
        }

        val itemSticker = getItemStickerCurrent()
        // Hidden first, so each fillDataForView only has to show it for a non-first entry.
        layoutSeekBarDuration?.setVisibility(View.GONE)
        when (typeTransform) {
            TransformAdapter.TRANSFORM_IN -> {
                fillDataForView(
                    itemPhoto.itemPhotoData.typeTransformIn,
                    itemPhoto.duration,
                    itemPhoto.itemPhotoData.timeTransformIn
                )
            }
            TransformAdapter.TRANSFORM_OUT -> fillDataForView(
                itemPhoto.itemPhotoData.typeTransformOut,
                itemPhoto.duration,
                itemPhoto.itemPhotoData.timeTransformOut
            )
            TransformAdapter.TRANSFORM_COMBO -> fillDataForView(
                itemPhoto.itemPhotoData.typeTransformCombo,
                itemPhoto.duration,
                itemPhoto.itemPhotoData.timeTransformCombo
            )
            TransformAdapter.STICKER_TRANSFORM_IN -> {
                if (itemSticker != null) {
                    fillDataForView(
                        itemSticker.itemStickerData.stickerTypeTransformIn,
                        itemSticker.itemStickerData.duration,
                        itemSticker.itemStickerData.timeTransformIn
                    )
                }
            }
            TransformAdapter.STICKER_TRANSFORM_OUT -> {
                if (itemSticker != null) {
                    fillDataForView(
                        itemSticker.itemStickerData.stickerTypeTransformOut,
                        itemSticker.itemStickerData.duration,
                        itemSticker.itemStickerData.timeTransformOut
                    )
                }
            }
            TransformAdapter.STICKER_TRANSFORM_COMBO -> {
                if (itemSticker != null) {
                    // The flag makes this a one-time default. After the first fill, later fills
                    // keep whatever time the user has set.
                    if (itemSticker.itemStickerData!!.isFirstFillDataTransformCombo) {
                        itemSticker.itemStickerData!!.isFirstFillDataTransformCombo = false
                        //Dành cho sticker khi fill time transform combo .Mặc định khi lần đầu là bằng duration
                        itemSticker.itemStickerData!!.timeTransformCombo =
                            itemSticker.itemStickerData!!.duration
                    }
                    // This overload also takes the sticker so it can load the stored combo speed
                    // into the speed bar.
                    fillDataForView(
                        itemSticker,
                        itemSticker.itemStickerData.stickerTypeTransformCombo,
                        itemSticker.itemStickerData.duration,
                        itemSticker.itemStickerData.timeTransformCombo
                    )
                }
            }
        }

        // Rebinds every row so the new selection is drawn.
        if (transformAdapter != null) {
            transformAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Required by OnCustomClickListener; the body is empty.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
    }

    /**
     * Clamps and relabels the bars while they are dragged but stores nothing. The value is applied
     * to the item when the touch ends.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Programmatic setProgress calls stop here, including the clamps below and
        // setMaxAndCurrentProgress, since they report fromUser as false.
        if (!fromUser) return

        if (seekBar != null) {
            // Duration branch: progress below AppConfig.MIN_DURATION_OF_TRANSFORM snaps up to it,
            // so dragging to 0 ends at that minimum.
            if (isStartTrackingTouch && seekBar == seekBarDuration) {
                if (seekBar!!.progress < AppConfig.MIN_DURATION_OF_TRANSFORM) {
                    seekBar!!.setProgress(AppConfig.MIN_DURATION_OF_TRANSFORM)
                }
                updateTextDuration()
            } else {
                // Every other user change lands here: the speed bar, or a duration change outside
                // a tracked touch. It clamps to AppConfig.MIN_FRAME_OF_SPEED_TRANSFORM and
                // refreshes the speed label.
                if (seekBar!!.progress < AppConfig.MIN_FRAME_OF_SPEED_TRANSFORM) {
                    seekBar!!.setProgress(AppConfig.MIN_FRAME_OF_SPEED_TRANSFORM)
                }
                updateTextSpeed()
            }
        }
    }

    /**
     * Pausing happens as soon as either bar is grabbed, but only the duration bar sets the
     * tracking flag.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        if (seekBar == seekBarDuration) {
            isStartTrackingTouch = true
        }

        mainEditorActivity.pausePreview(null, javaClass.name + " onStartTrackingTouch")
    }

    /**
     * Releasing either bar reapplies the selected entry, which reads both bar values back into the
     * item.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        isStartTrackingTouch = false

        setTransform(indexTransformCurrent)
    }

    /**
     * Copies the selected transform and the duration bar value to every clip through the
     * controller's applyAll methods.
     */
    override fun onApplyForAll() {
        super.onApplyForAll()

        val customTimelineVideo = mainEditorActivity.customTimelineVideo
        val managerPhotos = customTimelineVideo?.managerPhotos
        val controllerPhotos = managerPhotos?.controllerPhotos
        if (controllerPhotos == null) {
            return
        }

        mainEditorActivity.pausePreview(null, javaClass.name + " onApplyForAll")
        mainEditorActivity.showLoading(true)
        // The work runs in a GlobalScope coroutine, so indexTransformCurrent and the bar progress
        // are read when it runs, not when the button was pressed.
        GlobalScope.launch {
            // Sticker modes have no branch here, so for them only the toast and hideLoading run.
            when (typeTransform) {
                TransformAdapter.TRANSFORM_IN -> {
                    controllerPhotos.applyAllTransformIn(
                        TypeTransformIn.values()[indexTransformCurrent],
                        getProgress()
                    )
                }
                TransformAdapter.TRANSFORM_OUT -> {
                    controllerPhotos.applyAllTransformOut(
                        TypeTransformOut.values()[indexTransformCurrent],
                        getProgress()
                    )
                }
                TransformAdapter.TRANSFORM_COMBO -> {
                    controllerPhotos.applyAllTransformCombo(
                        g3.videoeditor.myenum.TypeTransformCombo.values()[indexTransformCurrent],
                        getProgress()
                    )
                }
            }

            mainEditorActivity.showToastApplyForAll()
            // Ends the loading state shown before the launch.
            mainEditorActivity.hideLoading()
        }
    }

    /**
     * Shows the duration bar value divided by 1000 in the time_transform format, so progress 1500
     * shows 1.5. The view update is posted to the UI thread, so it can be called from any thread.
     */
    private fun updateTextDuration() {
        mainEditorActivity.runOnUiThread(java.lang.Runnable {

            val s: Float = getProgress().toFloat() / 1000
            if (txtProgressSeekbarDuration != null) {
                txtProgressSeekbarDuration!!.setText(
                    String.format(
                        mainEditorActivity.resources.getString(R.string.time_transform),
                        s.toString()
                    )
                )
            }
        })
    }

    /**
     * Converts speed frames to seconds: progress equal to twice AppConfig.FPS_FRAME shows 2.0. It
     * uses the same string format as the duration label.
     */
    private fun updateTextSpeed() {
        mainEditorActivity.runOnUiThread(java.lang.Runnable {

            val s: Float = getProgressSpeed().toFloat() / AppConfig.FPS_FRAME
            if (txtProgressSeekbarSpeed != null) {
                txtProgressSeekbarSpeed!!.setText(
                    String.format(
                        mainEditorActivity.resources.getString(R.string.time_transform),
                        s.toString()
                    )
                )
            }
        })
    }

    /**
     * Throws if the duration bar was not found in the layout.
     */
    private fun getProgress(): Int {
        return seekBarDuration!!.progress
    }

    private fun getProgressSpeed(): Int {
        return seekBarSpeed!!.progress
    }

    /**
     * Max is set before progress because SeekBar clamps progress to its current max. Example: old
     * max 1000, new duration 3000, stored time 1800. Setting progress first would leave it at
     * 1000.
     */
    private fun setMaxAndCurrentProgress(duration: Int, timeTransform: Int) {
        if (seekBarDuration != null) seekBarDuration!!.max = duration
        if (seekBarDuration != null) seekBarDuration!!.progress = timeTransform
        updateTextDuration()
    }

    /**
     * Builds the adapter at the measured item size, routes item clicks to setTransform and lays
     * the list out horizontally.
     */
    private fun initAllAdapter() {
        transformAdapter =
            TransformAdapter(mainEditorActivity, typeTransform, widthHeightLayoutRecyclerView)
        transformAdapter!!.onItemClick = object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                this@EditorTransform.setTransform(position)
            }
        }
        if (recyclerViewTransform != null) recyclerViewTransform!!.setAdapter(
            transformAdapter
        )
        if (recyclerViewTransform != null) {
            recyclerViewTransform!!.setLayoutManager(
                LinearLayoutManager(
                    mainEditorActivity,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
            )
        }

        // Loads the saved selection into the list now that the adapter exists.
        fillData()
    }

    /**
     * Maps a list position to the enum constant at the same index for this mode, so the adapter
     * must list entries in enum declaration order. A position beyond the enum size throws.
     */
    private fun setTransform(position: Int) {
        // All of this runs inside the callback handed to pausePreview; the row visibility change
        // is posted to the UI thread.
        mainEditorActivity.pausePreview({
            mainEditorActivity.runOnUiThread(java.lang.Runnable {
                // Position 0 hides the duration row; any other position shows it.
                if (position == 0) {
                    layoutSeekBarDuration?.setVisibility(View.GONE)
                } else {
                    layoutSeekBarDuration?.setVisibility(View.VISIBLE)
                }
            })

            when (typeTransform) {
                TransformAdapter.TRANSFORM_IN -> setTransformIn(TypeTransformIn.values()[position], position)
                TransformAdapter.TRANSFORM_OUT -> setTransformOut(TypeTransformOut.values()[position], position)
                TransformAdapter.TRANSFORM_COMBO -> setTransformCombo(TypeTransformCombo.values()[position], position)
                TransformAdapter.STICKER_TRANSFORM_IN -> applyTransformForItemSticker(
                    StickerTypeTransformIn.values()[position],
                    position
                )
                // The else below covers STICKER_TRANSFORM_COMBO and any other mode value.
                TransformAdapter.STICKER_TRANSFORM_OUT -> applyTransformForItemSticker(
                    StickerTypeTransformOut.values()[position],
                    position
                )
                else -> applyTransformForItemSticker(
                    StickerTypeTransformCombo.values()[position],
                    position
                )
            }
        }, "Set transform")
    }

    /**
     * Stores the chosen outro and the duration bar value in the clip at indexDefault, rebuilds all
     * three transform data sets, then previews from the outro's start frame to one before the
     * clip's end frame.
     */
    private fun setTransformOut(typeTransformOut: TypeTransformOut, indexSelected: Int) {
        // Without a clip index from show, nothing is applied and no event is sent.
        if (indexDefault == null) return

        MyFirebase.sendEvent(mainEditorActivity, true, "APPLY_TRANSFORM_OUT")
        val customTimelineVideo = mainEditorActivity.customTimelineVideo
        val managerPhotos = customTimelineVideo?.managerPhotos
        val controllerPhotos = managerPhotos?.controllerPhotos
        if (controllerPhotos == null) {
            return
        }
        val listItemPhoto = controllerPhotos.listItemPhoto
        if (listItemPhoto == null) {
            return
        }
        // A null list entry ends the call; an index beyond the list throws.
        val photo = listItemPhoto[indexDefault!!] ?: return

        indexTransformCurrent = indexSelected
        updateTextDuration()
        // Order matters: reset first, then store the new type and time, then rebuild the transform
        // data.
        photo.resetAllTransform()

        // NONE marks the clip as having no user transform; any other choice marks it as set by the
        // user.
        if (typeTransformOut == TypeTransformOut.NONE) {
            photo.itemPhotoData.typeUserApplyTransformFrom = TypeUserApplyTransformFrom.NONE
        } else photo.itemPhotoData.typeUserApplyTransformFrom =
            TypeUserApplyTransformFrom.SET_FROM_USER_APPLY
        photo.itemPhotoData.typeTransformOut = typeTransformOut
        photo.itemPhotoData.timeTransformOut = getProgress()

        //Init all lại data để có startTime trong lúc tính toán matrix
        TransformIn.initDataTransformPhoto(
            photo,
            false
        )
        // All three builders run, not just the outro one, as in every apply method here.
        TransformOut.initDataTransformPhotoOut(photo, false)
        TransformCombo.initDataTransformPhotoCombo(photo, false)

        //Phải tính matrix cho clip của controller này để review được ngay
        val currentPosition = photo!!.itemPhotoData.startIndexFrame
        photo!!.calculateMatrixAnim(currentPosition)

        // With the outro starting at frame 60 and the clip ending at 90, the preview runs from
        // frame 60 to frame 89.
        CustomViewMain.setIndexFrame(photo!!.itemPhotoData.indexStartFrameTransformOut)
        CustomViewMain.setPreviewEndFrame(photo!!.itemPhotoData.endIndexFrame - 1)
        CustomViewMain.setPreview(true)
        mainEditorActivity.rePlayPreview()
    }

    /**
     * Finds the stored outro's index in the enum, selects and scrolls to it, and shows the
     * duration row for non-first entries. Then it sets the clip duration as max and the stored
     * time as progress.
     */
    private fun fillDataForView(typeTransformOut: TypeTransformOut, duration: Int, timeTransformOut: Int) {
        for (i in TypeTransformOut.values().indices) {
            // The loop stops at the first match, and a non-null constant always matches exactly
            // one index.
            if (typeTransformOut == TypeTransformOut.values()[i]) {
                indexTransformCurrent = i
                if (transformAdapter != null) transformAdapter!!.setIndexSelected1(i, false)

                if (recyclerViewTransform != null) recyclerViewTransform!!.scrollToPosition(i)

                if (i != 0) {
                    layoutSeekBarDuration?.setVisibility(View.VISIBLE)
                }

                break
            }
        }

        setMaxAndCurrentProgress(duration, timeTransformOut)
    }

    /**
     * Same flow as setTransformOut, but for the intro. The preview runs from the clip's start
     * frame to one before the intro's end frame.
     */
    private fun setTransformIn(typeTransformIn: TypeTransformIn, indexSelected: Int) {
        if (indexDefault == null) return

        MyFirebase.sendEvent(mainEditorActivity, true, "APPLY_TRANSFORM_IN")
        val customTimelineVideo = mainEditorActivity.customTimelineVideo
        val managerPhotos = customTimelineVideo?.managerPhotos
        val controllerPhotos = managerPhotos?.controllerPhotos
        if (controllerPhotos == null) {
            return
        }
        val listItemPhoto = controllerPhotos.listItemPhoto
        if (listItemPhoto == null) {
            return
        }
        val photo = listItemPhoto[indexDefault!!] ?: return

        indexTransformCurrent = indexSelected
        updateTextDuration()
        photo.resetAllTransform()

        if (typeTransformIn == TypeTransformIn.NONE) {
            photo.itemPhotoData.typeUserApplyTransformFrom = TypeUserApplyTransformFrom.NONE
        } else photo.itemPhotoData.typeUserApplyTransformFrom =
            TypeUserApplyTransformFrom.SET_FROM_USER_APPLY
        photo.itemPhotoData.typeTransformIn = typeTransformIn
        photo.itemPhotoData.timeTransformIn = getProgress()

        //Init all lại data để có startTime trong lúc tính toán matrix
        TransformIn.initDataTransformPhoto(
            photo,
            false
        )
        TransformOut.initDataTransformPhotoOut(photo, false)
        TransformCombo.initDataTransformPhotoCombo(photo, false)

        //Phải tính matrix cho clip của controller này để review được ngay
        val currentPosition = photo!!.itemPhotoData.startIndexFrame
        photo!!.calculateMatrixAnim(currentPosition)

        // For example, a clip starting at frame 0 whose intro ends at frame 30 previews frames 0
        // to 29.
        CustomViewMain.setIndexFrame(photo!!.itemPhotoData.startIndexFrame)
        CustomViewMain.setPreviewEndFrame(photo!!.itemPhotoData.indexEndFrameTransformIn - 1)
        CustomViewMain.setPreview(true)
        mainEditorActivity.rePlayPreview()
    }

    /**
     * Intro version of the outro loader above, with the same selection and bar rules.
     */
    private fun fillDataForView(typeTransformIn: TypeTransformIn, duration: Int, timeTransformIn: Int) {
        for (i in TypeTransformIn.values().indices) {
            if (typeTransformIn == TypeTransformIn.values()[i]) {
                indexTransformCurrent = i
                if (transformAdapter != null) transformAdapter!!.setIndexSelected1(i, false)
                if (recyclerViewTransform != null) recyclerViewTransform!!.scrollToPosition(i)
                if (i != 0) {
                    layoutSeekBarDuration?.setVisibility(View.VISIBLE)
                }

                break
            }
        }

        setMaxAndCurrentProgress(duration, timeTransformIn)
    }

    /**
     * Combo counterpart of the intro and outro methods. The preview runs from the clip's start to
     * one before the combo's end frame.
     */
    private fun setTransformCombo(typeTransformCombo: TypeTransformCombo, indexSelected: Int) {
        // Unlike the intro and outro methods, this sends the event before the indexDefault check,
        // so it is sent even when nothing is applied.
        MyFirebase.sendEvent(mainEditorActivity, true, "APPLY_TRANSFORM_COMBO")
        if (indexDefault == null) return
        val customTimelineVideo = mainEditorActivity.customTimelineVideo
        val managerPhotos = customTimelineVideo?.managerPhotos
        val controllerPhotos = managerPhotos?.controllerPhotos
        if (controllerPhotos == null) {
            return
        }
        val listItemPhoto = controllerPhotos.listItemPhoto
        if (listItemPhoto == null) {
            return
        }
        val photo = listItemPhoto[indexDefault!!] ?: return

        indexTransformCurrent = indexSelected
        updateTextDuration()
        photo.resetAllTransform()

        // Debug trace of the chosen combo type.
        Log.d(tag, "typeTransformCombo = $typeTransformCombo")
        if (typeTransformCombo == TypeTransformCombo.NONE) {
            photo.itemPhotoData.typeUserApplyTransformFrom = TypeUserApplyTransformFrom.NONE
        } else {
            photo.itemPhotoData.typeUserApplyTransformFrom =
                TypeUserApplyTransformFrom.SET_FROM_USER_APPLY
        }
        photo.itemPhotoData.typeTransformCombo = typeTransformCombo
        photo.itemPhotoData.timeTransformCombo = getProgress()

        //Init all lại data để có startTime trong lúc tính toán matrix
        TransformIn.initDataTransformPhoto(
            photo,
            false
        )
        TransformOut.initDataTransformPhotoOut(photo, false)
        TransformCombo.initDataTransformPhotoCombo(photo, false)

        //Phải tính matrix cho clip của controller này để review được ngay
        val currentPosition = photo!!.itemPhotoData.startIndexFrame
        photo!!.calculateMatrixAnim(currentPosition)

        CustomViewMain.setIndexFrame(photo!!.itemPhotoData.startIndexFrame)
        CustomViewMain.setPreviewEndFrame(photo!!.itemPhotoData.indexEndFrameTransformCombo - 1)
        CustomViewMain.setPreview(true)
        mainEditorActivity.rePlayPreview()
    }

    /**
     * Combo loader for photos; it does not touch the speed bar.
     */
    private fun fillDataForView(typeTransformCombo: TypeTransformCombo, duration: Int, timeTransformCombo: Int) {
        for (i in TypeTransformCombo.values().indices) {
            if (typeTransformCombo == TypeTransformCombo.values()[i]) {
                indexTransformCurrent = i
                if (transformAdapter != null) transformAdapter!!.setIndexSelected1(i, false)
                if (recyclerViewTransform != null) recyclerViewTransform!!.scrollToPosition(i)
                if (i != 0) {
                    layoutSeekBarDuration?.setVisibility(View.VISIBLE)
                }

                break
            }
        }

        setMaxAndCurrentProgress(duration, timeTransformCombo)
    }

    /**
     * Sticker combo apply. It needs a sticker control type and a current sticker, then stores
     * type, duration and speed. It rebuilds all three sticker transform data sets and previews the
     * sticker's full frame span.
     */
    private fun applyTransformForItemSticker(
        stickerTypeTransformCombo: StickerTypeTransformCombo,
        indexSelected: Int
    ) {
        // typeControlSticker comes from the base UI; when it is null, no sticker change is made.
        if (typeControlSticker == null) return

        val itemSticker = getItemStickerCurrent() ?: return

        indexTransformCurrent = indexSelected
        updateTextDuration()
        itemSticker.itemStickerData.resetAllTransform()

        itemSticker.itemStickerData.stickerTypeTransformCombo = stickerTypeTransformCombo
        itemSticker.itemStickerData.timeTransformCombo = getProgress()
        // Only the combo stores speed; the sticker intro and outro methods ignore the speed bar.
        itemSticker.itemStickerData.speedOfTransformCombo = getProgressSpeed()

        //Init all lại data để có startTime trong lúc tính toán matrix
        TransformInSticker.initDataTransformStickerIn(
            itemSticker,
            false
        )
        TransformOutSticker.initDataTransformStickerOut(itemSticker, false)
        TransformComboSticker.initDataTransformStickerCombo(itemSticker, false)

        //Phải tính matrix cho clip của controller này để review được ngay
        val currentPosition = itemSticker.itemStickerData!!.startIndexFrame
        itemSticker.calculateMatrixAnim(currentPosition)

        CustomViewMain.setIndexFrame(itemSticker.itemStickerData.startIndexFrame)
        // Sticker previews pass the end frame unchanged, unlike the photo previews, which subtract
        // one.
        CustomViewMain.setPreviewEndFrame(itemSticker.itemStickerData.endIndexFrame)
        CustomViewMain.setPreview(true)
        mainEditorActivity.rePlayPreview()
    }

    /**
     * Works like the other loaders, but first sets the speed bar and its label from the sticker's
     * stored speed.
     */
    private fun fillDataForView(itemSticker: ItemSticker, typeTransformParam: StickerTypeTransformCombo, duration: Int, timeTransformCombo: Int) {
        for (i in StickerTypeTransformCombo.values().indices) {
            if (typeTransformParam == StickerTypeTransformCombo.values()[i]) {
                indexTransformCurrent = i
                if (transformAdapter != null) transformAdapter!!.setIndexSelected1(i, false)

                if (recyclerViewTransform != null) recyclerViewTransform!!.scrollToPosition(i)

                if (i != 0) {
                    layoutSeekBarDuration?.setVisibility(View.VISIBLE)
                }

                break
            }
        }

        // SeekBar caps a stored value above the 150 max. A value below the speed minimum is kept,
        // because the clamp runs only for user changes.
        seekBarSpeed?.setProgress(itemSticker.itemStickerData.speedOfTransformCombo)
        updateTextSpeed()

        setMaxAndCurrentProgress(duration, timeTransformCombo)
    }

    /**
     * Sticker intro apply; the preview runs from the sticker's start frame to its intro end frame.
     */
    private fun applyTransformForItemSticker(
        stickerTypeTransformIn: StickerTypeTransformIn,
        indexSelected: Int
    ) {
        if (typeControlSticker == null) return

        val currentItemSticker = getItemStickerCurrent() ?: return

        indexTransformCurrent = indexSelected
        updateTextDuration()
        currentItemSticker.itemStickerData.resetAllTransform()

        currentItemSticker.itemStickerData.stickerTypeTransformIn = stickerTypeTransformIn
        currentItemSticker.itemStickerData.timeTransformIn = getProgress()

        //Init all lại data để có startTime trong lúc tính toán matrix
        TransformInSticker.initDataTransformStickerIn(
            currentItemSticker,
            false
        )
        TransformOutSticker.initDataTransformStickerOut(currentItemSticker, false)
        TransformComboSticker.initDataTransformStickerCombo(currentItemSticker, false)

        //Phải tính matrix cho clip của controller này để review được ngay
        val currentPosition = currentItemSticker!!.itemStickerData.startIndexFrame
        currentItemSticker!!.calculateMatrixAnim(currentPosition)

        CustomViewMain.setIndexFrame(currentItemSticker!!.itemStickerData.startIndexFrame)
        CustomViewMain.setPreviewEndFrame(currentItemSticker!!.itemStickerData.indexEndFrameTransformIn)
        CustomViewMain.setPreview(true)
        mainEditorActivity.rePlayPreview()
    }

    /**
     * Sticker intro loader, with the same selection and bar rules as the photo loaders.
     */
    private fun fillDataForView(
        typeTransform: StickerTypeTransformIn,
        duration: Int,
        timeTransformIn: Int
    ) {
        for (i in StickerTypeTransformIn.values().indices) {
            if (typeTransform == StickerTypeTransformIn.values()[i]) {
                indexTransformCurrent = i
                if (transformAdapter != null) transformAdapter!!.setIndexSelected1(i, false)

                if (recyclerViewTransform != null) recyclerViewTransform!!.scrollToPosition(i)
                if (i != 0) {
                    layoutSeekBarDuration?.setVisibility(View.VISIBLE)
                }
                break
            }
        }
        setMaxAndCurrentProgress(duration, timeTransformIn)
    }

    /**
     * Sticker outro apply; the preview runs from the outro's start frame to the sticker's end
     * frame.
     */
    private fun applyTransformForItemSticker(
        stickerTypeTransformOut: StickerTypeTransformOut,
        indexSelected: Int
    ) {
        if (typeControlSticker == null) return

        val currentItemSticker = getItemStickerCurrent() ?: return

        indexTransformCurrent = indexSelected
        updateTextDuration()
        currentItemSticker.itemStickerData.resetAllTransform()

        currentItemSticker.itemStickerData.stickerTypeTransformOut = stickerTypeTransformOut
        currentItemSticker.itemStickerData.timeTransformOut = getProgress()

        //Init all lại data để có startTime trong lúc tính toán matrix
        TransformInSticker.initDataTransformStickerIn(
            currentItemSticker,
            false
        )
        TransformOutSticker.initDataTransformStickerOut(currentItemSticker, false)
        TransformComboSticker.initDataTransformStickerCombo(currentItemSticker, false)

        //Phải tính matrix cho clip của controller này để review được ngay
        val currentPosition = currentItemSticker!!.itemStickerData!!.startIndexFrame
        currentItemSticker!!.calculateMatrixAnim(currentPosition)

        CustomViewMain.setIndexFrame(currentItemSticker!!.itemStickerData.indexStartFrameTransformOut)
        CustomViewMain.setPreviewEndFrame(currentItemSticker!!.itemStickerData.endIndexFrame)
        CustomViewMain.setPreview(true)
        mainEditorActivity.rePlayPreview()
    }

    /**
     * Sticker outro loader, with the same selection and bar rules as the others.
     */
    private fun fillDataForView(typeTransform: StickerTypeTransformOut, duration: Int, timeTransformOut: Int) {
        for (i in StickerTypeTransformOut.values().indices) {
            if (typeTransform == StickerTypeTransformOut.values()[i]) {
                indexTransformCurrent = i
                if (transformAdapter != null) transformAdapter!!.setIndexSelected1(i, false)

                if (recyclerViewTransform != null) recyclerViewTransform!!.scrollToPosition(i)

                if (i != 0) {
                    layoutSeekBarDuration?.setVisibility(View.VISIBLE)
                }
                break
            }
        }

        setMaxAndCurrentProgress(duration, timeTransformOut)
    }

    /**
     * TEXT reads the text sticker controller; STICKER and any other value, including null, read
     * the plain sticker controller. It returns null when the referent view or its controller is
     * missing.
     */
    private fun getItemStickerCurrent(): ItemSticker? {
        var currentItemSticker: ItemSticker? = null
        when (typeControlSticker) {
            TypeControlSticker.STICKER -> currentItemSticker =
                mainEditorActivity.customViewMainReferent?.controllerSticker?.itemStickerCurrent
            TypeControlSticker.TEXT -> currentItemSticker =
                mainEditorActivity.customViewMainReferent?.controllerTextSticker?.itemStickerCurrent
            else -> currentItemSticker =
                mainEditorActivity.customViewMainReferent?.controllerSticker?.itemStickerCurrent
        }

        return currentItemSticker
    }
}
