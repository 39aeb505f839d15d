/*
 * Shows a panel of frames in which each entry of frameModel.listItemFrame gets a ViewPager2 page,
 * with a horizontal title strip kept in step with the pager. On the first show(true), the panel
 * loads the frame model from the APIFactory cache or fetches it. It then builds the title adapter,
 * one PageLibraryFrameFragment per entry and the pager adapter. Title clicks and page swipes both
 * write the shared LibraryFrameActivity.pageOld, so the panel reopens on the last selected page.
 * The back and apply buttons run onClose or onApply before hiding the panel, and isBackContinue
 * does the same for a host's back handling.
 */
package g3.version2.frames

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import g3.videoeditor.R
import g3.videoeditor.activity.LibraryFrameActivity
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.FrameModel
import g3.videoeditor.frames.PageLibraryFrameFragment
import g3.videoeditor.frames.TitleLibraryFrameAdapter
import g3.videoeditor.myinterface.OnItemClickSticker
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

/**
 * attrs is non-null, so the view is meant to be inflated from XML. The context is cast to
 * FragmentActivity and to MainEditorActivity, and a different host throws ClassCastException.
 */
class FrameLibraryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), OnCustomClickListener {

    var  apiFactory:APIFactory?=null
    var  frameModel: FrameModel?=null
    /**
     * Set while a getFrame request is in flight, so reopening the panel before the callback
     * arrives does not start a second request.
     */
    private var isFetchingFrame = false
    lateinit var callBackFinish:(
        pathBitmapDif: String,
        itemFrameModel: String,
        sourceAssist: String,
        id:String,
        cmd:Int
    ) -> Unit
    var pagerAdapter: FrameViewPagerAdapter? = null
    /**
     * Holds the last position given to autoScrollPositionTitle and is used to tell forward moves
     * from backward ones.
     */
    private var positionState = 0

    /**
     * Both default to no-ops and run before the panel hides.
     */
    var onApply: () -> Unit = {}
    var onClose: () -> Unit = {}
    var linkSelect:String=""

    lateinit var layoutProgressLoading:LinearLayout
    lateinit var imgApplyFrame:ImageView
    lateinit var imgBackFrame:ImageView
    lateinit var rootViewFrame:LinearLayout
    lateinit var viewPagerFrame:ViewPager2
    lateinit var recyclerViewTitleLibraryFrame:RecyclerView

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.library_frame_activity, this, true)
        layoutProgressLoading=findViewById(R.id.layoutProgressLoading)
        imgBackFrame=findViewById(R.id.imgBackFrame)
        imgApplyFrame=findViewById(R.id.imgApplyFrame)
        rootViewFrame=findViewById(R.id.rootViewFrame)
        // The library stays closed until show(true).
        rootViewFrame.visibility = GONE
        viewPagerFrame=findViewById(R.id.viewPagerFrame)
        recyclerViewTitleLibraryFrame=findViewById(R.id.recyclerViewTitleLibraryFrame)

        listener()
    }


    /**
     * Also marks the panel as built: show(true) loads data only while this is null.
     */
    var titleLibraryFrameAdapter: TitleLibraryFrameAdapter?=null

    /**
     * frameModel and its listItemFrame must be non-null here, or the !! calls throw. The
     * page-change callback is registered before the jump to pageOld, so a selection made by that
     * jump can reach onPageSelected.
     */
    private fun initAdapter() {
        titleLibraryFrameAdapter =
            TitleLibraryFrameAdapter(
                context as FragmentActivity,
                frameModel?.listItemFrame!!
            )
        titleLibraryFrameAdapter?.setOnItemClick(object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                // Smooth-scrolls the pager. onPageSelected then updates the highlight and pageOld
                // a second time.
                viewPagerFrame.setCurrentItem(position, true)
                LibraryFrameActivity.pageOld = position
            }
        })
        recyclerViewTitleLibraryFrame.adapter = titleLibraryFrameAdapter
        recyclerViewTitleLibraryFrame.layoutManager =
            LinearLayoutManager(
                context,
                RecyclerView.HORIZONTAL,
                false
            )

        // initFragment only appends to listFragment, so this must run once. The null check on
        // titleLibraryFrameAdapter in show and isFetchingFrame in onCreate keep it from being
        // repeated.
        initFragment()
        val viewModelFragment = FrameViewPagerAdapter(
            (context as FragmentActivity).supportFragmentManager,
            listFragment
        )
        pagerAdapter = viewModelFragment
        viewPagerFrame.adapter = pagerAdapter


        viewPagerFrame.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                autoScrollPositionTitle(
                    position,
                    frameModel?.listItemFrame!!.size,
                    recyclerViewTitleLibraryFrame
                )

                if (titleLibraryFrameAdapter != null) {
                    titleLibraryFrameAdapter!!.setIndexSelected1(
                        position
                    )
                }
                LibraryFrameActivity.pageOld = position // page (old fragment)

                (pagerAdapter!!.getItem(position) as PageLibraryFrameFragment).notifyData()
            }
        })
        // pageOld is static on LibraryFrameActivity, so it must be a valid index into this model's
        // list.
        viewPagerFrame.setCurrentItem(LibraryFrameActivity.pageOld, true)
        autoScrollPositionTitle(
            LibraryFrameActivity.pageOld,
            frameModel?.listItemFrame!!.size,
            recyclerViewTitleLibraryFrame
        )
    }

    /**
     * FrameViewPagerAdapter keeps this same list and hands out these instances instead of creating
     * new fragments.
     */
    private val listFragment: MutableList<Fragment> = ArrayList()

    private fun initFragment() {
        for (i in frameModel?.listItemFrame!!.indices) {
            val fragment = PageLibraryFrameFragment()
            // Each fragment receives the whole model, its own entry and its index.
            fragment.init(frameModel!!, frameModel?.listItemFrame!!.get(i), i)
            listFragment.add(fragment)
        }
    }


    private fun listener(){
        // Both buttons use the scaling touch helper, run their callback and then hide the panel.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            imgBackFrame,
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    onClose()
                    show(false)
                }
            }
        )
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            imgApplyFrame,
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    onApply()
                    show(false)
                }
            }
        )
    }

    /**
     * On a cache hit, the pages are built at once on the calling thread.
     */
    private fun onCreate() {
        if (isFetchingFrame) return
        apiFactory = APIFactory(context)
        frameModel = apiFactory!!.getFrameFromCache()
        // On a cache miss the pages are built inside the getFrame callback. The loading layout
        // stays visible until that callback runs. A failed fetch hides the loading layout, and the
        // next show tries again.
        if (frameModel == null) {
            isFetchingFrame = true
            apiFactory?.getFrame({
                isFetchingFrame = false
                frameModel = it
                initAdapter()
                showLoading(false)
            }) {
                isFetchingFrame = false
                showLoading(false)
            }
        } else {
            initAdapter()
            showLoading(false)
        }
    }


    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {

        }
    }

    /**
     * Scrolls the strip so that two titles ahead stay visible when moving forward and one title
     * behind when moving back. With listSize 10 and positionState 3, position 4 scrolls to 6.
     * Position 8 moving forward scrolls to 8 itself. A move back to 4 scrolls to 3, and a move
     * back to 1 or 0 scrolls to 0. A position equal to positionState takes the backward branches.
     */
    fun autoScrollPositionTitle(
        position: Int,
        listSize: Int,
        view: RecyclerView
    ) {
        if (position > positionState) {
            if (position < listSize - 2) {
                view.scrollToPosition(
                    position + 2
                )
            } else {
                view.scrollToPosition(
                    position
                )
            }
        } else if (position > 1) {
            view.scrollToPosition(
                position - 1
            )
        } else {
            view.scrollToPosition(
                0
            )
        }
        positionState = position
    }

    /**
     * Returns false when it has handled the back press by closing the open panel. A result of true
     * tells the caller to go on with its own back handling.
     */
    fun isBackContinue():Boolean{
        if (rootViewFrame.visibility==VISIBLE){
            onClose()
            show(false)
            return false
        }
        return true
    }


    /**
     * Opening the panel the first time shows the loading layout and starts loading. Later openings
     * hide the loading layout. Closing also hides the loading layout, so a pending fetch's spinner
     * is gone on reopen.
     */
    fun show(isShow:Boolean){
        if (isShow){
            rootViewFrame.visibility = VISIBLE
            if (titleLibraryFrameAdapter==null){
                showLoading(true)
                onCreate()
            }else{
                showLoading(false)
            }

            if (pagerAdapter != null) {
                // Resets linkSelect and redraws the current page's list each time the panel opens.
                var pageFrameFragment = (pagerAdapter!!.getItem(
                    LibraryFrameActivity.pageOld
                ) as PageLibraryFrameFragment)
                linkSelect=""
                pageFrameFragment.pageFrameAdapter?.notifyDataSetChanged()
            }
        }else{
            showLoading(false)
            rootViewFrame.visibility = GONE
        }
    }


    fun showLoading(isShow:Boolean){
        if (isShow){
              layoutProgressLoading.visibility = VISIBLE
        }else{
            layoutProgressLoading.visibility = GONE
        }
    }

    /**
     * Returns the prebuilt fragments by index instead of creating them. Its lifecycle comes from
     * MainEditorActivity.
     */
    inner class FrameViewPagerAdapter(
        fm: FragmentManager,
        var fragments: List<Fragment>
    ) :
        FragmentStateAdapter(fm, (context as MainEditorActivity).getLifecycle()) {

        fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }

        override fun getItemCount(): Int {
            return fragments.size
        }
        /**
         * Ids are each fragment's hashCode. containsItem below scans for the same value, so the
         * state adapter can match ids to fragments still in the list.
         */
        override fun getItemId(position: Int): Long {
            return fragments[position].hashCode().toLong()
        }

        override fun containsItem(itemId: Long): Boolean {
            for (g in fragments) {
                if (g.hashCode().toLong() == itemId) {
                    return true
                }
            }
            return false
        }
    }


}
