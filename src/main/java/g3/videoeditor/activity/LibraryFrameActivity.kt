/*
 * Shows a library of frames as swipeable pages, with a horizontal strip of titles kept in step
 * with the current page. On creation it takes the frame model from the cache, or fetches it when
 * the cache is empty, and only then builds both adapters. Title clicks and page swipes both write
 * the selected index to the companion's pageOld. That value outlives the activity, so the library
 * reopens on the last page until clearCache resets it.
 */
package g3.videoeditor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import g3.videoeditor.R
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.FrameModel
import g3.videoeditor.frames.PageLibraryFrameFragment
import g3.videoeditor.frames.TitleLibraryFrameAdapter
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.UtilActivity

class LibraryFrameActivity : FragmentActivity() {
    var viewPagerFrame: ViewPager2? = null
    var recyclerViewTitleLibraryFrame: RecyclerView? = null
    var apiFactory: APIFactory? = null
    var frameModel: FrameModel? = null
    var titleLibraryFrameAdapter: TitleLibraryFrameAdapter ?= null
    /**
     * Last selected page, starting at 0, compared with each new position to tell forward from
     * backward travel.
     */
    private var positionState = 0

    // Scrolls the title list so that the titles following the selected one in the direction of travel stay visible
    fun autoScrollPositionTitle(position: Int, listSize: Int, view: RecyclerView) {
        // A position equal to the previous one takes the backward branch. For example, with 10
        // items, moving from 3 to 4 scrolls to 6, and reaching 8 (not below 8) scrolls to 8.
        // Moving back to 5 scrolls to 4, and moving back to 1 or 0 scrolls to 0.
        if (position > positionState) {
            if (position < listSize - 2) {
                view.scrollToPosition(position + 2)
            } else{
                view.scrollToPosition(position)
            }
        } else {
            if (position > 1) {
                view.scrollToPosition(position - 1)
            } else {
                view.scrollToPosition(0)
            }
        }
        positionState = position
    }

    fun initAdapter() {
        // Needs frameModel and its listItemFrame to be non-null, so onCreate calls this only after
        // frameModel is set.
        titleLibraryFrameAdapter =
            TitleLibraryFrameAdapter(
                this,
                frameModel!!.listItemFrame!!
            ).apply {
                this.setOnItemClick(object : OnItemClickSticker{
                    override fun OnItemClick(position: Int) {
                        viewPagerFrame?.setCurrentItem(position, true)
                        // Also written here so the stored page is current even before the pager's
                        // callback fires.
                        pageOld = position
                    }
                })
            }
        recyclerViewTitleLibraryFrame?.adapter = titleLibraryFrameAdapter
        recyclerViewTitleLibraryFrame?.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        val adapter = FrameViewPagerAdapter(this)
        viewPagerFrame?.adapter = adapter
        viewPagerFrame?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                autoScrollPositionTitle(position, frameModel!!.listItemFrame!!.size,
                    recyclerViewTitleLibraryFrame!!)

                titleLibraryFrameAdapter?.setIndexSelected1(position)
                pageOld = position
            }
        })
        // Restores the page kept in the companion's pageOld, which is 0 after clearCache.
        viewPagerFrame?.setCurrentItem(pageOld,true)

        // Aligns the title strip for the restored page and sets positionState, so later swipes are
        // compared against this page.
        autoScrollPositionTitle(pageOld, frameModel!!.listItemFrame!!.size,
            recyclerViewTitleLibraryFrame!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilActivity.requestFullScreen(this)
        setContentView(R.layout.library_frame_activity)

        viewPagerFrame = findViewById(R.id.viewPagerFrame)
        recyclerViewTitleLibraryFrame = findViewById(R.id.recyclerViewTitleLibraryFrame)

        apiFactory = APIFactory(this)
        frameModel = apiFactory!!.getFrameFromCache()
        Log.d(TAG, "exposureModel = $frameModel")
        // On a cache miss, adapters are built only inside the success callback; the failure
        // callback does nothing.
        if (frameModel == null) {
            apiFactory?.getFrame({
                frameModel = it
                initAdapter()
            },{})
        }else{
            initAdapter()
        }
    }
    private inner class FrameViewPagerAdapter(fm: FragmentActivity) :
        FragmentStateAdapter(fm) {
        override fun createFragment(position: Int): Fragment {
            val fragment = PageLibraryFrameFragment()
            // Each page fragment receives the whole model, its own item and its index.
            fragment.init(frameModel!!,
                frameModel!!.listItemFrame!![position], position)
            return fragment
        }
        override fun getItemCount(): Int {
            return frameModel!!.listItemFrame!!.size
        }
    }
    companion object {
        const val TAG = "LibraryFrameActivity"
        /**
         * Companion state shared by every instance of this activity; clearCache resets pageOld to
         * 0 and positionOld to -1.
         */
        var pageOld = 0
        var positionOld = -1
        fun startActivityLibraryFrame(
            activity: Activity,
            resultActivity: ActivityResultLauncher<Intent>
        ) {
            // The intent is launched only when onStartLibrary runs the block passed to it.
            MainEditorActivity.onStartLibrary.invoke {
                val intent = Intent(activity, LibraryFrameActivity::class.java)
                resultActivity.launch(intent)
            }
        }

        fun clearCache() {
            pageOld = 0
            positionOld = -1
        }
    }
}
