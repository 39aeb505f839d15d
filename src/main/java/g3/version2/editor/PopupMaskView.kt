/*
 * Runs the mask panel of the editor, where the user picks a mask shape from a horizontal list,
 * tunes blur, border, edge and star values with seek bars, flips invert, or goes back. onCreate
 * binds the views and builds a fixed seven-entry shape list. Each show then calls fillData, which
 * loads the current clip's photo data into the seek bars and selected position, builds the list
 * adapter once the row is measured, and attaches the seek-bar listeners. Every user change is only
 * forwarded through OnChangeValueOfMaskView. mListMask and mCurrentPosMask are shared by the
 * adapter click handler, showSeekBarCustom and fillData, so onCreate must run before show.
 */
package g3.version2.editor

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import g3.version2.BaseUI
import g3.version2.WidthHeight
import g3.version2.editor.customview.mask.DataMask
import g3.version2.editor.customview.mask.MaskAdapter
import g3.version2.editor.customview.mask.MaskView.TypeInvert
import g3.version2.editor.customview.mask.MaskView.TypeMask
import g3.version2.photos.ControllerPhotos
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import lib.myfirebase.MyFirebase
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PopupMaskView(
    private val mainEditorActivity: MainEditorActivity,
    private val layoutParent: FrameLayout,
    private val idTitle: Int,
    private val idLayout: Int
) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnCustomClickListener {

    val tag = "PopupEditorFilter"

    /**
     * Receives every user change. Each call goes through ?., so while this is null, picks, slider
     * moves, invert and back are all dropped without error.
     */
    var mOnChangeValueOfMaskView: OnChangeValueOfMaskView? = null

    private var mLayoutSeekBarBlur: LinearLayout? = null
    private var mSeekBarBlur: SeekBar? = null
    private var mTvBlur: TextView? = null

    private var mLayoutSeekBarBorder: LinearLayout? = null
    private  var mSeekBarBorder: SeekBar? = null
    private var mTvBorder: TextView? = null

    private var mLayoutSeekBarEdge: LinearLayout? = null
    private var mSeekBarEdge: SeekBar? = null
    private var mTvEdge: TextView? = null

    private var mLayoutSeekBarStar: LinearLayout? = null
    private var mSeekBarStar: SeekBar? = null
    private var mTvStar: TextView? = null

    private var editorMaskBtnBack: ImageView? = null
    private var mLayoutInvert: LinearLayout? = null
    private var mLayoutRv: RelativeLayout? = null
    private var mRvMask: RecyclerView? = null
    private var mMaskAdapter: MaskAdapter? = null

    /**
     * fillData reads this chain again on every show, so the value captured at construction only
     * matters until the first show.
     */
    private var controllerPhotos: ControllerPhotos? = mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos

    /**
     * Starts at 1 by 1 and is replaced with the measured item size inside initItemAdapter.
     */
    private var widthHeightLayoutRecyclerView: WidthHeight = WidthHeight(1, 1)
    internal var mListMask = ArrayList<DataMask>()
    /**
     * Index into mListMask of the selected shape, and also the adapter position. showSeekBarCustom
     * indexes the list with it, so it must stay within 0..6.
     */
    internal var mCurrentPosMask = 0


    /**
     * Hides only the three shape-specific rows. The blur row is never touched here, so it stays
     * visible for every shape.
     */
    internal fun hideAllSeekBar() {
        mLayoutSeekBarBorder?.visibility = View.GONE
        mLayoutSeekBarEdge?.visibility = View.GONE
        mLayoutSeekBarStar?.visibility = View.GONE
    }


    /**
     * A new adapter is built on every fillData. For a row 800 px wide, each item is 100 px wide
     * and 130 px tall. Nothing is attached to mRvMask until the size callback has run.
     */
    private fun initItemAdapter() {
        if (mLayoutRv != null)
            AppUtil.getWidthHeightView(mLayoutRv!!) { vWidth, _ ->
                // each item is an eighth of the row width, with a 1.3 height ratio
                val width = vWidth * 0.125f
                widthHeightLayoutRecyclerView = WidthHeight(width.toInt(), (width * 1.3f).toInt())
                mMaskAdapter = MaskAdapter(
                    widthHeightLayoutRecyclerView.width,
                    widthHeightLayoutRecyclerView.height,
                    mListMask
                ) {
                    // The index is stored before notifying, so the listener and showSeekBarCustom
                    // both see the new selection.
                    mCurrentPosMask = it
                    mOnChangeValueOfMaskView?.onChangeTypeDraw(mCurrentPosMask,mListMask[it].typeDraw)

                    hideAllSeekBar()
                    showSeekBarCustom(mCurrentPosMask)

                }
                // Marks the stored or restored selection before the adapter is attached, so the
                // saved shape shows as chosen.
                mMaskAdapter?.setSelectPosition(mCurrentPosMask)
                mRvMask?.adapter = mMaskAdapter
            }
    }

    /**
     * Each listener forwards only when fromUser is true, so progress set from code in fillData is
     * not sent back out. setOnSeekBarChangeListener keeps a single listener, so calling this on
     * every show replaces the old listeners rather than stacking them.
     */
    private fun listenerSeekbar() {
        mSeekBarBlur?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if(fromUser){
                    mOnChangeValueOfMaskView?.onBlur(progress)
                    mTvBlur?.text = "$progress"
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        mSeekBarBorder?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
               if(fromUser){
                   mOnChangeValueOfMaskView?.onBorder(progress)
                   mTvBorder?.text = "$progress"
               }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        mSeekBarEdge?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if(fromUser){
                    mOnChangeValueOfMaskView?.onEdge(progress)
                    mTvEdge?.text = "$progress"
                }

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        mSeekBarStar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
               if(fromUser){
                   mOnChangeValueOfMaskView?.onStar(progress)
                   mTvStar?.text = "$progress"
               }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

    }

    /**
     * Has no body. Both back paths call it before hide.
     */
    private fun resetView() {

    }

    /**
     * Shows at most one extra row, and the caller must hide all rows first. For example, position
     * 5 is STAR and shows the star row, while NONE, FILM, CIRCLE and HEART show none.
     */
    internal fun showSeekBarCustom(position: Int) {
        if (mListMask[position].typeDraw == TypeMask.STAR)
            mLayoutSeekBarStar?.visibility = View.VISIBLE
        if (mListMask[position].typeDraw == TypeMask.POLYGON)
            mLayoutSeekBarEdge?.visibility = View.VISIBLE
        if (mListMask[position].typeDraw == TypeMask.RECTANGLE)
            mLayoutSeekBarBorder?.visibility = View.VISIBLE
    }


    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        // Leaves without doing anything unless the timeline, its photo manager and its photo
        // controller all exist.
        if(mainEditorActivity.customTimelineVideo ==null ||
            mainEditorActivity.customTimelineVideo?.managerPhotos ==null ||
            mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos ==null){
            return
        }
        val controllerPhotos = mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos

        // v must be non-null, because the !! throws otherwise.
        if (v!! == mLayoutInvert) {
            MyFirebase.sendEvent(
                mainEditorActivity,
                true,
                "CLICK_BUTTON_MASK_KEY_INVERT"
            )
            // Reads the invert value stored for the current clip. OUTWARD becomes INWARD, and
            // anything else, null included, becomes OUTWARD. Nothing is written here, so the next
            // click sees whatever mask_invert holds by then.
            val state = controllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_invert
            if (state == TypeInvert.OUTWARD)
                mOnChangeValueOfMaskView?.onInvert(TypeInvert.INWARD)
            else
                mOnChangeValueOfMaskView?.onInvert(TypeInvert.OUTWARD)
        }else if (v == editorMaskBtnBack) {
            // Same sequence as isBackContinue: notify, reset, hide this panel, then let the
            // activity hide the mask view.
            mOnChangeValueOfMaskView?.onBack()
            resetView()
            hide()
            mainEditorActivity.hideMaskView()
        }
    }

    override fun fillData() {
        controllerPhotos = mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos
        val valueBlur = controllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_variability_blur
        val valueBorder = controllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_variability_border
        val valueStar = controllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_variability_star
        val valueEdge = controllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_variability_edge
        // The position is only overwritten when the clip has one. Otherwise the previous selection
        // is kept.
        controllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_position_draw?.let { mCurrentPosMask = it }

        // Each slider moves only for a non-null stored value.
        if(valueBlur != null){
            mSeekBarBlur?.progress = valueBlur
        }
        mTvBlur?.text = "$valueBlur"

        if(valueBorder != null){
            mSeekBarBorder?.progress = valueBorder
        }
        mTvBorder?.text = "$valueBorder"

        if(valueEdge != null){
            mSeekBarEdge?.progress = valueEdge
        }
        mTvEdge?.text = "$valueEdge"

        if(valueStar != null){
            mSeekBarStar?.progress = valueStar
        }
        mTvStar?.text = "$valueStar"

        // Order matters: the adapter is rebuilt for the current position, then the rows are
        // swapped for that shape, and listeners are attached last, after all progress has been
        // set.
        initItemAdapter()
        mMaskAdapter?.notifyDataSetChanged()
        hideAllSeekBar()
        showSeekBarCustom(mCurrentPosMask)
        listenerSeekbar()
    }




    /**
     * Consumes the back press and returns false while the panel is shown. It returns true to let
     * back continue when the panel is hidden.
     */
    override fun isBackContinue(): Boolean {
        if (isShow()) {
            mOnChangeValueOfMaskView?.onBack()
            resetView()
            hide()
            mainEditorActivity.hideMaskView()
            return false
        }
        return true
    }

    override fun onCreate() {
        layout?.apply {
            // Every later !! on these views depends on these ids existing in the panel layout.
            mLayoutInvert = findViewById(R.id.editorMaskBtnInvert)
            editorMaskBtnBack = findViewById(R.id.editorMaskBtnBack)
            mLayoutSeekBarBlur = findViewById(R.id.editorMaskLayoutSeekBarBlur)
            mSeekBarBlur = findViewById(R.id.editorMaskSbBlur)
            mTvBlur = findViewById(R.id.editorMaskTvBlur)

            mLayoutSeekBarBorder = findViewById(R.id.editorMaskLayoutSeekBarBorder)
            mSeekBarBorder = findViewById(R.id.editorMaskSbBorder)
            mTvBorder = findViewById(R.id.editorMaskTvBorder)

            mLayoutSeekBarEdge = findViewById(R.id.editorMaskLayoutSeekBarEdge)
            mSeekBarEdge = findViewById(R.id.editorMaskSbEdge)
            mTvEdge = findViewById(R.id.editorMaskTvEdge)

            mLayoutSeekBarStar = findViewById(R.id.editorMaskLayoutSeekBarStar)
            mSeekBarStar = findViewById(R.id.editorMaskSbStar)
            mTvStar = findViewById(R.id.editorMaskTvStar)

            mLayoutRv = findViewById(R.id.editorMaskLayoutRv)
            mRvMask = findViewById(R.id.editorMaskRvType)
        }


        // This order fixes the positions, from 0 for NONE to 6 for POLYGON, which the stored
        // mask_position_draw and the adapter callback both index. Each call to onCreate appends
        // seven more entries.
        mListMask.add(DataMask(R.string.mask_none, R.drawable.mask_ic_none, TypeMask.NONE))
        mListMask.add(DataMask(R.string.mask_filmstrip, R.drawable.mask_ic_film, TypeMask.FILM))
        mListMask.add(DataMask(R.string.mask_circle, R.drawable.mask_ic_circle, TypeMask.CIRCLE))
        mListMask.add(DataMask(R.string.mask_heart, R.drawable.mask_ic_heart, TypeMask.HEART))
        mListMask.add(DataMask(R.string.mask_rectangle, R.drawable.mask_ic_rec, TypeMask.RECTANGLE))
        mListMask.add(DataMask(R.string.mask_star, R.drawable.mask_ic_star, TypeMask.STAR))
        mListMask.add(DataMask(R.string.mask_polygon, R.drawable.mask_ic_polygon, TypeMask.POLYGON))


        // Both buttons route their clicks to OnCustomClick through this class.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(mLayoutInvert!!, this@PopupMaskView)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(editorMaskBtnBack!!, this@PopupMaskView)
    }

    override fun show() {
        super.show()
        // Reloads the clip's mask values on every show, after the base class has shown the layout.
        fillData()
    }

    /**
     * Every method has an empty default body, so an implementer overrides only the events it
     * needs.
     */
    interface OnChangeValueOfMaskView {
        fun onChangeTypeDraw(position:Int,type: TypeMask) {}
        fun onInvert(invert:TypeInvert) {}
        fun onBlur(blur: Int){}
        fun onBorder(border: Int){}
        fun onStar(star: Int){}
        fun onEdge(edge: Int){}
        fun onBack(){}
    }
}
