/*
 * Shows a themes popup that fetches theme data through the activity's API and presents it as a
 * horizontal title strip above a ViewPager2 with one page per theme category. onCreate binds the
 * views, wires the close and apply buttons, creates the retry helper and then fetches; on success
 * the data is stored in managerThemes, the title adapter is built and then the pages. Choosing a
 * title moves the pager, and each page change highlights and scrolls the matching title. Close,
 * back and apply hide the popup and call the cancel or apply path.
 */
package g3.version2.themes

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.BaseUI
import g3.version2.effects.adapter.ViewPagerAdapter
import g3.version2.effects.entities.EffectData
import g3.version2.themes.adapter.TitleThemesAdapter
import g3.version2.themes.fragment.PageThemesFragment
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.support.LoadingAndTryNow
import g3.videoeditor.myinterface.OnItemClickSticker

import lib.myfirebase.MyFirebase
import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PopupThemesAdd(
    private val mainEditorActivity: MainEditorActivity,
    val managerThemes: ManagerThemes, private val layoutParent: FrameLayout,
    private val idTitle: Int,
    private val idLayout: Int
) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnItemClickSticker, () -> Unit,
    OnCustomClickListener {
    /**
     * Index of the last selected page, used by autoScrollPositionTitle to tell forward from
     * backward moves; starts at 0.
     */
    private var positionState: Int = 0
    private var rcViewTitleThemes: RecyclerView? = null
    private var viewPageThemes: ViewPager2? = null
    private var imgCloseThemes: ImageView? = null
    private var imgApplyThemes: ImageView? = null
    /**
     * Holds one PageThemesFragment per category in the same order as listDataEffects, so a pager
     * position indexes straight into it.
     */
    private var listFragment: java.util.ArrayList<Fragment> = ArrayList()
    private var viewPagerAdapter: ViewPagerAdapter? = null
    val tag = PopupThemesAdd::class.java.simpleName
    var titleThemesAdapter: TitleThemesAdapter? = null

    var loadingAndTryNow: LoadingAndTryNow? = null


    override fun fillData() {

    }

    override fun onCreate() {
        // These lookups must come before listener(), which dereferences the close and apply images
        // with !!.
        rcViewTitleThemes = layout?.findViewById(R.id.rcViewTitleThemes)
        viewPageThemes = layout?.findViewById(R.id.viewPageThemes)
        imgCloseThemes = layout?.findViewById(R.id.imgCloseThemes)
        imgApplyThemes = layout?.findViewById(R.id.imgApplyThemes)
        btnApplyForAll?.visibility = View.INVISIBLE
        listener()
        // Retry action: fetch the themes again and rebuild the pages
        loadingAndTryNow = LoadingAndTryNow(mainEditorActivity, layout!!, null) {
            fetchDataFromUrl() {
                managerThemes.themesData = it
                initAdapterTitle()
                addFragment()
            }
        }
        // The first fetch runs only after loadingAndTryNow is assigned, so startLoad, loadDone and
        // loadFail reach the helper instead of being skipped by the null-safe calls.
        fetchDataFromUrl() {
            managerThemes.themesData = it
            initAdapterTitle()
            addFragment()
        }
    }

    /**
     * Each page gets the popup, its own category, the whole data set and its index. The page
     * callback tells the newly selected fragment through addNoty, highlights its title and scrolls
     * the strip, so it expects rcViewTitleThemes to be bound.
     */
    internal fun addFragment() {
        val size = managerThemes.themesData.listDataEffects.size
        for (i in 0 until size) {
            val fragment = PageThemesFragment()
            fragment.init(
                mainEditorActivity,
                this,
                managerThemes.themesData.listDataEffects[i],
                managerThemes.themesData,
                i
            )
            listFragment.add(fragment)
        }
        val adapter =
            ViewPagerAdapter(mainEditorActivity.supportFragmentManager, listFragment, mainEditorActivity.lifecycle)
        viewPagerAdapter = adapter
        viewPageThemes?.adapter = adapter
        viewPageThemes?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                (listFragment[position] as PageThemesFragment).addNoty()
                titleThemesAdapter?.setIndexSelected1(position)
                autoScrollPositionTitle(
                    position,
                    managerThemes.themesData.listDataEffects.size, rcViewTitleThemes!!
                )
            }
        })
    }

    /**
     * A title tap only sets currentItem; the highlight and scroll then come back through the
     * pager's onPageSelected callback.
     */
    internal fun initAdapterTitle() {
        titleThemesAdapter =
            TitleThemesAdapter(
                mainEditorActivity, (managerThemes.themesData.listDataEffects)
            )
        titleThemesAdapter?.setOnItemClick(object : OnItemClickSticker{
            override fun OnItemClick(position: Int) {
                viewPageThemes?.currentItem = position
            }

        })
        rcViewTitleThemes?.adapter = titleThemesAdapter
        rcViewTitleThemes?.layoutManager =
            LinearLayoutManager(mainEditorActivity, RecyclerView.HORIZONTAL, false)
    }

    private fun listener() {
        // Close logs the cancel event, hides the popup, runs the cancel path and then asks the ads
        // module for an interstitial with its time90s setting.
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(imgCloseThemes!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent) {
                MyFirebase.sendEvent(mainEditorActivity, true, "CANCEL_THEMES")
                hide()
                onCancel()
                InstanceConnectLibWithAds.showInterstitialWithTime ({}, InstanceConnectLibWithAds.time90s)
            }

        })
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(imgApplyThemes!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent) {
                MyFirebase.sendEvent(mainEditorActivity, true, "APPLY_THEMES")
                hide()
                onApply()
            }

        })
    }

    /**
     * With 10 items, moving forward from 3 to 4 scrolls to 6 because 4 < 8, keeping two later
     * titles in view, while 8 or 9 scroll to themselves. Moving back to 5, or reselecting the same
     * index, scrolls to 4, and 0 or 1 scroll to 0.
     */
    fun autoScrollPositionTitle(position: Int, listSize: Int, view: RecyclerView) {
        if (position > positionState) {
            if (position < (listSize - 2)) {
                view.scrollToPosition(position + 2)
            } else {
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

    override fun invoke() {
    }

    /**
     * Returns false after hiding and cancelling when the popup is shown; returns true when it is
     * not shown.
     */
    override fun isBackContinue(): Boolean {
        if (isShow()) {
            hide()
            onCancel()
            return false
        }
        return true
    }


    override fun OnCustomClick(v: View, event: MotionEvent) {

    }

    override fun OnItemClick(position: Int) {

    }


    /**
     * Starts the loading state, then ends it with loadFail on an error or when listDataEffects is
     * null. On success it runs onFetchSuccess before loadDone, so the pages exist before loading
     * ends.
     */
    fun fetchDataFromUrl(onFetchSuccess:(EffectData) -> Unit) {
        loadingAndTryNow?.startLoad()
        val api = mainEditorActivity.apiFactory
        if (api != null) {
            api.getDataThemes({
                MyLog.d(tag, "getDataThemes = $it")
                if (it.listDataEffects == null) {
                    loadingAndTryNow?.loadFail()
                } else {
                    onFetchSuccess(it)
                    loadingAndTryNow?.loadDone()
                }
            }) {
                loadingAndTryNow?.loadFail()
            }
        }
    }

    /**
     * Pages exist only after a successful fetch, so the current fragment gets addNoty only when
     * the list is not empty.
     */
    override fun show() {
        fillData()
        if (listFragment.isNotEmpty()) {
            (listFragment[viewPageThemes!!.currentItem] as PageThemesFragment).addNoty()
        }
        super.show()

    }
}
