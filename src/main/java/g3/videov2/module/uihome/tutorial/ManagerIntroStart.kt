/*
 * Runs the app's start screen as one overlay that shows a timed splash loader, a rate prompt or a
 * six-page tutorial, chosen by how many Boolean entries the tutorial cache holds. The constructor
 * inflates the layout, wires the click handlers, builds the fragments and pager, and then
 * `checkViewTutorial` picks the mode from the cache count. Countdown timers drive both progress
 * bars, and the splash timer reports each tick to the host activity's `mOnHomeListener`. The host
 * can call `showIntro` to switch to the tutorial pages, and `hideSlide` ends the screen and adds
 * one cache entry, so the next launch picks a later mode. `context` is cast to `UiHomeActivity`
 * throughout, so the view only works inside that activity.
 */
package g3.videov2.module.uihome.tutorial

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.github.florent37.viewanimator.ViewAnimator

import g3.moduleadsmanager.AdsManager
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.template.cache.HawkUtils
import g3.videov2.module.uihome.tutorial.fragment.IntroFilterFragment
import g3.videov2.module.uihome.tutorial.fragment.IntroMusicFragment
import g3.videov2.module.uihome.tutorial.fragment.IntroTemplateFragment
import g3.videov2.module.uihome.tutorial.fragment.IntroTimeLineFragment
import g3.videov2.module.uihome.tutorial.fragment.IntroToolFragment
import g3.videov2.module.uihome.tutorial.fragment.IntroWelcomeFragment
import g3.videov2.module.uihome.view.ProgressBar as SplashProgressBar

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

/**
 * `context` must be a `UiHomeActivity`, which is also a `FragmentActivity` and an `Activity`;
 * otherwise the casts in the adapter, the timers and the click handlers throw.
 */
class ManagerIntroStart @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int=0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * When true, finishing the tutorial or pressing later hides the overlay directly instead of
     * asking the host to check the interstitial ad.
     */
    var isOpenAds:Boolean=false
    /**
     * `showIntro` sets this, and the next button refreshes it from `AdsManager`; when true,
     * `countTime` skips its timer and enables the next button at once.
     */
    var isInter:Boolean =false;
    var llAdsRate:LinearLayout?=null
    private var introListener: IntroListener? = null
    private val listFragment = ArrayList<Fragment>()
    private val folderCacheTutorial = "folderCacheTutorial"
    interface IntroListener{
        fun onNext()
    }
    /**
     * The number of cached entries picks the mode: zero means first launch, one means the rate
     * prompt, and two or more means a plain splash.
     */
    private var hawkUtils= HawkUtils<Boolean>(folderCacheTutorial)
    /**
     * Serves both as the first-launch splash length and as a marker value that `showSplash`
     * compares against.
     */
    var maxTimeIsEmpty:Long=3000
    var maxTimeCheckOpenApp:Long=10000
    var pagerAdapter: FrameViewPagerAdapter? = null
    /**
     * Counts finished page timers; once it equals the number of pages, the tutorial bar is forced
     * to 100.
     */
    private var indexFrame: Int=0
    var progressOpenAds=0
    var countTimeOpenAds: CountDownTimer? = null
    var squareProgressBar1: ProgressBar? = null
    var mpOpenAppLayoutViewPage: ViewPager2? = null
    var mpOpenAppImgSelectOne: ImageView? =null

    private var isClickStart=false;
    /**
     * Accumulates across pages and is never reset, so the bar keeps rising page after page.
     */
    private var progressTutorial =0
    private  var totalMax=0;

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_manager_tutorial, this, true)
        squareProgressBar1=findViewById<ProgressBar>(R.id.squareProgressBar1)
        mpOpenAppLayoutViewPage=findViewById<ViewPager2>(R.id.viewPagerIntro)
        mpOpenAppImgSelectOne=findViewById(R.id.squareProgressBar)

        listener()
        initFragment()
        initViewPager()
        checkViewTutorial()
        // This is set after `initViewPager`, so any `countTime` run before this point sees 0.
        totalMax=500

    }
    fun isShowView():Boolean{
        return  (findViewById<RelativeLayout>(R.id.rootViewTutorial).visibility== View.VISIBLE)
    }





    private fun checkViewTutorial(){
        // On first launch every panel is hidden and the loader runs for `maxTimeIsEmpty` with
        // `isFirstTime` set; `showSplash` then makes the loading panel visible again.
        if(hawkUtils.listAllDataCache.isEmpty()){
            findViewById<RelativeLayout>(R.id.llViewIntro).visibility=View.GONE
            findViewById<LinearLayout>(R.id.llViewSlide).visibility=View.GONE
            findViewById<LinearLayout>(R.id.llViewLoading).visibility=View.GONE
            findViewById<LinearLayout>(R.id.llViewRateSplash)!!.visibility=View.GONE
            showSplash(maxTimeIsEmpty,true)
        }else if(hawkUtils.listAllDataCache.size==1){
            findViewById<LinearLayout>(R.id.llViewSlide).visibility=View.GONE
            findViewById<LinearLayout>(R.id.llViewLoading).visibility=View.GONE
            findViewById<LinearLayout>(R.id.llViewRateSplash)!!.visibility=View.VISIBLE
            showSplash(maxTimeCheckOpenApp,true,true)
        }
        else{

            showSplash()
        }
    }
    fun setIntroListener( callBack: IntroListener) {
        this.introListener= callBack
    }
    inner class FrameViewPagerAdapter(fragmentManager: FragmentManager, var fragments: List<Fragment>) :
        FragmentStateAdapter(fragmentManager, (context as UiHomeActivity).lifecycle) {

        override fun getItemCount(): Int {
            return fragments.size
        }
        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }

        fun getItem(position: Int): Fragment {
            return fragments[position]
        }
        /**
         * `FragmentStateAdapter` needs stable IDs; here each fragment's hash serves as its ID, and
         * `containsItem` matches on the same hash so restored fragments are found.
         */
        override fun getItemId(position: Int): Long {
            //give an unique ID to the item, the fragment hashcode is a good way to do it
            return fragments[position].hashCode().toLong()
        }
        override fun containsItem(itemId: Long): Boolean {
            //return true if the item is exist at the adapter
            return fragments.find { fragment -> fragment.hashCode().toLong() == itemId } != null
        }

    }

    private fun loadAdsSplash(){
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)

        // `llAdsRate` is null unless a caller assigns it before this runs.
        InstanceConnectLibWithAds.loadAdsNative(llAdsRate,
            InstanceConnectLibWithAds.native180
        )
    }



    private fun showViewIntro(){
        Log.d("LOC_VP_ADSS","showViewIntro");
        findViewById<LinearLayout>(R.id.llViewLoading).visibility=View.GONE
        findViewById<RelativeLayout>(R.id.llViewIntro).visibility=View.VISIBLE
        findViewById<LinearLayout>(R.id.llViewSlide).visibility=View.VISIBLE
        // When the cache holds one entry, the tutorial panels are hidden again and the rate panel
        // is shown instead.
        if(hawkUtils.listAllDataCache.size==1){
            findViewById<LinearLayout>(R.id.llViewLoading).visibility=View.GONE
            findViewById<LinearLayout>(R.id.llViewSlide).visibility=View.GONE
            findViewById<RelativeLayout>(R.id.llViewIntro).visibility=View.GONE
            findViewById<LinearLayout>(R.id.llViewRateSplash)!!.visibility=View.VISIBLE
        }
    }
    fun showIntro(isInter :Boolean, isOpenAds :Boolean){
        this.isInter =isInter
        this.isOpenAds = isOpenAds
        showViewIntro()
    }
    fun showSplash(time :Long=maxTimeCheckOpenApp, isFirstTime:Boolean=false, isShowRate:Boolean=false){
        // An empty cache with any time other than `maxTimeIsEmpty`, or one entry without the rate
        // flag, closes the overlay at once instead of loading.
        if((hawkUtils.listAllDataCache.isEmpty()) && (time != maxTimeIsEmpty)){
            hideSlide()
        }
        else if(hawkUtils.listAllDataCache.size == 1 && !isShowRate){
            hideSlide()
        }
        else {
            findViewById<LinearLayout>(R.id.llViewSlide).visibility=View.GONE
            findViewById<LinearLayout>(R.id.llViewLoading).visibility=View.VISIBLE
            startAnimation()
            // Cancelling the old timer first ensures only one loader timer reports to the host at
            // a time.
            if(countTimeOpenAds!=null){
                countTimeOpenAds!!.cancel()
            }
            reloadTimeOpenAds(time,isFirstTime)
        }

    }
    private  fun loadAds(){
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.llViewAdsIntro),
            InstanceConnectLibWithAds.native180
        )
    }

    private fun checkAdsTutorial(){
        (context as UiHomeActivity).mOnHomeListener?.onCheckInterstitialAds()
    }
    private fun reloadTimeOpenAds(maxTime:Long, isFirstTime:Boolean){
        progressOpenAds=0
        // Gives the progress added per 100 ms tick. For 3000 ms it is 100/30 = 3, which reaches
        // about 90 over about 30 ticks; for 10000 ms it is 100/100 = 1, which reaches about 100.
        // `onFinish` then sets the bar to 100.
        val prg= 100L/(maxTime/100L)
        countTimeOpenAds = object : CountDownTimer(maxTime, 100) {
            override fun onTick(l: Long) {
                progressOpenAds+=prg.toInt()
                findViewById<SplashProgressBar>(R.id.loadingSplash).setPercentage(progressOpenAds.toFloat())
                (context as UiHomeActivity).mOnHomeListener?.checkLoadOpenAdsAndInter(isFinish = false,isFirstTime)
            }
            override fun onFinish() {
                findViewById<SplashProgressBar>(R.id.loadingSplash).setPercentage(100f)
                (context as UiHomeActivity).mOnHomeListener?.checkLoadOpenAdsAndInter(true,isFirstTime)

            }
        }
        countTimeOpenAds!!.start()
    }
    fun hideSlide() {
        // The fade starts after 300 ms, runs for 400 ms and only happens if the root is still
        // visible; the root is set to GONE when the animation stops.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                if(findViewById<RelativeLayout>(R.id.rootViewTutorial).visibility== View.VISIBLE) {
                    ViewAnimator.animate(findViewById<RelativeLayout>(R.id.rootViewTutorial))
                        .alpha(1f, 0f)
                        .duration(400)
                        .start()
                        .onStop {
                           findViewById<RelativeLayout>(R.id.rootViewTutorial).visibility=View.GONE
                        }
                }
            }, 300)
        if(countTimeOpenAds!=null){
            countTimeOpenAds!!.cancel()
        }
       // Adding an entry here moves the next launch on to the next mode in `checkViewTutorial`.
       hawkUtils.addCacheItem(true)
        (context as UiHomeActivity).runOnUiThread {
            (context as UiHomeActivity).requestMultiplePermissionWithListener()
        }

    }
    private fun startAnimation() {
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the loader timer so its callbacks stop touching views and the host after the view
        // is detached.
        countTimeOpenAds?.cancel()
    }

    private fun initFragment(){
        listFragment.add(IntroWelcomeFragment())
        listFragment.add(IntroTemplateFragment())
        listFragment.add(IntroFilterFragment())
        listFragment.add(IntroMusicFragment())
        listFragment.add(IntroTimeLineFragment())
        listFragment.add(IntroToolFragment())
    }
    private fun initViewPager(){
        val fragmentManager = (context as FragmentActivity).supportFragmentManager
        pagerAdapter = FrameViewPagerAdapter(fragmentManager, listFragment)
        // Swiping is turned off, so pages advance only through the next button.
        mpOpenAppLayoutViewPage!!.isUserInputEnabled = false
        mpOpenAppLayoutViewPage!!.adapter = pagerAdapter
        mpOpenAppLayoutViewPage!!.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Each new page locks the next button again and starts that page's progress run.
                isClickStart=false
                changeTitlePage(position)
                countTime()
                // The ad container is shown from the third page on.
                if(position >=2){
                    findViewById<LinearLayout>(R.id.llViewAdsIntro).visibility=View.VISIBLE
                }
                else{
                    findViewById<LinearLayout>(R.id.llViewAdsIntro).visibility=View.GONE
                }
            }
        })
    }
    private fun countTime(){
        var prg=1
        var mPeriod:Long=1000
        // With `totalMax` at 500 and six pages this gives 3000, so the ads path below ticks every
        // 3000/100 = 30 ms.
        val totalser=totalMax*listFragment.size
        totalMax=500
        Log.d("LOC_VP_TIME","isInter="+isInter);
        Log.d("LOC_VP_TIME","isOpenAds="+isOpenAds);

        // When an interstitial is ready, the bar jumps to 100/6 = 16 times the page index plus 1
        // (for example, 33 on page 2), and the button is enabled without waiting.
        if(isInter){
            prg=100/listFragment.size
            progressTutorial =prg*(mpOpenAppLayoutViewPage!!.currentItem)+1
            squareProgressBar1!!.progress = progressTutorial
            mpOpenAppImgSelectOne!!.setImageResource(R.drawable.ic_next_tutorial_select)
            isClickStart=true
            return
        }else if(!isInter && !isOpenAds){
            // With no ads, the timer runs 1000 ms with 1000*6/100 = 60 ms ticks, which is about 16
            // ticks of 1, so each page adds roughly 100/6.
            totalMax=1000
            mPeriod=(1000* listFragment.size/100).toFloat().toLong()
        }else{
            // With open ads, the timer runs 500 ms at 30 ms ticks, which also adds about 16 per
            // page.
            mPeriod=totalser/100L
        }

        object : CountDownTimer(totalMax.toLong(), mPeriod.toLong()) {
            override fun onTick(millisUntilFinished: Long) {
                progressTutorial +=prg
                squareProgressBar1!!.progress = progressTutorial
            }

                override fun onFinish() {
                    indexFrame+=1
                    // The next button is enabled only after the page's run ends.
                    isClickStart=true
                    mpOpenAppImgSelectOne!!.setImageResource(R.drawable.ic_next_tutorial_select)
                    if (indexFrame == listFragment.size) {
                        progressTutorial =100
                        squareProgressBar1!!.progress = progressTutorial
                    }
                }
            }.start()
    }

    private fun changeTitlePage( position: Int) {
        mpOpenAppImgSelectOne!!.setImageResource(R.drawable.ic_next_tutorial)
    }

    private fun listener() {
        // Giving these panels click listeners makes them clickable, so they take taps that would
        // otherwise reach the views below the overlay.
        findViewById<LinearLayout>(R.id.llViewSlide).setOnClickListener {
            print(false)
        }
        findViewById<LinearLayout>(R.id.llViewLoading).setOnClickListener {
            print(false)
        }
        findViewById<LinearLayout>(R.id.llViewRateSplash)?.setOnClickListener {
            print(false)
        }

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById<TextView>(R.id.btnLater), object : OnCustomClickListener {
                override fun OnCustomClick(view: View?, motionEvent: MotionEvent?) {
                    // Tapping later closes the overlay directly when open ads are active;
                    // otherwise it hands control to the host's interstitial check.
                    if(isOpenAds){
                        hideSlide()
                    }
                    else{
                        checkAdsTutorial()
                    }
                }
            }
        )
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById<TextView>(R.id.btnRateNow), object : OnCustomClickListener {
                override fun OnCustomClick(view: View?, motionEvent: MotionEvent?) {
                   (context as UiHomeActivity).mOnHomeListener?.onClickBtnRateUs()
                }
            }
        )

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            mpOpenAppImgSelectOne!!, object : OnCustomClickListener {
                override fun OnCustomClick(view: View?, motionEvent: MotionEvent?) {
                    // Taps are ignored until `countTime` has enabled the button for the current
                    // page.
                    if(isClickStart) {
                        isInter= AdsManager.getInstance().isInterstitialLoaded
                        var position: Int = mpOpenAppLayoutViewPage!!.currentItem + 1

                        // The pager moves forward only while a next page exists; on the last page
                        // (index 5) `position` becomes 6 and the finish branch below runs instead.
                        if (position <= listFragment.size - 1) {
                            mpOpenAppLayoutViewPage!!.setCurrentItem(
                                mpOpenAppLayoutViewPage!!.currentItem + 1, true
                            )


                        }
                        if(mpOpenAppLayoutViewPage!!.currentItem>=2){
                            findViewById<LinearLayout>(R.id.llViewAdsIntro).visibility=View.VISIBLE
                            // Finishing the tutorial mirrors the later button: it hides the
                            // overlay with open ads, or asks the host to check the interstitial.
                            if(position > listFragment.size - 1){
                                if (isOpenAds) {
                                    isClickStart = false
                                    hideSlide()
                                } else {
                                    checkAdsTutorial()
                                }
                            }
                        }
                    }

                }
            }
        )

    }
}
