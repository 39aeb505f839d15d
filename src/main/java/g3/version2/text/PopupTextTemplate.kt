/*
 * Shows a popup whose pages are text templates fetched as a TextStyle, with one title and one
 * TextTemplateFragment for each entry in its listData. Each show() call starts the request with
 * the loading view visible. On success the TextStyle is stored and initData builds the titles,
 * fragments and both adapters, then hides the loading view; on failure the loading view is only
 * hidden. A fresh page callback marks the selected title, records the page in
 * LibraryFrameActivity.pageOld, calls setAdapter on that page's fragment and scrolls the strip
 * ahead in the direction of travel.
 */
package g3.version2.text

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import g3.version2.BaseUI
import g3.version2.text.entities.TextStyle
import g3.version2.text.fragment.TextTemplateFragment
import g3.videoeditor.R
import g3.videoeditor.activity.LibraryFrameActivity
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.database.APIFactory
import g3.videoeditor.frames.TitleAdjustmentAdapter
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil

import lib.mylibutils.OnCustomClickListener

import zensaria.util.ExtraUtils

class PopupTextTemplate(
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
    /**
     * Kept as a field so that the callback from the previous initListFragment call can be
     * unregistered before a new one is attached.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null


    /**
     * The loading view stays visible until the success callback runs initData, or until the
     * failure callback hides it.
     */
    private fun callData() {
        showLoading(true)
        APIFactory(mainEditorActivity)
            .getLibraryTextStyle(
                {
                    // textStyle is assigned before initData runs, because initData dereferences it
                    // and its listData with !! and throws if either is null.
                    textStyle = it
                    initData()
                }, {
                    showLoading(false)
                }
            )
    }

    private var layoutProgressLoading: LinearLayout? = null
    private var textStyle: TextStyle? = null
    private fun initAdapter() {
        titleAdjustmentAdapter =
            TitleAdjustmentAdapter(listTitle, AppUtil.getWidthScreen(mainEditorActivity))
        titleAdjustmentAdapter?.onItemClick = (object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                viewpageAdjustment?.currentItem = position
            }
        })

        rcViewManageAdjustment?.adapter = titleAdjustmentAdapter
        rcViewManageAdjustment?.layoutManager =
            LinearLayoutManager(mainEditorActivity, LinearLayoutManager.HORIZONTAL, false)
    }

    private fun initData() {
        listTitle.clear()
        // Both lists are cleared and refilled in one loop, so index i in the titles, the fragments
        // and listData names the same template group.
        listFragment.clear()
        var size = textStyle?.listData!!.size
        for (i in 0 until size) {
            // nameVi is used when ExtraUtils.isLocaleVn() returns true, and nameEn otherwise. A
            // null name becomes the text "null" through toString.
            if (ExtraUtils.isLocaleVn())
                listTitle.add(textStyle?.listData!![i].nameVi.toString())
            else listTitle.add(textStyle?.listData!![i].nameEn.toString())
            val textFragment = TextTemplateFragment()
            textFragment.init(mainEditorActivity,textStyle!!,i)
            listFragment.add(textFragment)
        }
        initAdapter()
        initListFragment()
        showLoading(false)
    }


    private fun initListFragment() {


        pagerAdapter =
            FrameViewPagerAdapter(mainEditorActivity.supportFragmentManager, listFragment)

        viewpageAdjustment?.adapter = pagerAdapter

        pageChangeCallback?.let { viewpageAdjustment?.unregisterOnPageChangeCallback(it) }
        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            // initData adds only TextTemplateFragment pages, so the cast below holds, and
            // setAdapter runs each time a page becomes selected. rcViewManageAdjustment must have
            // been found in onCreate, or the !! throws.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                titleAdjustmentAdapter?.setIndexSelected1(position)
                LibraryFrameActivity.pageOld = position
                (listFragment[position] as TextTemplateFragment).setAdapter()
                autoScrollPositionTitle(position, listFragment.size, rcViewManageAdjustment!!)
            }
        }
        viewpageAdjustment?.registerOnPageChangeCallback(pageChangeCallback!!)
    }

    // Scrolls the title list a little ahead of the selected page, depending on the swipe direction
    fun autoScrollPositionTitle(position: Int, listSize: Int, view: RecyclerView) {
        // Direction comes from comparing with positionState. Moving forward from 1 to 2 in a list
        // of 6 scrolls to title 4, which keeps two titles ahead in view. Positions 4 and 5 scroll
        // to themselves, because position + 2 would pass the end.
        if (position > positionState) {
            if (position < listSize - 2) view.scrollToPosition(position + 2)
            else view.scrollToPosition(position)
        } else {
            // Moving back, or staying on the same page, scrolls one title behind: going from 3 to
            // 2 scrolls to title 1, and pages 0 and 1 scroll to title 0.
            if (position > 1) view.scrollToPosition(position - 1)
            else view.scrollToPosition(0)
        }
        positionState = position
    }

    /**
     * Last page passed to autoScrollPositionTitle. It starts at 0 and is not reset when initData
     * reloads the templates.
     */
    private var positionState = 0
    override fun OnCustomClick(v: View?, event: MotionEvent?) {

    }

    override fun onCreate() {
        rcViewManageAdjustment = layout?.findViewById(R.id.rcViewManageAdjustment)

        viewpageAdjustment = layout?.findViewById(R.id.viewpageAdjustment)
        layoutProgressLoading = layout?.findViewById(R.id.layoutProgressLoading)
    }

    /**
     * fillData is empty here, so content arrives only through callData. The apply-for-all button
     * and the title view are looked up on each show; the button is hidden and the title is set to
     * the template heading.
     */
    override fun show() {
        fillData()
        super.show()
        callData()
        btnApplyForAll = layout?.findViewById<LinearLayout>(R.id.btnApplyForAll)
        txtTitle = layout?.findViewById<TextView>(R.id.txtTitle)
        btnApplyForAll?.visibility = View.GONE
        txtTitle?.text = mainEditorActivity.resources.getString(R.string.title_function_template)

    }

    fun showLoading(isLoading: Boolean) {
        if (isLoading)
            layoutProgressLoading?.visibility = View.VISIBLE
        else layoutProgressLoading?.visibility = View.GONE
    }

    override fun fillData() {

    }

    override fun onApplyForAll() {
        super.onApplyForAll()
    }

    /**
     * Hands back the prebuilt fragments and uses their hash codes as item ids, so after a reload
     * with new fragment instances containsItem rejects the old ids.
     */
    inner class FrameViewPagerAdapter : FragmentStateAdapter {
        var fragments: List<Fragment> = emptyList()

        constructor(fragmentManager: FragmentManager, fragments: List<Fragment>) : super(
            fragmentManager,
            mainEditorActivity.lifecycle
        ) {
            this.fragments = fragments
        }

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

    public var pagerAdapter: FrameViewPagerAdapter? = null
}
