/*
 * Shows a library of exposure items fetched through APIFactory as a swipeable ViewPager2 of pages,
 * with a horizontal title strip kept in step with the pager. A loading popup stays up until the
 * fetch answers. On success the title adapter, pager adapter and page-change callback are wired
 * and the last remembered page is restored. On failure the screen closes with a toast. The
 * companion's pageOld carries the selected page across instances of this activity until clearCache
 * resets it.
 */
package g3.videoeditor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.R
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ExposureModel
import g3.videoeditor.exposure.PageLibraryExposureFragment
import g3.videoeditor.exposure.TitleLibraryExposureAdapter
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.popup.PopupLoading
import g3.videoeditor.util.UtilActivity

import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import zensaria.util.T

class LibraryExposureActivity : FragmentActivity(), OnCustomClickListener {

    var btnBackLibraryExposure: RelativeLayout? = null
    var viewPagerExposure: ViewPager2? = null
    var recyclerViewTitleLibraryExposure: RecyclerView? = null
    var titleLibraryExposureAdapter: TitleLibraryExposureAdapter? = null
    var layoutAdsLibraryExposure: LinearLayout? = null
    var exposureModel: ExposureModel? = null
    var apiFactory: APIFactory? = null
    /**
     * Page index from the previous autoScrollPositionTitle call, compared against the new one to
     * tell the swipe direction.
     */
    private var positionState = 0

    /** Phát hiện khi nhấn vào view  */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {
            R.id.btnBackLibraryExposure -> finish()
        }
    }


    /**
     * Keeps neighbours of the selected title in view: moving right asks for two titles ahead,
     * moving left or staying put asks for one behind, clamped to the list ends. Example with 10
     * titles: from 3 to 4, 4 < 8 so it scrolls to 6; back to 3, 3 > 1 so it scrolls to 2.
     */
    fun autoScrollPositionTitle(position: Int, listSize: Int, view: RecyclerView) {
        if (position > positionState) {   // lướt qua phải
            // Within the last two titles it scrolls to the title itself, keeping the target index
            // in range; with 10 titles, position 8 scrolls to 8.
            if (position < listSize - 2) view.scrollToPosition(position + 2)
            else view.scrollToPosition(position)
        } else {   // lướt qua trái
            if (position > 1) view.scrollToPosition(position - 1)
            else view.scrollToPosition(0)
        }
        // Stored only after scrolling, so the next call compares against this page.
        positionState = position
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilActivity.requestFullScreen(this)
        setContentView(R.layout.library_exposure_activity)
        btnBackLibraryExposure = findViewById(R.id.btnBackLibraryExposure)
        viewPagerExposure = findViewById(R.id.viewPagerExposure)
        recyclerViewTitleLibraryExposure = findViewById(R.id.recyclerViewTitleLibraryExposure)
        layoutAdsLibraryExposure = findViewById(R.id.layoutAdsLibraryExposure)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnBackLibraryExposure!!, this)

        val popupLoading = PopupLoading(this) { }
        popupLoading.show()

        apiFactory = APIFactory(this)
        // All adapters are built inside the success callback because their counts read
        // exposureModel!!.list!!, which would throw a NullPointerException before the model
        // arrives.
        apiFactory!!.getListLibraryExposure({ model: ExposureModel ->   // download dữ liệu thành công
            exposureModel = model
            MyLog.d(TAG, "exposureModel = $exposureModel")
            titleLibraryExposureAdapter = TitleLibraryExposureAdapter(this, exposureModel!!.list!!)
            titleLibraryExposureAdapter?.setOnItemClick(object : OnItemClickSticker {
                override fun OnItemClick(position: Int) {
                    viewPagerExposure?.setCurrentItem(position, true)
                    // Remembers the tapped title as the page to restore on the next visit.
                    pageOld = position
                }
            })
            recyclerViewTitleLibraryExposure?.setAdapter(titleLibraryExposureAdapter)
            recyclerViewTitleLibraryExposure?.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
            val ttAdapter = ExposureViewPagerAdapter(this)
            viewPagerExposure?.setAdapter(ttAdapter)
            viewPagerExposure?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Runs for swipes and for setCurrentItem calls alike, so the title strip
                    // scrolls and highlights for every page change.
                    autoScrollPositionTitle(position, exposureModel!!.list!!.size, recyclerViewTitleLibraryExposure!!)
                    titleLibraryExposureAdapter?.setIndexSelected1(position)
                    pageOld = position
                }
            })
            // Reopens at the page saved in the companion from an earlier visit. The direct
            // autoScrollPositionTitle call scrolls the title strip to that page as well.
            viewPagerExposure?.setCurrentItem(pageOld, true)
            autoScrollPositionTitle(pageOld, exposureModel!!.list!!.size, recyclerViewTitleLibraryExposure!!)
            popupLoading.dismiss()
        }, {   // download dữ liệu thất bại
            popupLoading.dismiss()
            T.show(R.string.download_fail)
            finish()
        })
        // Ad loading is started right away and does not wait for the fetch to finish.
        InstanceConnectLibWithAds.loadAdsNative(layoutAdsLibraryExposure, InstanceConnectLibWithAds.nativeSmall)
    }

    /**
     * Each page is a new PageLibraryExposureFragment given the whole model, its own list item and
     * its index.
     */
    private inner class ExposureViewPagerAdapter(fm: FragmentActivity) : FragmentStateAdapter(fm) {
        override fun getItemCount(): Int = exposureModel!!.list!!.size
        override fun createFragment(position: Int): Fragment {
            val itemExposureFrameFragment = PageLibraryExposureFragment()
            itemExposureFrameFragment.init(exposureModel!!, exposureModel!!.list!![position], position)
            return itemExposureFrameFragment
        }
    }

    companion object {
        const val TAG = "LibraryExposureActivity"
        private const val KEY_CACHE = "LibraryExposureActivity"
        /**
         * Kept in the companion, so it outlives each activity instance until clearCache sets it
         * back to 0.
         */
        var pageOld = 0
        var positionOld = -1

        /**
         * The launch happens inside the block passed to MainEditorActivity.onStartLibrary, and the
         * result comes back through the caller's launcher.
         */
        fun startActivityLibraryExposure(activity: Activity, resultActivity: ActivityResultLauncher<Intent>) {
            MainEditorActivity.onStartLibrary {
                val intent = Intent(activity, LibraryExposureActivity::class.java)
                resultActivity.launch(intent)
            }
        }

        /**
         * Puts the remembered page back to the first one and positionOld back to -1.
         */
        fun clearCache() {
            pageOld = 0
            positionOld = -1
        }
    }
}
