/*
 * Drives a filter picker that applies a GPUImage filter to the current photo clip and sets its
 * strength with a seekbar. On each show, fillData loads the filter list and builds a horizontal
 * list of filters once the recycler view has been measured. It then hooks up the seekbar and loads
 * the clip's input bitmap into gpuImage. Tapping item 0 clears the clip's filter. Any other item
 * goes through applyFilter, which creates the filter, rebuilds the adjuster in switchFilterTo and
 * redraws the clip through resetView. onApplyForAll passes the current filter, position and
 * seekbar progress on to every clip.
 */
package g3.version2.editor

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.version2.BaseUI
import g3.version2.WidthHeight
import g3.version2.filter.FilterAdapter
import g3.version2.filter.GPUImageFilterTools
import g3.version2.photos.ControllerPhotos
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

import lib.myfirebase.MyFirebase

class PopupEditorFilter(
    private val mainEditorActivity: MainEditorActivity,
    private val layoutParent: FrameLayout?,
    private val idTitle: Int,
    private val idLayout: Int
) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout) {

    private var recyclerViewFilter: RecyclerView? = null
    /**
     * Placeholder size of a filter item until the recycler view has been measured in
     * initItemAdapter.
     */
    private var widthHeightLayoutRecyclerView = WidthHeight(1, 1)
    private var filterAdapter: FilterAdapter? = null
    private var seekBarFilter: SeekBar? = null
    private var txtProgressSeekbar: TextView? = null
    private var llViewSeekbar: LinearLayout? = null
    /**
     * Recreated in fillData, so each show starts with a fresh instance that is given the clip's
     * bitmap there.
     */
    private var gpuImage: GPUImage = GPUImage(mainEditorActivity)

    private var filterList: GPUImageFilterTools.FilterList? = null
    var filterCurrent: GPUImageFilter? = null
    /**
     * The filter the current adjuster was built for; switchFilterTo compares it to the new filter
     * by identity.
     */
    private var filterTmp: GPUImageFilter? = null
    private var mFilterAdjuster: GPUImageFilterTools.FilterAdjuster? = null
    private var gPUImageFilterTools: GPUImageFilterTools? = null
    private var controllerPhotos: ControllerPhotos? = null
    /**
     * Index of the last tapped filter, where 0 means no filter; resetView saves it as gpuPosition
     * and onApplyForAll passes it to every clip.
     */
    internal var position = 0

    init {
        controllerPhotos = mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos
    }

    private fun initItemAdapter() {
        AppUtil.getWidthHeightView(recyclerViewFilter!!) { w: Int, h: Int ->
            val mmW: Int = h * 4 / 5
            widthHeightLayoutRecyclerView = WidthHeight(mmW, h)
            filterCurrent = null
            filterAdapter = FilterAdapter(
                widthHeightLayoutRecyclerView.width,
                widthHeightLayoutRecyclerView.height,
                filterList?.names!!
            ) { i ->
                position = i
                // Item 0 removes the filter: the clip's saved position and progress go back to 0,
                // its bitmap is rebuilt and the seekbar is hidden.
                if (position == 0) {
                    filterCurrent = null
                    filterTmp = null

                    controllerPhotos?.itemClipCurrent?.gpuImageFilter = null
                    controllerPhotos?.itemClipCurrent?.itemPhotoData?.gpuPosition = 0
                    controllerPhotos?.itemClipCurrent?.itemPhotoData?.gpuProgress = 0
                    controllerPhotos?.itemClipCurrent?.makeBitmapDraw(true)
                    controllerPhotos?.refreshDraw()
                    llViewSeekbar!!.visibility = View.INVISIBLE
                } else {
                    applyFilter(i)
                }
            }

            val linearLayoutManager = LinearLayoutManager(mainEditorActivity)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            recyclerViewFilter?.setLayoutManager(linearLayoutManager)
            recyclerViewFilter?.setAdapter(filterAdapter)

            //Set lại vị trí select
            if ((controllerPhotos?.itemClipCurrent?.gpuImageFilter != null) && filterAdapter != null) {
                filterAdapter!!.setSelectPosition(
                    controllerPhotos?.itemClipCurrent?.itemPhotoData?.gpuPosition!!)
            }
        }

    }

    val tag = "PopupEditorFilter"

    internal fun applyFilter(pos: Int) {
        MyFirebase.sendEvent(
            mainEditorActivity,
            true,
            "APPLY_FILTER",
        )
        if (controllerPhotos != null && controllerPhotos?.itemClipCurrent != null) {
            // The same pos indexes filters here and defaultAdjusters below, so both lists must
            // line up with the adapter's names.
            filterCurrent =
                gPUImageFilterTools?.createFilterForType(mainEditorActivity, filterList?.filters!![pos])
            // The filter must be set on gpuImage before resetView reads bitmapWithFilterApplied.
            gpuImage.setFilter(filterCurrent)
            // This runs before the progress is set, so the seekbar listener adjusts the new filter
            // rather than the old one.
            switchFilterTo(filterCurrent)
            val progressDefault = filterList?.defaultAdjusters?.get(pos) ?: 0
            // Captured before the progress is set, because setting the same value fires no
            // listener; e.g. with a default of 50 and the seekbar at 50 the filter is adjusted
            // here, but with the seekbar at 30 the listener handles it.
            val progressUnchanged = seekBarFilter == null || seekBarFilter!!.progress == progressDefault
            if (seekBarFilter != null) {
                // Setting a different progress here fires onProgressChanged, which adjusts the new
                // filter and redraws through resetView before the code below runs.
                seekBarFilter!!.progress = progressDefault
            }
            // Adjustable filters are redrawn by the progress listener when the progress changed;
            // otherwise they are adjusted and redrawn here, as are filters without an adjuster.
            if (mFilterAdjuster != null && mFilterAdjuster!!.canAdjust()) {
                if (progressUnchanged) {
                    mFilterAdjuster!!.adjust(seekBarFilter?.progress ?: progressDefault)
                    resetView()
                }
            } else {
                resetView()
            }
        }
    }


    private fun listenerSeekbar() {
        if(seekBarFilter!=null){
            seekBarFilter!!.setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Without an adjuster, moves are ignored and the label is not updated either.
                    if (mFilterAdjuster != null) {
                        mFilterAdjuster!!.adjust(progress)
                        if (txtProgressSeekbar != null) {
                            txtProgressSeekbar!!.text = progress.toString()
                        }
                        if (controllerPhotos != null && controllerPhotos?.itemClipCurrent != null) {
                            resetView()
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
        }

    }

    private fun resetView() {
        if (filterCurrent != null) {
            // Renders the clip's input bitmap through the current filter, then records filter,
            // position and progress on the clip so it can be restored later.
            controllerPhotos?.itemClipCurrent?.setBitmapInput(gpuImage.bitmapWithFilterApplied)
            controllerPhotos?.itemClipCurrent?.gpuImageFilter = filterCurrent!!
            controllerPhotos?.itemClipCurrent?.itemPhotoData?.gpuPosition = position
            if (mFilterAdjuster != null && mFilterAdjuster!!.canAdjust()) {
                // Adjustable filters store the seekbar value; other filters store the default for
                // their position.
                controllerPhotos?.itemClipCurrent?.itemPhotoData?.gpuProgress = seekBarFilter!!.progress
            } else {
                controllerPhotos?.itemClipCurrent?.itemPhotoData?.gpuProgress = filterList!!.defaultAdjusters!![position]
            }
            controllerPhotos?.itemClipCurrent?.makeBitmapDraw(true)
            controllerPhotos?.refreshDraw()

        }
    }

    private fun switchFilterTo(filter: GPUImageFilter?) {
        // The adjuster and seekbar visibility are rebuilt whenever the filter instance changes,
        // so the adjuster always points at the current filter.
        if (filterTmp == null || filterTmp !== filter) {
            filterTmp = filter
            mFilterAdjuster = gPUImageFilterTools?.FilterAdjuster(filterTmp)
            if (mFilterAdjuster!!.canAdjust()) {
                llViewSeekbar!!.visibility = View.VISIBLE
            } else {
                llViewSeekbar!!.visibility = View.INVISIBLE
            }
        }
    }

    override fun fillData() {
        controllerPhotos = mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos

        // The filter list must exist before initItemAdapter, which reads its names.
        gpuImage = GPUImage(mainEditorActivity)
        gPUImageFilterTools = GPUImageFilterTools()
        filterList = gPUImageFilterTools!!.initFilterType()
        initItemAdapter()
        filterAdapter?.notifyDataSetChanged()
        listenerSeekbar()
        // Both input bitmaps are built before setImage reads bitmapInput.
        controllerPhotos?.itemClipCurrent?.makeBitmapInput()
        controllerPhotos?.itemClipCurrent?.makeBitmapInputAdjust()
        gpuImage.setImage(controllerPhotos?.itemClipCurrent?.bitmapInput)
    }


    override fun onApplyForAll() {
        super.onApplyForAll()
        // With item 0 selected, a null filter is sent so every clip loses its filter.
        if (position == 0) {
            filterCurrent = null
        }
        if (controllerPhotos != null ) {
            //Tất cả item
            controllerPhotos!!.applyAllFilter(
                filterCurrent,
                position,
                seekBarFilter!!.progress
            )
        }
    }

    override fun onCreate() {
        // Only looks up views; the seekbar row stays hidden until switchFilterTo finds an
        // adjustable filter.
        seekBarFilter = layout?.findViewById(R.id.seekBarFilter)
        txtProgressSeekbar = layout?.findViewById(R.id.txtProgressSeekbar)
        recyclerViewFilter = layout?.findViewById(R.id.recyclerViewFilter)
        llViewSeekbar = layout?.findViewById(R.id.llViewSeekbar)
        llViewSeekbar?.visibility = View.INVISIBLE
    }

    override fun show() {
        super.show()
        // Reloads filters and the clip's bitmap every time the picker is shown.
        fillData()
    }
}
