/*
 * Shows a home-screen template browser: the constructor inflates the layout, binds the child views
 * and calls onCreate, which checks connectivity and then pulls template data. When the data
 * arrives, the pull callback runs initAll (only if category 0 is named "All"), saveIndexCate,
 * sortCateCountryBringToTop and initAdapterTitle in that order, so the title strip and the
 * ViewPager2 of TemplateFragment pages see the final category order. Tapping an item, reported
 * through templateListener, reaches onMessageEvent, which fills the host activity's rcViewPlay
 * with a StoriesPagerVideoAdapter and registers a page callback that pauses the previous video and
 * plays the selected one. The view must be created with a UiHomeActivity context, because it casts
 * context to Activity, FragmentActivity and UiHomeActivity throughout.
 */
package g3.videov2.module.uihome.template.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.airbnb.lottie.LottieAnimationView
import com.orhanobut.hawk.Hawk

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.libcheckinternet.network.AppExecutors
import g3.videov2.module.libcheckinternet.network.NetworkConnectivity
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.template.adapter.StoriesPagerVideoAdapter
import g3.videov2.module.uihome.template.adapter.TitleTemplateVideoAdapter
import g3.videov2.module.uihome.template.firebase.data.FirebaseTemplateData
import g3.videov2.module.uihome.template.firebase.entities.Database
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.template.firebase.entities.TemplateData
import g3.videov2.module.uihome.template.view.SearchTemplate.SearchData
import g3.videov2.module.uihome.template.view.fragment.StoryVideoViewFragment
import g3.videov2.module.uihome.template.view.fragment.TemplateFragment

import lib.mylibutils.MyLog
import lib.mylibutils.UtilLibKotlin

class TemplateView : FrameLayout {
    /**
     * One TemplateFragment per category. FrameViewPagerAdapter is given this same list, and
     * initAdapterTitle uses its emptiness to decide between building the pages and refreshing the
     * current one.
     */
    private val listFragment = ArrayList<Fragment>()
    /**
     * Category titles, cleared and refilled in place so the title adapter keeps the same list.
     * Their count is also FrameViewPagerAdapter's item count.
     */
    private var listTitleOfAllCate = ArrayList<String>()

    var firebaseTemplateData: FirebaseTemplateData? = null
    var pagerAdapter: FrameViewPagerAdapter? = null
    var templateData: TemplateData? = null
    internal var storiesPagerAdapter: StoriesPagerVideoAdapter? = null
    private var titleTemplateVideoAdapter: TitleTemplateVideoAdapter? = null

    /**
     * Placeholder until each constructor overwrites it from UtilLibKotlin.getCountryCode. It is
     * compared with Database.countryCode in sortCateCountryBringToTop.
     */
    private var countryCodeDevice = "VN"

    /**
     * Holds the value the stories adapter last passed to onCheckAds. It is added to a tapped
     * position to get the player page, e.g. tap 3 with countAds 1 opens page 4.
     */
    private var countAds = 0
    private var isClickAds = false
    /**
     * Last title position passed to autoScrollPositionTitle, which uses it to tell the swipe
     * direction.
     */
    private var positionState = 0

    var viewpageTemplate : ViewPager2? = null
    var aniLoading: LottieAnimationView? = null
    var llViewInternet: LinearLayout? = null
    var rlViewTemplate: RelativeLayout? = null
    var txtTryAgain: TextView? = null
    var imgBackTemplateHome: ImageView? = null
    var rlSearchTmp: RelativeLayout? = null

    var rcViewTitleTemplate:RecyclerView? = null
    var searchTemplate:SearchTemplate? = null

    var networkConnectivity : NetworkConnectivity? = null

    var templateListener: TemplateListener? = null

    val listDataCache = ArrayList<String>()

    /**
     * All three constructors run the same steps. The casts to Activity here and to UiHomeActivity
     * in onCreate throw a ClassCastException for any other context.
     */
    constructor(context: Context) : super(context) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.layout_template_view, this, true)



        countryCodeDevice = UtilLibKotlin.getCountryCode(context as Activity)
        viewpageTemplate = findViewById(R.id.viewpageTemplate)
        aniLoading = findViewById(R.id.aniLoading)
        llViewInternet = findViewById(R.id.llViewInternet)
        rlViewTemplate = findViewById(R.id.rlViewTemplate)
        txtTryAgain = findViewById(R.id.txtTryAgain)
        imgBackTemplateHome = findViewById(R.id.imgBackTemplateHome)
        rlSearchTmp = findViewById(R.id.rlSearchTmp)

        searchTemplate = findViewById(R.id.searchTemplate)
        rcViewTitleTemplate = findViewById(R.id.rcViewTitleTemplate)


        // Must come after the findViewById calls, because onCreate dereferences txtTryAgain and
        // imgBackTemplateHome with !!.
        onCreate()

        MyLog.d("TemplateView", "init countryCodeDevice = $countryCodeDevice")
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.layout_template_view, this, true)



        countryCodeDevice = UtilLibKotlin.getCountryCode(context as Activity)
        viewpageTemplate = findViewById(R.id.viewpageTemplate)
        aniLoading = findViewById(R.id.aniLoading)
        llViewInternet = findViewById(R.id.llViewInternet)
        rlViewTemplate = findViewById(R.id.rlViewTemplate)
        txtTryAgain = findViewById(R.id.txtTryAgain)
        imgBackTemplateHome = findViewById(R.id.imgBackTemplateHome)
        rlSearchTmp = findViewById(R.id.rlSearchTmp)

        searchTemplate = findViewById(R.id.searchTemplate)
        rcViewTitleTemplate = findViewById(R.id.rcViewTitleTemplate)



        onCreate()

        MyLog.d("TemplateView", "init countryCodeDevice = $countryCodeDevice")
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.layout_template_view, this, true)


        countryCodeDevice = UtilLibKotlin.getCountryCode(context as Activity)
        viewpageTemplate = findViewById(R.id.viewpageTemplate)
        aniLoading = findViewById(R.id.aniLoading)
        llViewInternet = findViewById(R.id.llViewInternet)
        rlViewTemplate = findViewById(R.id.rlViewTemplate)
        txtTryAgain = findViewById(R.id.txtTryAgain)
        imgBackTemplateHome = findViewById(R.id.imgBackTemplateHome)
        rlSearchTmp = findViewById(R.id.rlSearchTmp)

        searchTemplate = findViewById(R.id.searchTemplate)
        rcViewTitleTemplate = findViewById(R.id.rcViewTitleTemplate)

        onCreate()

        MyLog.d("TemplateView", "init countryCodeDevice = $countryCodeDevice")

    }


    private fun checkShowAds(position: Int, mc: UiHomeActivity) {

        if (storiesPagerAdapter?.getItem(position)?.dataVideo?.type == StoriesPagerVideoAdapter.TypeStory.TYPE_ADS) {
            if (mc.llViewAdsShowTmp?.visibility == View.VISIBLE) {
                mc.llViewAdsShowTmp?.visibility = View.GONE
            }
        } else {
            if (mc.llViewAdsShowTmp?.visibility == View.GONE) {
                mc.llViewAdsShowTmp?.visibility = View.VISIBLE
            }
        }
    }


    private var listItem: MutableList<ListDatum> = ArrayList()

    // Fills the first category with the items of all other categories, sorted by view
    internal fun initAll() {

        // Each data pull builds a new merged list, so the previous data's list is left untouched
        // and "All" shows the newly pulled items.
        listItem = ArrayList()
        // Starts at 1 so the "All" slot is not merged into itself. With a single category the
        // range 1..0 is empty, and "All" gets an empty list.
        for (i in 1..templateData!!.database!!.size - 1) {
            for (j in 0..templateData!!.database!![i].listData!!.size - 1) {
                val item = templateData!!.database!![i].listData!![j]

                // Null entries are logged with their category and item indexes and left out of the
                // merge.
                if (item == null) {
                    Log.e("DATAERROR", "i = $i")
                    Log.e("DATAERROR", "j = $j")
                } else {
                    // The merged copy records its source category and its position inside it.
                    // nameFolder is copied only when the source category has one.
                    item.indexCate = i
                    item.indexAmazon = j
                    templateData?.database?.get(i)?.nameFolder?.let { it ->
                        item.nameFolder = it
                    }
                    listItem.add(item)
                }
            }
        }

        // sortBy is ascending, so items with the fewest views come first. The size check only
        // skips lists of 0 or 1 items.
        if (listItem.size > 1) {
            listItem.sortBy { it.view }
        }

        templateData?.database?.get(0)?.listData =listItem
    }


    /**
     * Refills the titles and creates the title adapter only once; tapping a title scrolls the
     * pager smoothly to that page. On later data pulls only the currently shown TemplateFragment
     * receives the new data, and the other pages keep what they were built with.
     */
    internal fun initAdapterTitle() {

        listTitleOfAllCate.clear()
        listTitleOfAllCate.addAll(firebaseTemplateData!!.getListTitleOfAllCateByLanguageOnDevice())

        if (titleTemplateVideoAdapter == null) {
            titleTemplateVideoAdapter = TitleTemplateVideoAdapter(listTitleOfAllCate) {
                viewpageTemplate?.setCurrentItem(it, true)
            }
            rcViewTitleTemplate?.adapter = titleTemplateVideoAdapter
            rcViewTitleTemplate?.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }

        titleTemplateVideoAdapter?.notifyDataSetChanged()


        // This relies on every page being a TemplateFragment; the cast throws otherwise.
        if (listFragment.isEmpty()) {
            initFragment()
        } else {

            (pagerAdapter?.getItem(viewpageTemplate!!.currentItem) as TemplateFragment)
                .updateData(
                    templateData!!,
                    templateData!!.database!![viewpageTemplate!!.currentItem]
                )
        }

    }

    /**
     * Builds page i from database[i] for each title, so database needs at least as many entries as
     * there are titles.
     */
    private fun initFragment() {
        listFragment.clear()

        for (i in 0..listTitleOfAllCate.size - 1) {
            if (templateData != null && templateData!!.database != null) {
                val homeFragment = TemplateFragment.newInstance(
                    templateData!!.database!![i],
                    templateData!!
                )
                listFragment.add(homeFragment)
            }
        }
        // The adapter keeps a reference to listFragment itself, not a copy.
        pagerAdapter =
            FrameViewPagerAdapter((context as FragmentActivity).supportFragmentManager, listFragment)

        viewpageTemplate?.adapter = pagerAdapter


        // This callback is registered once, because initFragment only runs while listFragment is
        // empty. On each selection it highlights the title, scrolls the strip and sets up the
        // frame adapter of the selected page.
        viewpageTemplate?.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                titleTemplateVideoAdapter?.setIndexSelected1(position)
                autoScrollPositionTitle(
                    position,
                    listTitleOfAllCate.size,
                    rcViewTitleTemplate!!
                )
                (pagerAdapter?.getItem(position) as TemplateFragment).initAdapterFrame()

                MyLog.d("LOC_VP_98", "onPageSelected")


            }
        })


        // After this, any call to templateListener.onClickItem opens the player through
        // onMessageEvent.
        setOnListener(onClickItem = { position, isAll, listData, listDataItem ->
            onMessageEvent(position, isAll, listData, listDataItem)
        })


    }

    private fun listener() {
        // setOnClickListener replaces any earlier listener, so the repeated calls from onCreate do
        // not stack.
        rlSearchTmp?.setOnClickListener {
            searchTemplate?.show(true)
        }
    }

    /**
     * -1 means no player page has been played yet. The range check in loadDataCurrent then skips
     * the pause.
     */
    private var pagePosition = -1
    /**
     * Pauses the page recorded last time and plays the newly selected one, e.g. a swipe from 2 to
     * 3 pauses 2 and plays 3. A pause is attempted only while the old index lies within the
     * adapter size, and its exceptions are ignored.
     */
    private fun loadDataCurrent(position: Int) {

        if (storiesPagerAdapter != null) {
            if (pagePosition in 0..<(storiesPagerAdapter?.size ?: 0)) {
                try {
                    storiesPagerAdapter?.getItem(pagePosition)?.pauseVideo()
                } catch (f: Exception) {
                }
            }
        }

        pagePosition = position

        storiesPagerAdapter?.getItem(position)?.playVideo()


    }


    /**
     * On success it shows the loading animation, pulls data and hides the loading animation once
     * the callback finishes. On failure it shows the no-internet panel. Each run creates a new
     * NetworkConnectivity, and each successful run creates a new FirebaseTemplateData.
     */
    private fun onCreate() {

        networkConnectivity = NetworkConnectivity(AppExecutors(), context)
        networkConnectivity!!.checkInternetConnection { isNetworkAvailable ->
            if (isNetworkAvailable) {
                val activity = context as UiHomeActivity
                activity.runOnUiThread(Runnable {
                    aniLoading?.setVisibility(View.VISIBLE)
                    llViewInternet?.setVisibility(View.GONE)
                    rlViewTemplate?.setVisibility(View.VISIBLE)

                    listener()


                    firebaseTemplateData = FirebaseTemplateData()
                    firebaseTemplateData?.pullData(activity) { tmp ->
                        templateData = tmp

                        MyLog.d("LOC_VP_DATA", "tmp=$tmp")

                        // When category 0 is "All", its list is emptied first and then rebuilt by
                        // initAll from the other categories.
                        val sizeItem = templateData?.database?.get(0)
                        if (sizeItem?.nameFolder == "All") {
                            sizeItem.listData = ArrayList()
                            initAll()
                        }

                        // Indexes are saved before the device's country category is moved, so
                        // indexCate keeps the pulled order, just as initAll's item indexes do.
                        saveIndexCate()

                        sortCateCountryBringToTop()

                        initAdapterTitle()

                        // If the player is already open, the page now shown in rcViewPlay is
                        // refreshed with the new data.
                        if (storiesPagerAdapter != null) {

                            val item: StoryVideoViewFragment? = storiesPagerAdapter?.getItem(
                                activity.rcViewPlay!!.currentItem
                            )

                            if (item != null) {
                                if (templateData != null) {
                                    item.updateUi(true, templateData!!, activity)
                                }
                            }
                        }


                        aniLoading?.setVisibility(View.GONE)



                    }


                })
            } else {

                llViewInternet?.setVisibility(View.VISIBLE)
                rlViewTemplate?.setVisibility(View.GONE)

                MyLog.d("LOC_VP_DATA", "Not connect internet")

            }
        }


        // Try again re-runs the whole connectivity check and data pull.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(txtTryAgain!!,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    onCreate()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(imgBackTemplateHome!!,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    (context as UiHomeActivity).onBackPressed()
                }
            })


    }

    /**
     * Writes each category's current position into its indexCate.
     */
    internal fun saveIndexCate() {

        for (i in 0..templateData!!.database!!.size - 1) {
            templateData?.database!![i].indexCate = i
        }
    }

    /**
     * Wraps the lambda in a TemplateListener and stores it in templateListener.
     */
    private fun setOnListener(onClickItem: (position: Int, isAll: Boolean, listData: ArrayList<SearchData>, listDataItem: ArrayList<ListDatum>) -> Unit) {
        templateListener = object : TemplateListener {
            override fun onClickItem(position: Int,isAll: Boolean, listData:ArrayList<SearchData>,listDataItem: ArrayList<ListDatum>) {
                onClickItem.invoke(position, isAll, listData,listDataItem)
            }
        }
    }

    interface TemplateListener {
        /**
         * The list parameters default to new empty lists when callers leave them out.
         */
        fun onClickItem(position: Int,isAll: Boolean,listData:ArrayList<SearchData> = ArrayList(),listDataItem: ArrayList<ListDatum> = ArrayList())
    }

    // Moves the category of the device's country to the front, right after "All" if present
    internal fun sortCateCountryBringToTop() {

        // The break is needed because the list is changed inside the index loop. Example: [All,
        // US, VN, JP] with device code VN becomes [All, VN, US, JP]. If no category matches, the
        // order stays as it was. The cast to MutableList throws if database is not mutable.
        var item: Database? = null
        for (i in 0..templateData!!.database!!.size - 1) {
            if (countryCodeDevice == templateData!!.database!![i].countryCode) {
                item = templateData!!.database!![i]
                (templateData?.database as MutableList<Database>).removeAt(i)
                break
            }
        }

        // Checked after the removal, so it sees the new first entry.
        val all = templateData!!.database!![0].nameFolder == "All"
        val positionIndex = if (all) 1 else 0

        if (item != null) (templateData?.database as MutableList<Database>).addAll(positionIndex, listOf(item))

    }


    /**
     * A selection above the previous one counts as moving right, and the strip scrolls two titles
     * ahead so the next ones show. Anything else, including the same position, counts as moving
     * left and scrolls one title behind. Example with 10 titles: 3 to 4 scrolls to 6, a move to 9
     * scrolls to 9, 5 to 4 scrolls to 3, and 1 scrolls to 0.
     */
    fun autoScrollPositionTitle(
        positionSelected: Int,
        listSize: Int,
        view: RecyclerView
    ) {
        var isScrollRight = true
        if (positionSelected > positionState) {
            isScrollRight = true
        } else {
            isScrollRight = false
        }
        if (isScrollRight) {
            if (positionSelected < listSize - 2) {
                view.scrollToPosition(positionSelected + 2)
            } else {
                view.scrollToPosition(positionSelected)
            }
        } else {
            if (positionSelected > 1) {
                view.scrollToPosition(positionSelected - 1)
            } else {
                view.scrollToPosition(0)
            }
        }

        positionState = positionSelected
    }


    /**
     * Hooks for the host. The first runs after each player setup in onMessageEvent, the second on
     * every player page selection.
     */
    var onShowPreviewTemplate:()->Unit = {}
    var onDragPreviewTemplate:()->Unit = {}
    /**
     * Kept so that the next onMessageEvent can unregister it.
     */
    private var playPageCallback: ViewPager2.OnPageChangeCallback? = null

    /**
     * Builds a new stories adapter for the category on the current template page, starting at the
     * tapped position with the given search or "All" data. It then puts the adapter in rcViewPlay,
     * moves to position + countAds and starts that video.
     */
    fun onMessageEvent(position: Int,isAll : Boolean,listData:ArrayList<SearchData>,listDataItem:ArrayList<ListDatum> ) {
        val mc = context as UiHomeActivity
        mc.rlViewShowVideo?.visibility = View.VISIBLE

        mc.checkTutorial()

        MyLog.d("LOC_VP_SIZE", "listDataItem=${listDataItem.size}")


        storiesPagerAdapter = StoriesPagerVideoAdapter(
            context,
            (context as FragmentActivity).supportFragmentManager,
            mc.lifecycle,
            templateData!!.database!![viewpageTemplate!!.currentItem],
            templateData!!,
            isAll = isAll,
            dataSearch = listData,
            initPosition = position,
            listDataItem = listDataItem,
            onCheckAds = { isClickAds, countAds ->
                this@TemplateView.isClickAds = isClickAds
                this@TemplateView.countAds = countAds
            }
        )


        mc.rcViewPlay?.offscreenPageLimit = ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT
        mc.rcViewPlay?.adapter = storiesPagerAdapter

        // The first call uses ViewPager2's default smooth scroll, and the second repeats the same
        // index without animation.
        mc.rcViewPlay?.setCurrentItem(position + countAds)
        mc.rcViewPlay?.setCurrentItem(position + countAds, false)

        // The page callback is only registered after this jump, so the first page is started here
        // directly, with failures caught.
        if(storiesPagerAdapter?.fragments?.isNotEmpty() == true){

            try {
                storiesPagerAdapter?.getItem(position + countAds)?.playVideo()
            }catch (e:Exception){
                print(false)
            }

        }


        // A new page callback is added on each tap, and the one from the previous tap is removed.
        playPageCallback?.let { mc.rcViewPlay?.unregisterOnPageChangeCallback(it) }
        val callback = object : ViewPager2.OnPageChangeCallback() {

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)

                MyLog.d("LOC_VP_SCROLL", "state=$state")
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                loadDataCurrent(position)
                onDragPreviewTemplate()
            }
        }
        playPageCallback = callback
        mc.rcViewPlay?.registerOnPageChangeCallback(callback)


        onShowPreviewTemplate()


    }


    /**
     * Stores true in Hawk under the folder name, one flag per name.
     */
    fun pushDataCache(nameFolder: String) {
        Hawk.put(nameFolder, true)
    }


    /**
     * Returns the pager to the first category (the "All" page when present) and sets up that
     * page's frame adapter. Then it relayouts, notifies the pager adapter and flags the first
     * category's name in Hawk. The nullable cast keeps this from throwing before the pager adapter
     * exists.
     */
    fun selectCateAll() {

        viewpageTemplate?.setCurrentItem(0)
        (pagerAdapter?.getItem(viewpageTemplate!!.currentItem) as TemplateFragment?)?.initAdapterFrame()
        viewpageTemplate?.requestLayout()
        pagerAdapter?.notifyDataSetChanged()

        if (templateData?.database != null && templateData!!.database!!.isNotEmpty())
            pushDataCache(templateData?.database!![0].nameFolder.toString())

    }


    /**
     * Releases the player of the page rcViewPlay is showing. Any exception, including a null
     * rcViewPlay hit by !!, is ignored.
     */
    fun stopVideo() {
        try {
            storiesPagerAdapter?.getItem(
                (context as UiHomeActivity).rcViewPlay!!.currentItem
            )
                ?.releasePlayer()
        } catch (e: Exception) {
        }

    }


    /**
     * Uses each fragment's hashCode as its item id, and containsItem searches the same list, so
     * FragmentStateAdapter can tell which fragments are still present. The item count comes from
     * listTitleOfAllCate, so it must not exceed the size of fragments.
     */
    inner class FrameViewPagerAdapter(fragmentManager: FragmentManager, fragments: List<Fragment>) :
        FragmentStateAdapter(fragmentManager, (context as UiHomeActivity).lifecycle) {
        var fragments = fragments
        override fun containsItem(itemId: Long): Boolean {
            return fragments.find { it.hashCode().toLong() == itemId } != null
        }

        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }

        override fun getItemCount(): Int {
            return listTitleOfAllCate.size
        }

        override fun getItemId(position: Int): Long {
            return fragments[position].hashCode().toLong()
        }

        /**
         * Returns the stored instance, the same one createFragment hands to the pager.
         */
        fun getItem(position: Int): Fragment {
            return fragments[position]
        }
    }

}
