/*
 * Runs a RecyclerView list of transform choices for a video editor. Each row stands for one
 * constant of whichever of six enum families typeTransform selects, and row 0 uses a separate
 * layout as the "none" entry. At construction the init block fills six EnumMaps that map each enum
 * constant to a string resource; getTitle reads them by indexing the chosen enum's values() with
 * the row position. onBindViewHolder sizes each row from widthHeightItem, disables choices a video
 * clip at indexDefault cannot use, loads a preview GIF with Glide, and draws the selection from
 * indexSelected and indexUnSelect, which BaseAdapter holds. A click updates those two indexes,
 * requests a rebind of every row, then reports the position through onItemClick.
 */
package g3.version2.editor

import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import g3.version2.WidthHeight
import g3.version2.photos.TypeClip
import g3.version2.photos.transform.TransformCombo
import g3.version2.photos.transform.TransformIn
import g3.version2.sticker.transfrom.StickerTypeTransformCombo
import g3.version2.sticker.transfrom.StickerTypeTransformIn
import g3.version2.sticker.transfrom.StickerTypeTransformOut
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.apdapter.BaseAdapter
import g3.videoeditor.apdapter.BaseViewHolder
import g3.videoeditor.myenum.TypeTransformCombo
import g3.videoeditor.myenum.TypeTransformIn
import g3.videoeditor.myenum.TypeTransformOut

import java.util.EnumMap

import lib.contentserver.ContentUrl
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import zensaria.util.ExtraUtils

/**
 * typeTransform is read on every count, title and bind, so one adapter instance lists one family
 * for its whole life. widthHeightItem can be reassigned, but a new value only shows on rows bound
 * after the change.
 */
class TransformAdapter(
    private val mainEditorActivity: MainEditorActivity,
    val typeTransform: Int,
    var widthHeightItem: WidthHeight
) : BaseAdapter() {
    /**
     * Values for typeTransform. getItemCount, getTitle and the preview address each branch on the
     * same six cases. Any value outside 0 to 5 falls into their else branches and behaves as
     * STICKER_TRANSFORM_COMBO.
     */
    companion object {
        const val TRANSFORM_IN = 0
        const val TRANSFORM_OUT = 1
        const val TRANSFORM_COMBO = 2
        const val STICKER_TRANSFORM_IN = 3
        const val STICKER_TRANSFORM_OUT = 4
        const val STICKER_TRANSFORM_COMBO = 5
    }

    /**
     * Index into the timeline's photo list. In onBindViewHolder, the clip found at this index
     * decides whether choices that do not support video are disabled. It is read on each bind, so
     * changing it only affects rows bound afterwards.
     */
    var indexDefault = 0

    /**
     * Gate checked inside every row's click handler before any selection change. While it is
     * false, taps on any row are ignored, but the rows keep their current look.
     */
    var isAllowClick = true

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block runs
     * before VIEW_TYPE_OVERLAY, VIEW_TYPE_ORIGIN and viewType below receive their values. The
     * block only assigns the lateinit maps, which have no initializers of their own, so nothing it
     * sets is overwritten later.
     */
    init {
        initTitleTransformIn()
        initTitleTransformOut()
        initTitleTransformCombo()
        initTitleStickerTransformIn()
        initTitleStickerTransformOut()
        initTitleStickerTransformCombo()
    }

    /**
     * RecyclerView recycles holders per view type. The origin row therefore never receives a
     * holder that was bound for a preview row, and the reverse holds too. onBindViewHolder relies
     * on this when it resizes imageView only for position 0.
     */
    private val VIEW_TYPE_OVERLAY = 1
    private var VIEW_TYPE_ORIGIN = 0

    var viewType = VIEW_TYPE_ORIGIN

    // The first item is the "none" entry and uses its own layout
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> {
                VIEW_TYPE_ORIGIN
            }
            else -> VIEW_TYPE_OVERLAY
        }
    }

    /**
     * Enum-to-string-resource map for TRANSFORM_IN titles. Like the other five maps it is lateinit
     * and assigned during construction, so it is filled before any row can bind.
     */
    private lateinit var hasMapTitleTransformIn: EnumMap<TypeTransformIn, Int>
    /**
     * Indexes the chosen enum's values() by position, which follows enum declaration order, then
     * looks that constant up in the matching map. The !! turns a missing map entry into a
     * NullPointerException rather than a blank title, so every constant that can appear at
     * position 1 or higher needs an entry. A position at or past values().size throws
     * ArrayIndexOutOfBoundsException; getItemCount keeps positions in range because it uses the
     * same values().size.
     */
    private fun getTitle(position: Int): String {
        return when (typeTransform) {
            TRANSFORM_IN -> {
                // Example: with typeTransform TRANSFORM_IN and position 3, this reads
                // TypeTransformIn.values()[3], fetches that constant's resource id from
                // hasMapTitleTransformIn and resolves it to text through the activity's resources.
                mainEditorActivity.getString(hasMapTitleTransformIn[TypeTransformIn.values()[position]]!!)
            }
            TRANSFORM_OUT -> {
                mainEditorActivity.getString(hasMapTitleTransformOut[TypeTransformOut.values()[position]]!!)
            }
            TRANSFORM_COMBO -> {
                mainEditorActivity.getString(hasMapTitleTransformCombo[TypeTransformCombo.values()[position]]!!)
            }
            STICKER_TRANSFORM_IN -> {
                mainEditorActivity.getString(hasMapTitleStickerTransformIn[StickerTypeTransformIn.values()[position]]!!)
            }
            STICKER_TRANSFORM_OUT -> {
                mainEditorActivity.getString(hasMapTitleStickerTransformOut[StickerTypeTransformOut.values()[position]]!!)
            }
            else -> {
                // Covers STICKER_TRANSFORM_COMBO and any unknown typeTransform value, matching the
                // else branch of getItemCount, so the row count and the titles always come from
                // the same enum.
                mainEditorActivity.getString(hasMapTitleStickerTransformCombo[StickerTypeTransformCombo.values()[position]]!!)
            }
        }
    }

    /**
     * Remaining per-family title maps. Lookups go by constant, and EnumMap orders its keys by
     * ordinal, so the order of the put calls in the init methods has no effect on which title a
     * row shows.
     */
    private lateinit var hasMapTitleTransformCombo: EnumMap<TypeTransformCombo, Int>
    private lateinit var hasMapTitleTransformOut: EnumMap<TypeTransformOut, Int>
    private lateinit var hasMapTitleStickerTransformIn: EnumMap<StickerTypeTransformIn, Int>
    private lateinit var hasMapTitleStickerTransformOut: EnumMap<StickerTypeTransformOut, Int>
    private lateinit var hasMapTitleStickerTransformCombo: EnumMap<StickerTypeTransformCombo, Int>

    /**
     * Builds the sticker combo title map. Each call assigns a new EnumMap, so running it again
     * replaces the map rather than adding to the old one.
     */
    private fun initTitleStickerTransformCombo() {
        hasMapTitleStickerTransformCombo = EnumMap(StickerTypeTransformCombo::class.java)
        hasMapTitleStickerTransformCombo.clear()
        hasMapTitleStickerTransformCombo[StickerTypeTransformCombo.NONE] =
            R.string.str_sticker_transform_combo_NONE
        hasMapTitleStickerTransformCombo[StickerTypeTransformCombo.JIGGLE] =
            R.string.str_sticker_transform_combo_JIGGLE

        hasMapTitleStickerTransformCombo[StickerTypeTransformCombo.WIPER] =
            R.string.str_sticker_transform_combo_WIPER

        hasMapTitleStickerTransformCombo[StickerTypeTransformCombo.SCROLL_UP] =
            R.string.str_sticker_transform_combo_SCROLL_UP

        hasMapTitleStickerTransformCombo[StickerTypeTransformCombo.SCROLL_LEFT] =
            R.string.str_sticker_transform_combo_SCROLL_LEFT

        hasMapTitleStickerTransformCombo[StickerTypeTransformCombo.WOBBLE] =
            R.string.str_sticker_transform_combo_WOBBLE

        hasMapTitleStickerTransformCombo[StickerTypeTransformCombo.ROTATE] =
            R.string.str_sticker_transform_combo_ROTATE

        hasMapTitleStickerTransformCombo[StickerTypeTransformCombo.FLIP] =
            R.string.str_sticker_transform_combo_FLIP
        hasMapTitleStickerTransformCombo[StickerTypeTransformCombo.JUMP] =
            R.string.str_sticker_transform_combo_JUMP

        hasMapTitleStickerTransformCombo[StickerTypeTransformCombo.PULSE] =
            R.string.str_sticker_transform_combo_PULSE

        hasMapTitleStickerTransformCombo[StickerTypeTransformCombo.FLASH] =
            R.string.str_sticker_transform_combo_FLASH

        hasMapTitleStickerTransformCombo[StickerTypeTransformCombo.SHAKE_1] =
            R.string.str_sticker_transform_combo_SHAKE_1

        hasMapTitleStickerTransformCombo[StickerTypeTransformCombo.SWING] =
            R.string.str_sticker_transform_combo_SWING

    }

    /**
     * Builds the sticker in-transition titles in the same way. Every StickerTypeTransformIn
     * constant that can land at position 1 or above needs a line here, because getTitle
     * dereferences the lookup with !!.
     */
    private fun initTitleStickerTransformIn() {
        hasMapTitleStickerTransformIn = EnumMap(StickerTypeTransformIn::class.java)
        hasMapTitleStickerTransformIn.clear()
        hasMapTitleStickerTransformIn[StickerTypeTransformIn.NONE] =
            R.string.str_sticker_transform_in_NONE

        hasMapTitleStickerTransformIn[StickerTypeTransformIn.MOVE_LEFT_TO_RIGHT] =
            R.string.str_sticker_transform_in_MOVE_LEFT_TO_RIGHT

        hasMapTitleStickerTransformIn[StickerTypeTransformIn.MOVE_RIGHT_TO_LEFT] =
            R.string.str_sticker_transform_in_MOVE_RIGHT_TO_LEFT

        hasMapTitleStickerTransformIn[StickerTypeTransformIn.MOVE_TOP_TO_BOTTOM] =
            R.string.str_sticker_transform_in_MOVE_TOP_TO_BOTTOM

        hasMapTitleStickerTransformIn[StickerTypeTransformIn.MOVE_BOTTOM_TO_TOP] =
            R.string.str_sticker_transform_in_MOVE_BOTTOM_TO_TOP

        hasMapTitleStickerTransformIn[StickerTypeTransformIn.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM] =
            R.string.str_sticker_transform_in_MOVE_LEFT_TOP_TO_RIGHT_BOTTOM
        hasMapTitleStickerTransformIn[StickerTypeTransformIn.MOVE_RIGHT_TOP_LEFT_BOTTOM] =
            R.string.str_sticker_transform_in_MOVE_RIGHT_TOP_LEFT_BOTTOM
        hasMapTitleStickerTransformIn[StickerTypeTransformIn.MOVE_LEFT_BOTTOM_TO_RIGHT_TOP] =
            R.string.str_sticker_transform_in_MOVE_LEFT_BOTTOM_TO_RIGHT_TOP

        hasMapTitleStickerTransformIn[StickerTypeTransformIn.MOVE_RIGHT_BOTTOM_TO_LEFT_TOP] =
            R.string.str_sticker_transform_in_MOVE_RIGHT_BOTTOM_TO_LEFT_TOP

        hasMapTitleStickerTransformIn[StickerTypeTransformIn.ZOOM_IN] =
            R.string.str_sticker_transform_in_ZOOM_IN

        hasMapTitleStickerTransformIn[StickerTypeTransformIn.ZOOM_OUT] =
            R.string.str_sticker_transform_in_ZOOM_OUT

        hasMapTitleStickerTransformIn[StickerTypeTransformIn.ZOOM_IN_VERTICAL] =
            R.string.str_sticker_transform_in_ZOOM_IN_VERTICAL
        hasMapTitleStickerTransformIn[StickerTypeTransformIn.ZOOM_IN_HORIZONTAL] =
            R.string.str_sticker_transform_in_ZOOM_IN_HORIZONTAL

        hasMapTitleStickerTransformIn[StickerTypeTransformIn.ZOOM_OUT_VERTICAL] =
            R.string.str_sticker_transform_in_ZOOM_OUT_VERTICAL

        hasMapTitleStickerTransformIn[StickerTypeTransformIn.ZOOM_OUT_HORIZONTAL] =
            R.string.str_sticker_transform_in_ZOOM_OUT_HORIZONTAL
        hasMapTitleStickerTransformIn[StickerTypeTransformIn.MIX__ZOOM_IN__ROTATE_IN] =
            R.string.str_sticker_transform_in_MIX__ZOOM_IN__ROTATE_IN

        hasMapTitleStickerTransformIn[StickerTypeTransformIn.MIX__ZOOM_OUT__ROTATE_OUT] =
            R.string.str_sticker_transform_in_MIX__ZOOM_OUT__ROTATE_OUT
        hasMapTitleStickerTransformIn[StickerTypeTransformIn.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN] =
            R.string.str_sticker_transform_in_MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN

        hasMapTitleStickerTransformIn[StickerTypeTransformIn.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT] =
            R.string.str_sticker_transform_in_MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT

        hasMapTitleStickerTransformIn[StickerTypeTransformIn.ALPHA_ZERO_TO_SHOW] =
            R.string.str_sticker_transform_in_ALPHA_ZERO_TO_SHOW

    }

    /**
     * Sticker out-transition titles, under the same rule: a StickerTypeTransformOut constant with
     * no line here makes its row throw when it is bound.
     */
    private fun initTitleStickerTransformOut() {
        hasMapTitleStickerTransformOut = EnumMap(StickerTypeTransformOut::class.java)
        hasMapTitleStickerTransformOut.clear()
        hasMapTitleStickerTransformOut[StickerTypeTransformOut.NONE] =
            R.string.str_sticker_transform_out_NONE

        hasMapTitleStickerTransformOut[StickerTypeTransformOut.MOVE_LEFT_TO_RIGHT] =
            R.string.str_sticker_transform_out_MOVE_LEFT_TO_RIGHT

        hasMapTitleStickerTransformOut[StickerTypeTransformOut.MOVE_RIGHT_TO_LEFT] =
            R.string.str_sticker_transform_out_MOVE_RIGHT_TO_LEFT

        hasMapTitleStickerTransformOut[StickerTypeTransformOut.MOVE_TOP_TO_BOTTOM] =
            R.string.str_sticker_transform_out_MOVE_TOP_TO_BOTTOM

        hasMapTitleStickerTransformOut[StickerTypeTransformOut.MOVE_BOTTOM_TO_TOP] =
            R.string.str_sticker_transform_out_MOVE_BOTTOM_TO_TOP

        hasMapTitleStickerTransformOut[StickerTypeTransformOut.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM] =
            R.string.str_sticker_transform_out_MOVE_LEFT_TOP_TO_RIGHT_BOTTOM


        hasMapTitleStickerTransformOut[StickerTypeTransformOut.MOVE_RIGHT_TOP_TO_LEFT_BOTTOM] =
            R.string.str_sticker_transform_out_MOVE_RIGHT_TOP_TO_LEFT_BOTTOM


        hasMapTitleStickerTransformOut[StickerTypeTransformOut.MOVE_LEFT_BOTTOM_TO_RIGHT_TOP] =
            R.string.str_sticker_transform_out_MOVE_LEFT_BOTTOM_TO_RIGHT_TOP

        hasMapTitleStickerTransformOut[StickerTypeTransformOut.MOVE_RIGHT_BOTTOM_TO_LEFT_TOP] =
            R.string.str_sticker_transform_out_MOVE_RIGHT_BOTTOM_TO_LEFT_TOP

        hasMapTitleStickerTransformOut[StickerTypeTransformOut.ZOOM_IN] =
            R.string.str_sticker_transform_out_ZOOM_IN

        hasMapTitleStickerTransformOut[StickerTypeTransformOut.ZOOM_OUT] =
            R.string.str_sticker_transform_out_ZOOM_OUT

        hasMapTitleStickerTransformOut[StickerTypeTransformOut.ZOOM_IN_VERTICAL] =
            R.string.str_sticker_transform_out_ZOOM_IN_VERTICAL
        hasMapTitleStickerTransformOut[StickerTypeTransformOut.ZOOM_IN_HORIZONTAL] =
            R.string.str_sticker_transform_out_ZOOM_IN_HORIZONTAL

        hasMapTitleStickerTransformOut[StickerTypeTransformOut.ZOOM_OUT_VERTICAL] =
            R.string.str_sticker_transform_out_ZOOM_OUT_VERTICAL

        hasMapTitleStickerTransformOut[StickerTypeTransformOut.ZOOM_OUT_HORIZONTAL] =
            R.string.str_sticker_transform_out_ZOOM_OUT_HORIZONTAL
        hasMapTitleStickerTransformOut[StickerTypeTransformOut.MIX__ZOOM_IN__ROTATE_IN] =
            R.string.str_sticker_transform_out_MIX__ZOOM_IN__ROTATE_IN

        hasMapTitleStickerTransformOut[StickerTypeTransformOut.MIX__ZOOM_OUT__ROTATE_OUT] =
            R.string.str_sticker_transform_out_MIX__ZOOM_OUT__ROTATE_OUT
        hasMapTitleStickerTransformOut[StickerTypeTransformOut.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN] =
            R.string.str_sticker_transform_out_MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN

        hasMapTitleStickerTransformOut[StickerTypeTransformOut.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT] =
            R.string.str_sticker_transform_out_MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT


        hasMapTitleStickerTransformOut[StickerTypeTransformOut.ALPHA_ZERO_TO_SHOW] =
            R.string.str_sticker_transform_out_ALPHA_ZERO_TO_SHOW

    }

    /**
     * Title map for TRANSFORM_COMBO, the longest family. getItemCount counts values(), not map
     * entries, so adding a constant to the enum adds a row whether or not a title line exists
     * here.
     */
    private fun initTitleTransformCombo() {
        // Initialize the map
        hasMapTitleTransformCombo = EnumMap(TypeTransformCombo::class.java)
        hasMapTitleTransformCombo.clear()
        hasMapTitleTransformCombo[TypeTransformCombo.NONE] =
            R.string.str_transform_combo_NONE
        hasMapTitleTransformCombo[TypeTransformCombo.BEND_ZOOM] =
            R.string.str_transform_combo_BEND_ZOOM
        hasMapTitleTransformCombo[TypeTransformCombo.BLINDS] =
            R.string.str_transform_combo_BLINDS
        hasMapTitleTransformCombo[TypeTransformCombo.SLIP_AND_SLIDE_1] =
            R.string.str_transform_combo_SLIP_AND_SLIDE_1
        hasMapTitleTransformCombo[TypeTransformCombo.SLIP_AND_SLIDE_2] =
            R.string.str_transform_combo_SLIP_AND_SLIDE_2
        hasMapTitleTransformCombo[TypeTransformCombo.DISTORT_RIGHT] =
            R.string.str_transform_combo_DISTORT_RIGHT
        hasMapTitleTransformCombo[TypeTransformCombo.DISTORT_LEFT] =
            R.string.str_transform_combo_DISTORT_LEFT

        hasMapTitleTransformCombo[TypeTransformCombo.SPIN_IN] =
            R.string.str_transform_combo_SPIN_IN
        hasMapTitleTransformCombo[TypeTransformCombo.SPIN_OUT] =
            R.string.str_transform_combo_SPIN_OUT
        hasMapTitleTransformCombo[TypeTransformCombo.REVOLVING_CHECKER_1] =
            R.string.str_transform_combo_REVOLVING_CHECKER_1
        hasMapTitleTransformCombo[TypeTransformCombo.REVOLVING_CHECKER_2] =
            R.string.str_transform_combo_REVOLVING_CHECKER_2
        hasMapTitleTransformCombo[TypeTransformCombo.BISECT_DOMINO_1] =
            R.string.str_transform_combo_BISECT_DOMINO_1
        hasMapTitleTransformCombo[TypeTransformCombo.BISECT_DOMINO_2] =
            R.string.str_transform_combo_BISECT_DOMINO_2
        hasMapTitleTransformCombo[TypeTransformCombo.CHECKER_SLIDE_1] =
            R.string.str_transform_combo_CHECKER_SLIDE_1
        hasMapTitleTransformCombo[TypeTransformCombo.CHECKER_SLIDE_2] =
            R.string.str_transform_combo_CHECKER_SLIDE_2
        hasMapTitleTransformCombo[TypeTransformCombo.SLIDING_DOORS_2] =
            R.string.str_transform_combo_SLIDING_DOORS_2
        hasMapTitleTransformCombo[TypeTransformCombo.SPINNING_TOP_1] =
            R.string.str_transform_combo_SPINNING_TOP_1
        hasMapTitleTransformCombo[TypeTransformCombo.SPINNING_TOP_2] =
            R.string.str_transform_combo_SPINNING_TOP_2
        hasMapTitleTransformCombo[TypeTransformCombo.SPLIT_UP_DOWN_1] =
            R.string.str_transform_combo_SPLIT_UP_DOWN_1
        hasMapTitleTransformCombo[TypeTransformCombo.SPLIT_UP_DOWN_2] =
            R.string.str_transform_combo_SPLIT_UP_DOWN_2
        hasMapTitleTransformCombo[TypeTransformCombo.TRISECT_1] =
            R.string.str_transform_combo_TRISECT_1
        hasMapTitleTransformCombo[TypeTransformCombo.TRISECT_2] =
            R.string.str_transform_combo_TRISECT_2
        hasMapTitleTransformCombo[TypeTransformCombo.PENDULUM_1] =
            R.string.str_transform_combo_PENDULUM_1
        hasMapTitleTransformCombo[TypeTransformCombo.PENDULUM_2] =
            R.string.str_transform_combo_PENDULUM_2
        hasMapTitleTransformCombo[TypeTransformCombo.TRAIN_1] =
            R.string.str_transform_combo_TRAIN_1
        hasMapTitleTransformCombo[TypeTransformCombo.TRAIN_2] =
            R.string.str_transform_combo_TRAIN_2
        hasMapTitleTransformCombo[TypeTransformCombo.TRAIN_3] =
            R.string.str_transform_combo_TRAIN_3
        hasMapTitleTransformCombo[TypeTransformCombo.TRAIN_4] =
            R.string.str_transform_combo_TRAIN_4
        hasMapTitleTransformCombo[TypeTransformCombo.BISECT_1] =
            R.string.str_transform_combo_BISECT_1
        hasMapTitleTransformCombo[TypeTransformCombo.BISECT_2] =
            R.string.str_transform_combo_BISECT_2
        hasMapTitleTransformCombo[TypeTransformCombo.SPIN] =
            R.string.str_transform_combo_SPIN
        hasMapTitleTransformCombo[TypeTransformCombo.ROTATE_FADE] =
            R.string.str_transform_combo_ROTATE_FADE
        hasMapTitleTransformCombo[TypeTransformCombo.YO_YO_1] =
            R.string.str_transform_combo_YO_YO_1
        hasMapTitleTransformCombo[TypeTransformCombo.YO_YO_2] =
            R.string.str_transform_combo_YO_YO_2
        hasMapTitleTransformCombo[TypeTransformCombo.SMALLER] =
            R.string.str_transform_combo_SMALLER
        hasMapTitleTransformCombo[TypeTransformCombo.ZOOM_SPIN] =
            R.string.str_transform_combo_ZOOM_SPIN
        hasMapTitleTransformCombo[TypeTransformCombo.BOUNCE_2] =
            R.string.str_transform_combo_BOUNCE_2
        hasMapTitleTransformCombo[TypeTransformCombo.PUZZLE] =
            R.string.str_transform_combo_PUZZLE
        hasMapTitleTransformCombo[TypeTransformCombo.SWAY_OUT] =
            R.string.str_transform_combo_SWAY_OUT
        hasMapTitleTransformCombo[TypeTransformCombo.SWAY_IN] =
            R.string.str_transform_combo_SWAY_IN

        hasMapTitleTransformCombo[TypeTransformCombo.ZOOM_1] =
            R.string.str_transform_combo_ZOOM_1
        hasMapTitleTransformCombo[TypeTransformCombo.ZOOM_2] =
            R.string.str_transform_combo_ZOOM_2
        hasMapTitleTransformCombo[TypeTransformCombo.BOUNCE_1] =
            R.string.str_transform_combo_BOUNCE_1
        hasMapTitleTransformCombo[TypeTransformCombo.PIRATE_SHIP_1] =
            R.string.str_transform_combo_PIRATE_SHIP_1
        hasMapTitleTransformCombo[TypeTransformCombo.PIRATE_SHIP_2] =
            R.string.str_transform_combo_PIRATE_SHIP_2
        hasMapTitleTransformCombo[TypeTransformCombo.PIRATE_SHIP_3] =
            R.string.str_transform_combo_PIRATE_SHIP_3
        hasMapTitleTransformCombo[TypeTransformCombo.PIRATE_SHIP_4] =
            R.string.str_transform_combo_PIRATE_SHIP_4
        hasMapTitleTransformCombo[TypeTransformCombo.ZOOM_ROLL] =
            R.string.str_transform_combo_ZOOM_ROLL
        hasMapTitleTransformCombo[TypeTransformCombo.SPIN_RISE] =
            R.string.str_transform_combo_SPIN_RISE
        hasMapTitleTransformCombo[TypeTransformCombo.RISE_SPIN] =
            R.string.str_transform_combo_RISE_SPIN
        hasMapTitleTransformCombo[TypeTransformCombo.ROLL_IN_OUT_1] =
            R.string.str_transform_combo_ROLL_IN_OUT_1
        hasMapTitleTransformCombo[TypeTransformCombo.ROLL_IN_OUT_2] =
            R.string.str_transform_combo_ROLL_IN_OUT_2
        hasMapTitleTransformCombo[TypeTransformCombo.SPIN_FALL] =
            R.string.str_transform_combo_SPIN_FALL
        hasMapTitleTransformCombo[TypeTransformCombo.FALL_SPIN] =
            R.string.str_transform_combo_FALL_SPIN
        hasMapTitleTransformCombo[TypeTransformCombo.FALL_BOTTOM_LEFT] =
            R.string.str_transform_combo_FALL_BOTTOM_RIGHT
        hasMapTitleTransformCombo[TypeTransformCombo.FALL_BOTTOM_RIGHT] =
            R.string.str_transform_combo_FALL_BOTTOM_RIGHT

        hasMapTitleTransformCombo[TypeTransformCombo.FALL_LEFT] =
            R.string.str_transform_combo_FALL_LEFT
        hasMapTitleTransformCombo[TypeTransformCombo.FALL_RIGHT] =
            R.string.str_transform_combo_FALL_RIGHT

        hasMapTitleTransformCombo[TypeTransformCombo.WOBBLE] =
            R.string.str_transform_combo_WOBBLE
        hasMapTitleTransformCombo[TypeTransformCombo.PAN_LEFT] =
            R.string.str_transform_combo_PAN_LEFT
        hasMapTitleTransformCombo[TypeTransformCombo.PAN_RIGHT] =
            R.string.str_transform_combo_PAN_RIGHT
        hasMapTitleTransformCombo[TypeTransformCombo.LEFT_ZOOM] =
            R.string.str_transform_combo_LEFT_ZOOM
        hasMapTitleTransformCombo[TypeTransformCombo.RIGHT_ZOOM] =
            R.string.str_transform_combo_RIGHT_ZOOM
        hasMapTitleTransformCombo[TypeTransformCombo.JUMP_ROTATE] =
            R.string.str_transform_combo_JUMP_ROTATE
        hasMapTitleTransformCombo[TypeTransformCombo.ANGLE_1] =
            R.string.str_transform_combo_ANGLE_1
        hasMapTitleTransformCombo[TypeTransformCombo.ANGLE_2] =
            R.string.str_transform_combo_ANGLE_2
        hasMapTitleTransformCombo[TypeTransformCombo.FLIP_1] =
            R.string.str_transform_combo_FLIP_1
        hasMapTitleTransformCombo[TypeTransformCombo.FLIP_2] =
            R.string.str_transform_combo_FLIP_2
        hasMapTitleTransformCombo[TypeTransformCombo.FLIP_3] =
            R.string.str_transform_combo_FLIP_3
        hasMapTitleTransformCombo[TypeTransformCombo.FLIP_4] =
            R.string.str_transform_combo_FLIP_4
        hasMapTitleTransformCombo[TypeTransformCombo.FLIP_5] =
            R.string.str_transform_combo_FLIP_5
        hasMapTitleTransformCombo[TypeTransformCombo.WALTZER_1] =
            R.string.str_transform_combo_WALTZER_1
        hasMapTitleTransformCombo[TypeTransformCombo.WALTZER_2] =
            R.string.str_transform_combo_WALTZER_2
        hasMapTitleTransformCombo[TypeTransformCombo.WALTZER_3] =
            R.string.str_transform_combo_WALTZER_3
        hasMapTitleTransformCombo[TypeTransformCombo.WALTZER_4] =
            R.string.str_transform_combo_WALTZER_4
        hasMapTitleTransformCombo[TypeTransformCombo.ROLLER_COASTER_1] =
            R.string.str_transform_combo_ROLLER_COASTER_1
        hasMapTitleTransformCombo[TypeTransformCombo.ROLLER_COASTER_2] =
            R.string.str_transform_combo_ROLLER_COASTER_2
        hasMapTitleTransformCombo[TypeTransformCombo.ZOOM_IN_CENTER] =
            R.string.str_transform_combo_ZOOM_IN_CENTER
        hasMapTitleTransformCombo[TypeTransformCombo.ZOOM_OUT_CENTER] =
            R.string.str_transform_combo_ZOOM_OUT_CENTER
        hasMapTitleTransformCombo[TypeTransformCombo.ZOOM_IN_ROTATE_CENTER] =
            R.string.str_transform_combo_ZOOM_IN_OUT_CENTER
        hasMapTitleTransformCombo[TypeTransformCombo.ZOOM_OUT_ROTATE_CENTER] =
            R.string.str_transform_combo_ZOOM_OUT_IN_CENTER
        hasMapTitleTransformCombo[TypeTransformCombo.MOVE_RIGHT_CENTER] =
            R.string.str_transform_combo_MOVE_RIGHT_CENTER
        hasMapTitleTransformCombo[TypeTransformCombo.MOVE_LEFT_CENTER] =
            R.string.str_transform_combo_MOVE_LEFT_CENTER
        hasMapTitleTransformCombo[TypeTransformCombo.MOVE_UP_CENTER] =
            R.string.str_transform_combo_MOVE_UP_CENTER
        hasMapTitleTransformCombo[TypeTransformCombo.MOVE_DOWN_CENTER] =
            R.string.str_transform_combo_MOVE_DOWN_CENTER


    }

    /**
     * Title map for TRANSFORM_IN. Whichever constant TypeTransformIn declares first sits at
     * position 0, which getTitle is never asked for, so that constant can go without an entry.
     * Every later constant needs one, or getTitle throws.
     */
    private fun initTitleTransformIn() {
        hasMapTitleTransformIn = EnumMap(TypeTransformIn::class.java)
        hasMapTitleTransformIn.clear()

        hasMapTitleTransformIn[TypeTransformIn.MOVE_LEFT_TO_RIGHT] =
            R.string.str_transform_in_MOVE_LEFT_TO_RIGHT
        hasMapTitleTransformIn[TypeTransformIn.MOVE_RIGHT_TO_LEFT] =
            R.string.str_transform_in_MOVE_RIGHT_TO_LEFT
        hasMapTitleTransformIn[TypeTransformIn.MOVE_TOP_TO_BOTTOM] =
            R.string.str_transform_in_MOVE_TOP_TO_BOTTOM
        hasMapTitleTransformIn[TypeTransformIn.MOVE_BOTTOM_TO_TOP] =
            R.string.str_transform_in_MOVE_BOTTOM_TO_TOP
        hasMapTitleTransformIn[TypeTransformIn.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM] =
            R.string.str_transform_in_MOVE_LEFT_TOP_TO_RIGHT_BOTTOM
        hasMapTitleTransformIn[TypeTransformIn.MOVE_RIGHT_TOP_LEFT_BOTTOM] =
            R.string.str_transform_in_MOVE_RIGHT_TOP_LEFT_BOTTOM
        hasMapTitleTransformIn[TypeTransformIn.MOVE_LEFT_BOTTOM_TO_RIGHT_TOP] =
            R.string.str_transform_in_MOVE_LEFT_BOTTOM_TO_RIGHT_TOP
        hasMapTitleTransformIn[TypeTransformIn.MOVE_RIGHT_BOTTOM_TO_LEFT_TOP] =
            R.string.str_transform_in_MOVE_RIGHT_BOTTOM_TO_LEFT_TOP
        hasMapTitleTransformIn[TypeTransformIn.MINI_ZOOM_IN] =
            R.string.str_transform_in_MINI_ZOOM_IN
        hasMapTitleTransformIn[TypeTransformIn.ZOOM_IN] =
            R.string.str_transform_in_ZOOM_IN
        hasMapTitleTransformIn[TypeTransformIn.ZOOM_OUT] =
            R.string.str_transform_in_ZOOM_OUT
        hasMapTitleTransformIn[TypeTransformIn.ZOOM_IN_VERTICAL] =
            R.string.str_transform_in_ZOOM_IN_VERTICAL

        hasMapTitleTransformIn[TypeTransformIn.ZOOM_IN_HORIZONTAL] =
            R.string.str_transform_in_ZOOM_IN_HORIZONTAL

        hasMapTitleTransformIn[TypeTransformIn.ZOOM_OUT_VERTICAL] =
            R.string.str_transform_in_ZOOM_OUT_VERTICAL

        hasMapTitleTransformIn[TypeTransformIn.ZOOM_OUT_HORIZONTAL] =
            R.string.str_transform_in_ZOOM_OUT_HORIZONTAL
        hasMapTitleTransformIn[TypeTransformIn.ROTATE_IN] =
            R.string.str_transform_in_MIX__ZOOM_IN__ROTATE_IN

        hasMapTitleTransformIn[TypeTransformIn.ROTATE_OUT] =
            R.string.str_transform_in_MIX__ZOOM_OUT__ROTATE_OUT
        hasMapTitleTransformIn[TypeTransformIn.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN] =
            R.string.str_transform_in_MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN

        hasMapTitleTransformIn[TypeTransformIn.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT] =
            R.string.str_transform_in_MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT

        hasMapTitleTransformIn[TypeTransformIn.SHAKE_DOWN] =
            R.string.str_transform_in_MIX_SHAKE_MOVE_DOWN

        hasMapTitleTransformIn[TypeTransformIn.FADE_IN] =
            R.string.str_transform_in_FADE_IN
        hasMapTitleTransformIn[TypeTransformIn.SPIN_LEFT] =
            R.string.str_transform_in_ROLL_LEFT
        hasMapTitleTransformIn[TypeTransformIn.SPIN_RIGHT] =
            R.string.str_transform_in_ROLL_RIGHT
        hasMapTitleTransformIn[TypeTransformIn.SLIDE_UP] =
            R.string.str_transform_in_SLIDE_UP
        hasMapTitleTransformIn[TypeTransformIn.SLIDE_DOWN] =
            R.string.str_transform_in_SLIDE_DOWN

        hasMapTitleTransformIn[TypeTransformIn.SPIN_UP_1] =
            R.string.str_transform_in_SPIN_UP_1

        hasMapTitleTransformIn[TypeTransformIn.SPIN_UP_2] =
            R.string.str_transform_in_SPIN_UP_2
        hasMapTitleTransformIn[TypeTransformIn.WIPER] =
            R.string.str_transform_in_WIPER
        hasMapTitleTransformIn[TypeTransformIn.SWING_BOTTOM] =
            R.string.str_transform_in_SWING_BOTTOM
        hasMapTitleTransformIn[TypeTransformIn.PUZZLE] =
            R.string.str_transform_in_PUZZLE
        hasMapTitleTransformIn[TypeTransformIn.SWING_TOP] =
            R.string.str_transform_in_SWING_TOP
        hasMapTitleTransformIn[TypeTransformIn.SWING_LEFT] =
            R.string.str_transform_in_SWING_LEFT
        hasMapTitleTransformIn[TypeTransformIn.SWING_RIGHT] =
            R.string.str_transform_in_SWING_RIGHT
        hasMapTitleTransformIn[TypeTransformIn.SWING_TOP_LEFT] =
            R.string.str_transform_in_SWING_TOP_LEFT
        hasMapTitleTransformIn[TypeTransformIn.SWING_TOP_RIGHT] =
            R.string.str_transform_in_SWING_TOP_RIGHT
        hasMapTitleTransformIn[TypeTransformIn.SWING_BOTTOM_LEFT] =
            R.string.str_transform_in_SWING_BOTTOM_LEFT
        hasMapTitleTransformIn[TypeTransformIn.SWING_BOTTOM_RIGHT] =
            R.string.str_transform_in_SWING_BOTTOM_RIGHT

    }

    /**
     * Title map for TRANSFORM_OUT. This family's rows are never disabled for video clips, because
     * onBindViewHolder only checks TRANSFORM_IN and TRANSFORM_COMBO against the unsupported lists.
     */
    private fun initTitleTransformOut() {
        hasMapTitleTransformOut = EnumMap(TypeTransformOut::class.java)
        hasMapTitleTransformOut.clear()
        hasMapTitleTransformOut[TypeTransformOut.NONE] =
            R.string.str_transform_out_NONE
        hasMapTitleTransformOut[TypeTransformOut.MOVE_LEFT_TO_RIGHT] =
            R.string.str_transform_out_MOVE_LEFT_TO_RIGHT
        hasMapTitleTransformOut[TypeTransformOut.MOVE_RIGHT_TO_LEFT] =
            R.string.str_transform_out_MOVE_RIGHT_TO_LEFT
        hasMapTitleTransformOut[TypeTransformOut.MOVE_TOP_TO_BOTTOM] =
            R.string.str_transform_out_MOVE_TOP_TO_BOTTOM
        hasMapTitleTransformOut[TypeTransformOut.MOVE_BOTTOM_TO_TOP] =
            R.string.str_transform_out_MOVE_BOTTOM_TO_TOP
        hasMapTitleTransformOut[TypeTransformOut.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM] =
            R.string.str_transform_out_MOVE_LEFT_TOP_TO_RIGHT_BOTTOM
        hasMapTitleTransformOut[TypeTransformOut.MOVE_RIGHT_TOP_TO_LEFT_BOTTOM] =
            R.string.str_transform_out_MOVE_RIGHT_TOP_TO_LEFT_BOTTOM
        hasMapTitleTransformOut[TypeTransformOut.MOVE_LEFT_BOTTOM_TO_RIGHT_TOP] =
            R.string.str_transform_out_MOVE_LEFT_BOTTOM_TO_RIGHT_TOP
        hasMapTitleTransformOut[TypeTransformOut.MOVE_RIGHT_BOTTOM_TO_LEFT_TOP] =
            R.string.str_transform_out_MOVE_RIGHT_BOTTOM_TO_LEFT_TOP
        hasMapTitleTransformOut[TypeTransformOut.ZOOM_IN] =
            R.string.str_transform_out_ZOOM_IN
        hasMapTitleTransformOut[TypeTransformOut.ZOOM_OUT] =
            R.string.str_transform_out_ZOOM_OUT
        hasMapTitleTransformOut[TypeTransformOut.ZOOM_IN_VERTICAL] =
            R.string.str_transform_out_ZOOM_IN_VERTICAL


        hasMapTitleTransformOut[TypeTransformOut.ZOOM_IN_HORIZONTAL] =
            R.string.str_transform_out_ZOOM_IN_HORIZONTAL


        hasMapTitleTransformOut[TypeTransformOut.ZOOM_OUT_VERTICAL] =
            R.string.str_transform_out_ZOOM_OUT_VERTICAL


        hasMapTitleTransformOut[TypeTransformOut.ZOOM_OUT_HORIZONTAL] =
            R.string.str_transform_out_ZOOM_OUT_HORIZONTAL

        hasMapTitleTransformOut[TypeTransformOut.MIX__ZOOM_IN__ROTATE_IN] =
            R.string.str_transform_out_MIX__ZOOM_IN__ROTATE_IN


        hasMapTitleTransformOut[TypeTransformOut.MIX__ZOOM_OUT__ROTATE_OUT] =
            R.string.str_transform_out_MIX__ZOOM_OUT__ROTATE_OUT

        hasMapTitleTransformOut[TypeTransformOut.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN] =
            R.string.str_transform_out_MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN

        hasMapTitleTransformOut[TypeTransformOut.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT] =
            R.string.str_transform_out_MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT

        hasMapTitleTransformOut[TypeTransformOut.FADE_OUT] =
            R.string.str_transform_out_FADE_OUT

    }

    /**
     * Any value other than the five named here counts the sticker combo enum, which matches the
     * else branch in getTitle.
     */
    override fun getItemCount(): Int {
        // The count includes position 0, so the "none" row is values()[0] of the chosen enum and
        // the list has exactly one row per constant. Example: an enum with 12 constants gives 12
        // rows, one origin row and 11 preview rows.
        return when (typeTransform) {
            TRANSFORM_IN -> TypeTransformIn.values().size
            TRANSFORM_OUT -> TypeTransformOut.values().size
            TRANSFORM_COMBO -> TypeTransformCombo.values().size
            STICKER_TRANSFORM_IN -> StickerTypeTransformIn.values().size
            STICKER_TRANSFORM_OUT -> StickerTypeTransformOut.values().size
            else -> StickerTypeTransformCombo.values().size
        }
    }


    /**
     * One holder class serves both layouts. Every field except txtMessageComingSoon has a non-null
     * type, so each id looked up must exist in both item_editor_overlay_origin and item_transiton.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        /**
         * Declared nullable and reached only through ?., so a layout may leave this view out
         * without the holder failing.
         */
        val txtMessageComingSoon: TextView? = view.findViewById(R.id.txtMessageComingSoon)
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: CardView = view.findViewById(R.id.rootView)
        /**
         * Frame shown only on the selected row. Its visibility is set on every bind that finds a
         * photo, so recycled holders do not keep a stale frame.
         */
        val viewSelect: FrameLayout = view.findViewById(R.id.viewSelect)
        /**
         * This badge and layoutIconVip are hidden at the end of every bind that finds a photo, and
         * nothing in this adapter sets them visible.
         */
        val layoutIconDownload: LinearLayout = view.findViewById(R.id.layoutIconDownload)
        val layoutIconVip: LinearLayout = view.findViewById(R.id.layoutIconVip)
        val progressBarDownload: ProgressBar = view.findViewById(R.id.progressBarDownload)
        /**
         * Holds the preview GIF on preview rows, and the selected or unselected "none" icon on the
         * origin row.
         */
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val iconDownload: ImageView = view.findViewById(R.id.iconDownload)
        /**
         * Made visible at the start of each preview bind and hidden only by Glide's ready
         * callback.
         */
        val loading: LottieAnimationView = view.findViewById(R.id.loading)
    }

    /**
     * Chooses the layout from the viewType that getItemViewType returned for the position. Both
     * layouts are wrapped in the same ViewHolder class, so the id rules noted on that class apply
     * to both.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = if (viewType == VIEW_TYPE_ORIGIN) {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_editor_overlay_origin, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.item_transiton, parent, false)
        }
        return ViewHolder(view)
    }


    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only returns this adapter's ViewHolder; a
        // holder of any other class would throw ClassCastException here.
        val holder = baseViewHolder as ViewHolder
        // The card size is reapplied on every bind, so a new widthHeightItem shows on each row as
        // it is rebound, for example after notifyDataSetChanged.
        holder.rootView.layoutParams.width = widthHeightItem.width
        holder.rootView.layoutParams.height = widthHeightItem.height
        // Reset first because holders are recycled. Without it, a row that reuses a disabled row's
        // holder would keep showing the message.
        holder.txtMessageComingSoon?.visibility = View.GONE
        // Starts as true and becomes false only for a video clip whose choice is in an unsupported
        // list. The click handler built below captures this local, so each bind's value decides
        // whether that row's taps count.
        var isEnableItem = true
        // Everything below runs only when the chain down to the photo at indexDefault yields a
        // non-null photo. When any link is null, the row gets only its size and the hidden
        // message: no title, preview, click handler or selection state.
        mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.listItemPhoto?.get(
            indexDefault
        )?.let { photo ->
            if (photo.itemPhotoData.typeClip == TypeClip.VIDEO) {
                // Only TRANSFORM_IN and TRANSFORM_COMBO are checked. The out family and all three
                // sticker families stay enabled even for video clips.
                if (typeTransform == TRANSFORM_IN) {
                    // The position maps to a constant the same way getTitle does it, so the
                    // disabled state and the title refer to the same choice.
                    val transformIn = TypeTransformIn.values()[position]
                    if (TransformIn.listTransformInNotSupportVideo.contains(transformIn)) {
                        isEnableItem = false
                    }
                } else if (typeTransform == TRANSFORM_COMBO) {
                    val transformIn = TypeTransformCombo.values()[position]
                    // Membership test against the combo family's unsupported list. A constant not
                    // in that list stays enabled for video clips.
                    if (TransformCombo.listTransformComboNotSupportVideo.contains(transformIn)) {
                        isEnableItem = false
                    }
                }
            }

            // Shows the message only on rows disabled above. Enabled rows keep the GONE state set
            // at the top of the bind.
            if (!isEnableItem) {
                holder.txtMessageComingSoon?.visibility = View.VISIBLE
            }
            // A new listener object is built on each bind and captures this bind's position and
            // isEnableItem, so a tap reports the row's current data rather than whatever the
            // recycled holder showed before.
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(holder.rootView, object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    // For disabled rows and while isAllowClick is false, the tap ends here, before
                    // the selection or the callback changes.
                    if (!isEnableItem || !isAllowClick) {
                        return
                    }
                    // indexUnSelect and indexSelected are held by BaseAdapter. The old selection
                    // is kept so the next bind can restore that row's look, and
                    // notifyDataSetChanged rebinds every row so both the old and new rows redraw.
                    if (indexSelected != position) indexUnSelect = indexSelected
                    // Example: with row 2 selected, tapping row 5 sets indexUnSelect to 2 and
                    // indexSelected to 5. Tapping row 5 again leaves indexUnSelect unchanged and
                    // only fires the callback again.
                    indexSelected = position
                    // The rebind is only requested here and happens on a later layout pass, but
                    // the indexes are already updated, so code in onItemClick reads the new
                    // indexSelected.
                    notifyDataSetChanged()
                    // onItemClick is held by BaseAdapter. When it is null, a tap still moves the
                    // selection but reports nothing.
                    onItemClick?.OnItemClick(position)
                }
            })
            // Preview rows get a title and a GIF. The origin row gets neither: its title and image
            // come from its layout, apart from the selection changes below.
            if (position != 0) {
                // Position is at least 1 here, so the constant declared first never needs a title
                // entry.
                holder.txtTitle.text = getTitle(position)
                // Clears the image left by the holder's previous row, so the old preview does not
                // show while the new GIF loads.
                holder.imageView.setImageBitmap(null)
                holder.loading.visibility = View.VISIBLE
                // The folder in the address follows typeTransform, with the same else rule as
                // getTitle. The file name is the enum constant's string form, which is its name
                // unless the enum overrides toString. The address is passed through
                // ContentUrl.map, and its result is what Glide loads.
                val url = ContentUrl.map(when (typeTransform) {
                    TRANSFORM_IN -> {
                        val f = TypeTransformIn.values()[position]
                        "https://assets.example/Video/Transform/TransformIn/${f}.gif"
                    }
                    TRANSFORM_OUT -> {
                        val f = TypeTransformOut.values()[position]
                        "https://assets.example/Video/Transform/TransformOut/${f}.gif"
                    }
                    TRANSFORM_COMBO -> {
                        val f = TypeTransformCombo.values()[position]
                        "https://assets.example/Video/Transform/TransformCombo/${f}.gif"
                    }
                    STICKER_TRANSFORM_IN -> {
                        val f = StickerTypeTransformIn.values()[position]
                        "https://assets.example/Video/StickerTransform/TransformIn/${f}.gif"
                    }
                    STICKER_TRANSFORM_OUT -> {
                        val f = StickerTypeTransformOut.values()[position]
                        "https://assets.example/Video/StickerTransform/TransformOut/${f}.gif"
                    }
                    else -> {
                        val f = StickerTypeTransformCombo.values()[position]
                        "https://assets.example/Video/StickerTransform/TransformCombo/${f}.gif"
                    }
                })
                // When the mapped address is empty, no request is made, so the image stays cleared
                // and the loading animation stays visible.
                if (url.isNotEmpty()) {
                    // Loads as a GIF so the preview animates. DiskCacheStrategy.ALL keeps both the
                    // fetched data and the decoded result on disk for later binds of the same
                    // address. Because into cancels any earlier request on the same ImageView, a
                    // recycled holder does not receive an older row's preview.
                    Glide.with(mainEditorActivity)
                        .asGif()
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .listener(object : RequestListener<GifDrawable> {
                            // Returning false lets Glide carry out its normal failure handling on
                            // the target. The loading animation is not hidden here, so a failed
                            // preview leaves it showing.
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<GifDrawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                return false
                            }

                            // Hides the animation, then returns false so that Glide still puts the
                            // GIF into imageView itself.
                            override fun onResourceReady(
                                resource: GifDrawable,
                                model: Any,
                                target: Target<GifDrawable>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                holder.loading.visibility = View.GONE
                                return false
                            }
                        })
                        .into(holder.imageView)
                }
            } else {
                // Example: an item width of 200 gives a 100 by 100 icon. Only the origin row's
                // holder is resized here, and because that row has its own view type, the preview
                // rows' image sizes are never affected.
                val sizeDefault = (0.5f * widthHeightItem.width).toInt()
                holder.imageView.layoutParams.width = sizeDefault
                holder.imageView.layoutParams.height = sizeDefault
            }

            // Only the origin row changes colour, icon and title frame when it is selected;
            // preview rows only show viewSelect.
            if (indexSelected == position) {
                holder.viewSelect.visibility = View.VISIBLE
                // These looks are set only here and in the unselect branch below, so between those
                // events the origin holder keeps whatever colour and icon it was last given.
                if (indexSelected == 0) {
                    holder.rootView.setCardBackgroundColor(Color.parseColor("#35265D"))
                    holder.imageView.setImageDrawable(
                        ExtraUtils.getDrawable(
                            mainEditorActivity,
                            R.drawable.ic_none_origin_selected
                        )
                    )
                    holder.txtTitle.setBackgroundResource(R.drawable.border_text_item_selected)
                }
            } else {
                // Every row that is not selected hides its frame, which also clears the frame on a
                // recycled holder that last showed a selected row.
                holder.viewSelect.visibility = View.GONE
            }

            // This runs after the selected branch. If indexUnSelect and indexSelected are the
            // same position, the row ends with its selection frame hidden.
            if (indexUnSelect == position) {
                holder.viewSelect.visibility = View.GONE
                // Restores the origin row's unselected colour, icon and title frame, the
                // counterpart of the selected branch above.
                if (indexUnSelect == 0) {
                    holder.rootView.setCardBackgroundColor(Color.parseColor("#86789A"))
                    holder.imageView.setImageDrawable(
                        ExtraUtils.getDrawable(
                            mainEditorActivity,
                            R.drawable.ic_none_origin_unselect
                        )
                    )
                    holder.txtTitle.setBackgroundResource(R.drawable.border_text_item)
                }
                // Clearing the index means the previous row is redrawn as unselected only once, on
                // the first bind of that position after the tap. If that row is off screen, the
                // index stays set until the row is bound.
                indexUnSelect = -1
            }


            // Both badges are hidden on every bind that finds a photo, whatever a recycled holder
            // showed before.
            holder.layoutIconDownload.visibility = View.GONE
            holder.layoutIconVip.visibility = View.GONE

        }


    }
}
