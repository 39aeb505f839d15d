/*
 * Shows a popup with a horizontal strip of five titles above a ViewPager2 holding five
 * text-editing fragments for color, stroke, shadow, style and paragraph. onCreate looks up the
 * strip, the pager and the loading view. Every show() call runs fillData before the base show,
 * which rebuilds the titles, the title adapter, the fragments and the pager adapter from scratch.
 * A title tap sets the pager page, and the page callback then marks that title selected and
 * scrolls the strip to it, so the two views stay in step.
 */
package g3.version2.text

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import g3.version2.BaseUI
import g3.version2.text.fragment.TextColorFragment
import g3.version2.text.fragment.TextParagraphFragment
import g3.version2.text.fragment.TextShadowFragment
import g3.version2.text.fragment.TextStrokeFragment
import g3.version2.text.fragment.TextStyleFragment
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.frames.TitleAdjustmentAdapter
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil

import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener

class PopupTextManageAdjust(
    private val mainEditorActivity: MainEditorActivity,
    private val layoutParent: FrameLayout?,
    idTitle: Int,
    idLayout: Int
) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout),
    OnCustomClickListener {

    val tag: String = PopupTextManageAdjust::class.java.simpleName

    private var rcViewManageAdjustment: RecyclerView? = null
    private var titleAdjustmentAdapter: TitleAdjustmentAdapter? = null
    private var viewpageAdjustment: ViewPager2? = null
    private val listTitle = ArrayList<String>()
    private val listFragment = ArrayList<Fragment>()
    private var layoutProgressLoading: LinearLayout? = null
    /**
     * Registered on the pager in initListFragment, so the strip's selected index follows the pager
     * position for every page change, not only for title taps.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            titleAdjustmentAdapter?.setIndexSelected1(position)
            rcViewManageAdjustment?.scrollToPosition(position)
        }
    }

    private fun initAdapter() {
        // The title adapter gets the screen width along with the titles, and it is recreated on
        // every fill, so any earlier selection state on it is dropped.
        titleAdjustmentAdapter = TitleAdjustmentAdapter(listTitle, AppUtil.getWidthScreen(mainEditorActivity))
        titleAdjustmentAdapter?.onItemClick = (object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                MyLog.d("LOC_VP_POSITION", "position=$position")
                viewpageAdjustment?.currentItem = position
            }
        })

        rcViewManageAdjustment?.adapter = titleAdjustmentAdapter
        rcViewManageAdjustment?.layoutManager = LinearLayoutManager(mainEditorActivity, LinearLayoutManager.HORIZONTAL, false)
    }

    private fun initData() {
        listTitle.clear()
        listTitle.add(mainEditorActivity.getString(R.string.color_text))
        listTitle.add(mainEditorActivity.getString(R.string.stroke))
        listTitle.add(mainEditorActivity.getString(R.string.shadow))
        listTitle.add(mainEditorActivity.getString(R.string.style))
        listTitle.add(mainEditorActivity.getString(R.string.txt_paragraph))
        // Titles are added in the same order as the fragments in initListFragment, because title
        // position i selects page i.
        initAdapter()

        initListFragment()
    }

    private fun initListFragment() {
        listFragment.clear()

        val textColorFragment = TextColorFragment()
        // Each fragment gets the activity through init before it is handed to the pager.
        textColorFragment.init(mainEditorActivity)
        listFragment.add(textColorFragment)
        listFragment.add(TextStrokeFragment().apply { init(mainEditorActivity) })
        listFragment.add(TextShadowFragment().apply { init(mainEditorActivity) })
        listFragment.add(TextStyleFragment().apply { init(mainEditorActivity) })
        listFragment.add(TextParagraphFragment().apply { init(mainEditorActivity) })
        // Swiping is turned off, so pages change only when a title is tapped.
        viewpageAdjustment?.isUserInputEnabled = false
        pagerAdapter = FrameViewPagerAdapter(mainEditorActivity.supportFragmentManager, listFragment)
        viewpageAdjustment?.adapter = pagerAdapter

        // Removing the callback first keeps it registered at most once, even though fillData
        // reaches this line on every show.
        viewpageAdjustment?.unregisterOnPageChangeCallback(pageChangeCallback)
        viewpageAdjustment?.registerOnPageChangeCallback(pageChangeCallback)
    }

    override fun onCreate() {
        btnApplyForAll?.visibility = View.GONE
        rcViewManageAdjustment = layout?.findViewById(R.id.rcViewManageAdjustment)

        viewpageAdjustment = layout?.findViewById(R.id.viewpageAdjustment)
        layoutProgressLoading = layout?.findViewById(R.id.layoutProgressLoading)
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) { }

    override fun show() {
        fillData()
        super.show()
    }

    override fun fillData() {
        layoutProgressLoading?.visibility = View.GONE
        initData()
    }

    override fun onApplyForAll() {
        super.onApplyForAll()
    }

    /**
     * Serves the fragments already built in initListFragment instead of creating new ones, using
     * the activity's fragment manager and lifecycle.
     */
    inner class FrameViewPagerAdapter : FragmentStateAdapter {
        var fragments: List<Fragment> = emptyList()

        constructor(fragmentManager: FragmentManager, fragments: List<Fragment>) : super(fragmentManager, mainEditorActivity.lifecycle) {
            this.fragments = fragments
        }

        /**
         * Item ids are fragment hash codes, so after a rebuild with new instances the old ids no
         * longer match and those pages count as removed.
         */
        override fun containsItem(itemId: Long): Boolean {
            return fragments.any { it.hashCode().toLong() == itemId }
        }

        override fun createFragment(position: Int): Fragment {
            return getItem(position)
        }

        fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getItemCount(): Int {
            return fragments.size
        }

        override fun getItemId(position: Int): Long {
            return fragments[position].hashCode().toLong()
        }
    }

    /**
     * Holds the adapter from the latest initListFragment call, and each fill replaces it.
     */
    var pagerAdapter: FrameViewPagerAdapter? = null
}
