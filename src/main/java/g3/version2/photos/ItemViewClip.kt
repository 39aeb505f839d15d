/*
 * Binds one timeline clip item to its inflated views. Assigning layout looks up the click area and
 * the sound icon. Assigning layoutTransition looks up the transition line and button, then sizes
 * that button. initRecyclerViewThumbProgressVideo builds the thumbnail strip lazily on the UI
 * thread and reads its RecyclerView out of layout, so layout must be assigned before that call.
 */
package g3.version2.photos

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.version2.CustomTimelineVideo
import g3.version2.video.ObThumbVideo
import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

open class ItemViewClip(
    @get:JvmName("mainEditorActivityValue") val mainEditorActivity: MainEditorActivity
) : OnCustomClickListener,
    View.OnClickListener {
    fun getMainEditorActivity(): MainEditorActivity = mainEditorActivity

    var viewClick: View? = null

    var imageView: ImageView? = null
    var recyclerViewThumbProgressVideo: RecyclerView? = null
    var bgViewAdapter: BgViewAdapter? = null

    var obThumbVideo: ObThumbVideo? = null
    var iconSound: CardView? = null
    var viewLineTransition: View? = null
    /**
     * The setter needs a non-null FrameLayout that holds viewLineTransition and iconTransition,
     * because each lookup uses !!. It reads ratioWHBtnTransition, so change the ratio before
     * assigning this property.
     */
    var layoutTransition: FrameLayout? = null
        set(value) {
            field = value
            viewLineTransition = field!!.findViewById(R.id.viewLineTransition)
            btnTransition = field!!.findViewById(R.id.iconTransition)
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnTransition!!, this)
            // Square transition button sized relative to the item height
            val height: Int =
                (CustomTimelineVideo.defineHeightItemPhoto / ratioWHBtnTransition).toInt()
            // Example: an item height of 120 with the default ratio 1.5 gives 120 / 1.5 = 80 for
            // both width and height. The Int cast drops any fraction.
            btnTransition?.layoutParams?.width = height
            btnTransition?.layoutParams?.height = height
        }

    var btnTransition: ImageView? = null
    var ratioWHBtnTransition = 1.5F
    var onLayoutTransitionOnTranslate: () -> Unit = {}

    /**
     * Assigning null leaves viewClick and iconSound null through the safe calls instead of
     * throwing.
     */
    var layout: FrameLayout? = null
        set(value) {
            field = value
            viewClick = value?.findViewById(R.id.viewClick)
            viewClick?.setOnClickListener(this)
            iconSound = value?.findViewById(R.id.iconSound)
        }

    var translationDefault = 0f

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
    }

    fun initRecyclerViewThumbProgressVideo(onDone: () -> Unit) {

        mainEditorActivity.runOnUiThread {
            // The body runs only while no adapter exists. Repeat calls therefore do nothing, and
            // onDone is invoked only on the first call.
            if (bgViewAdapter == null) {
                recyclerViewThumbProgressVideo =
                    layout?.findViewById(R.id.recyclerViewThumbProgressVideo)

                bgViewAdapter = BgViewAdapter(
                    mainEditorActivity,
                    AppConfig.widthBitmapBgItemPhoto,
                    CustomTimelineVideo.defineHeightItemPhoto, ArrayList()
                )
                recyclerViewThumbProgressVideo?.layoutManager =
                    LinearLayoutManager(
                        mainEditorActivity,
                        RecyclerView.HORIZONTAL,
                        false
                    )
                recyclerViewThumbProgressVideo?.adapter = bgViewAdapter
                onDone()
            }
        }
    }

    override fun onClick(v: View?) {
    }

}
