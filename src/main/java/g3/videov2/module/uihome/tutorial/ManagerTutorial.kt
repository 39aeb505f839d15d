/*
 * Runs a full-screen overlay at app start: a loading splash with a timed progress bar, then either
 * a six-page tutorial pager or a rate prompt, and finally fades itself out. A boolean cache, read
 * through hawkUtils, holds one entry per past dismissal. checkViewTutorial uses that count to pick
 * the views and the splash length, and hideSlide adds to it. While the splash runs,
 * reloadTimeOpenAds reports every tick and the finish to the hosting UiHomeActivity's listener so
 * the host can react. In the pager, each page change runs countTime, which fills a progress bar
 * and then enables the next arrow; isInter and isOpenAds decide whether that wait is skipped and
 * whether the last page closes the overlay or asks the host for an interstitial.
 */
package g3.videov2.module.uihome.tutorial

import android.annotation.SuppressLint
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

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

/**
 * Must be inflated inside a UiHomeActivity, because the adapter and several click paths cast
 * context to it and would throw a ClassCastException otherwise.
 */
class ManagerTutorial @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0,
) :
    FrameLayout(context, attrs, defStyleAttr) {
    private var introListener: IntroListener? = null
    /**
     * Gates the next arrow: cleared on every page change and set again only once countTime has
     * finished or skipped its fill.
     */
    private var isClickStart = false
    var isInter = false
    var isOpenAds = false
    /**
     * Filled once by initFragment and shared with the pager adapter, so its size is both the page
     * count and the divisor for per-page progress.
     */
    private val listFragment =
        ArrayList<Fragment>()
    private val folderCacheTutorial = "folderCacheTutorial"
    /**
     * Stores one entry per dismissal; callers only test whether it holds zero entries, exactly
     * one, or more.
     */
    private val hawkUtils = HawkUtils<Boolean>(folderCacheTutorial)

    /**
     * Splash durations in milliseconds: the shorter one is used when the cache is empty, the
     * longer one on later launches.
     */
    var maxTimeIsEmpty = 5000L
    var maxTimeCheckOpenApp = 15000L

    var squareProgressBar1: ProgressBar? = null
    var mpOpenAppLayoutViewPage: ViewPager2? = null
    var mpOpenAppImgSelectOne: ImageView? = null
    var rootViewTutorial: RelativeLayout? = null
    var llViewIntro: RelativeLayout? = null
    var llViewSlide: LinearLayout? = null
    var llViewLoading: LinearLayout? = null
    var llViewRateSplash: LinearLayout? = null
    var llViewAdsIntro: LinearLayout? = null
    var loadingSplash: g3.videov2.module.uihome.view.ProgressBar? = null
    var btnLater: TextView? = null
    var btnRateNow: TextView? = null
    var txtTitleTutorial: TextView? = null
    var countTimeOpenAds: CountDownTimer? = null

    /**
     * Views are looked up before listener, initFragment and initViewPager run, because those calls
     * dereference several of them with !!.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_manager_tutorial, this, true)
        squareProgressBar1 = findViewById(R.id.squareProgressBar1)
        mpOpenAppLayoutViewPage = findViewById(R.id.viewPagerIntro)
        mpOpenAppImgSelectOne = findViewById(R.id.squareProgressBar)
        rootViewTutorial = findViewById(R.id.rootViewTutorial)
        llViewIntro = findViewById(R.id.llViewIntro)
        llViewSlide = findViewById(R.id.llViewSlide)
        llViewLoading = findViewById(R.id.llViewLoading)
        llViewRateSplash = findViewById(R.id.llViewRateSplash)
        llViewAdsIntro = findViewById(R.id.llViewAdsIntro)
        loadingSplash = findViewById(R.id.loadingSplash)
        btnLater = findViewById(R.id.btnLater)
        btnRateNow = findViewById(R.id.btnRateNow)
        txtTitleTutorial = findViewById(R.id.txtTitleTutorial)

        listener()
        initFragment()
        initViewPager()
        checkViewTutorial()
        max = 500
    }

    private fun changeTitlePage(position: Int) {
        mpOpenAppImgSelectOne!!.setImageResource(R.drawable.ic_next_tutorial)
    }

    private fun checkAdsTutorial() {
        (context as UiHomeActivity).mOnHomeListener?.onCheckInterstitialAds()
    }

    /**
     * Chooses the start screen from the cache count. Empty gives a 5000 ms splash with every panel
     * hidden; one entry shows the rate panel and a 15000 ms splash; more entries call showSplash()
     * with its defaults, which also falls through to a 15000 ms splash with isFirstTime false.
     */
    private fun checkViewTutorial() {
        if (hawkUtils.getListAllDataCache().isEmpty()) {
            llViewIntro?.visibility = GONE
            llViewSlide?.visibility = GONE
            llViewLoading?.visibility = GONE
            llViewRateSplash!!.visibility = GONE
            showSplash(maxTimeIsEmpty, true)
        } else if (hawkUtils.getListAllDataCache().size == 1) {
            llViewSlide?.visibility = GONE
            llViewLoading?.visibility = GONE
            llViewRateSplash!!.visibility = VISIBLE
            showSplash(maxTimeCheckOpenApp, true, true)
        } else {
            showSplash()
        }
    }

    private var max = 0
    private var progressTutorial = 0

    /**
     * Advances the progress bar for the page just selected, then sets isClickStart so the arrow
     * can move on.
     */
    @SuppressLint("SetTextI18n")
    private fun countTime() {
        var d = 1
        var time = (max * listFragment.size)
        max = 500

        // With max 1000 and six pages, time is 6000 and globalScale is 60, so CountDownTimer(1000,
        // 60) ticks about 16 times and adds d = 1 on each tick.
        var globalScale = time.div(100.0f)
        Log.d("LOC_VP_TIME", "isInter=$isInter")
        Log.d("LOC_VP_TIME", "isOpenAds=$isOpenAds")
        // When an interstitial is loaded there is no wait: with six pages d = 100 / 6 = 16, so on
        // page 2 the bar jumps to 16 * 2 + 1 = 33 and the arrow is enabled at once.
        if (isInter) {
            d = 100 / listFragment.size
            progressTutorial = d * (mpOpenAppLayoutViewPage!!.currentItem) + 1
            squareProgressBar1!!.progress = progressTutorial
            mpOpenAppImgSelectOne!!.setImageResource(R.drawable.ic_next_tutorial_select)
            isClickStart = true
            return
        } else if (!isInter && !isOpenAds) {
            max = 1000
            time = (max * listFragment.size)
            globalScale = time.div(100.0f)
        }
        object : CountDownTimer(max.toLong(), globalScale.toLong()) {
            override fun onFinish() {
                // indexFrame counts finished page timers; once it reaches the page count the bar
                // is forced to 100, whatever the ticks summed to.
                indexFrame++
                mpOpenAppImgSelectOne!!.setImageResource(R.drawable.ic_next_tutorial_select)
                isClickStart = true
                if (indexFrame == listFragment.size) {
                    progressTutorial = 100
                    squareProgressBar1!!.progress = progressTutorial
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                progressTutorial += d
                squareProgressBar1!!.progress = progressTutorial
            }
        }.start()
    }

    private var indexFrame = 0

    /**
     * The order here sets the page order and matches the position indices used for listTitle and
     * for the ad panel from position 2 on.
     */
    private fun initFragment() {
        listFragment.add(IntroWelcomeFragment())
        listFragment.add(IntroTemplateFragment())
        listFragment.add(IntroFilterFragment())
        listFragment.add(IntroMusicFragment())
        listFragment.add(IntroTimeLineFragment())
        listFragment.add(IntroToolFragment())
    }

    /**
     * Page titles come from a string array indexed by page position, so the array needs at least
     * as many entries as listFragment.
     */
    private fun initViewPager() {
        val listTitle = resources.getStringArray(R.array.array_message_tutorial)
        pagerAdapter = FrameViewPagerAdapter(
            (context as FragmentActivity).supportFragmentManager,
            listFragment
        )
        // Swiping is off, so pages change only through the arrow click, which checks isClickStart
        // first.
        mpOpenAppLayoutViewPage!!.isUserInputEnabled = false
        mpOpenAppLayoutViewPage!!.adapter = pagerAdapter
        mpOpenAppLayoutViewPage!!.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                isClickStart = false
                changeTitlePage(position)
                countTime()
                txtTitleTutorial?.text = "${listTitle[position]}"

                // The native ad container is shown from the third page onward and hidden on the
                // first two.
                if (position >= 2) {
                    llViewAdsIntro?.visibility = VISIBLE
                } else {
                    llViewAdsIntro?.visibility = GONE
                }
            }
        })
    }

    private fun listener() {
        // Swallow clicks so they don't reach the views underneath
        llViewSlide?.setOnClickListener { System.out.print(false) }
        llViewLoading?.setOnClickListener { System.out.print(false) }
        llViewRateSplash?.setOnClickListener { System.out.print(false) }

        // "Later" on the rate panel closes the overlay when an open-app ad is flagged; otherwise
        // it asks the host to check for an interstitial.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnLater!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (isOpenAds) {
                    hideSlide()
                } else {
                    checkAdsTutorial()
                }
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnRateNow!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                (context as UiHomeActivity).mOnHomeListener?.onClickBtnRateUs()
            }
        })

        // Arrow click: it does nothing until isClickStart is set. It refreshes isInter from
        // AdsManager before moving, so the next countTime sees the current interstitial state.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(mpOpenAppImgSelectOne!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (isClickStart) {
                    isInter = AdsManager.getInstance().isInterstitialLoaded
                    val nextItem = mpOpenAppLayoutViewPage!!.currentItem + 1
                    if (nextItem <= listFragment.size - 1) {
                        mpOpenAppLayoutViewPage!!.setCurrentItem(
                            mpOpenAppLayoutViewPage!!.currentItem + 1,
                            true
                        )
                    }
                    // nextItem beyond the last index means the click came from the final page.
                    // That click either closes the overlay (open-app ad flagged) or defers to the
                    // host's interstitial check.
                    if (mpOpenAppLayoutViewPage!!.currentItem >= 2) {
                        llViewAdsIntro?.visibility = VISIBLE
                        if (nextItem > listFragment.size - 1) {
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
        })
    }

    var pagerAdapter: FrameViewPagerAdapter? = null

    /**
     * Pages are fixed fragment instances held in fragments and handed out as they are, not built
     * fresh for each position.
     */
    inner class FrameViewPagerAdapter(
        fragmentManager: FragmentManager,
        var fragments: List<Fragment>
    ) : FragmentStateAdapter(
        fragmentManager,
        (context as UiHomeActivity).lifecycle
    ) {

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
         * Item ids come from each fragment's hashCode. containsItem must recognise those same ids,
         * because FragmentStateAdapter uses it when getItemId is overridden.
         */
        override fun getItemId(position: Int): Long {
            return fragments[position].hashCode().toLong()
        }

        /**
         * Linear scan over the six fragments, comparing each hashCode-based id with the one asked
         * for.
         */
        override fun containsItem(itemId: Long): Boolean {
            for (o in fragments) {
                val hashCode: Long = o.hashCode().toLong()
                if (hashCode == itemId) {
                    return true
                }
            }
            return false
        }
    }

    private fun loadAds() {
        val metrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(metrics)
        InstanceConnectLibWithAds.loadAdsNative(llViewAdsIntro, InstanceConnectLibWithAds.native180)
    }

    var llAdsRate: LinearLayout? = null
    private fun loadAdsSplash() {
        val metrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(metrics)
        InstanceConnectLibWithAds.loadAdsNative(llAdsRate, InstanceConnectLibWithAds.native180)
    }

    var progressOpenAds = 0f
    /**
     * Drives the splash bar and polls the host every 100 ms until maxTime runs out.
     */
    private fun reloadTimeOpenAds(maxTime: Long, isFirstTime: Boolean) {
        progressOpenAds = 0f
        // Per-tick increment chosen so the bar reaches about 100 at the end: 15000 ms gives 150
        // ticks of about 0.667, and 5000 ms gives 50 ticks of 2.
        val globalScale = 100f / (maxTime / 100f)
        countTimeOpenAds = object : CountDownTimer(maxTime, 100) {
            // The finish call passes true so the host knows the wait is over; each tick before it
            // passes false.
            override fun onFinish() {
                loadingSplash?.setPercentage(100f)
                (context as UiHomeActivity).mOnHomeListener?.checkLoadOpenAdsAndInter(
                    true,
                    isFirstTime
                )
            }

            override fun onTick(millisUntilFinished: Long) {
                progressOpenAds += globalScale
                loadingSplash?.setPercentage(progressOpenAds)
                (context as UiHomeActivity).mOnHomeListener?.checkLoadOpenAdsAndInter(
                    false,
                    isFirstTime
                )
            }
        }
        countTimeOpenAds?.start()
    }

    private fun showViewIntro() {
        Log.d("LOC_VP_ADSS", "showViewIntro")
        llViewLoading?.visibility = GONE
        llViewIntro?.visibility = VISIBLE
        llViewSlide?.visibility = VISIBLE
        // A cache with exactly one entry replaces the intro and slide with the rate panel, even
        // after they were made visible above.
        if (hawkUtils.getListAllDataCache().size == 1) {
            llViewLoading?.visibility = GONE
            llViewSlide?.visibility = GONE
            llViewIntro?.visibility = GONE
            llViewRateSplash?.visibility = VISIBLE
        }

    }

    private fun startAnimation() {
    }

    /**
     * Stops the splash timer so it no longer calls the host listener after the view leaves the
     * window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        countTimeOpenAds?.cancel()
    }

    /**
     * Waits 300 ms, fades the root from opaque to clear over 400 ms, and only then sets it GONE.
     * The timer is cancelled at once, not after the fade.
     */
    fun hideSlide() {
        Handler(Looper.getMainLooper()).postDelayed({
            if (rootViewTutorial != null && rootViewTutorial!!.visibility == VISIBLE) {
                ViewAnimator
                    .animate(rootViewTutorial)
                    .alpha(1f, 0f)
                    .duration(400)
                    .start()
                    .onStop {
                        rootViewTutorial?.visibility = GONE
                    }
            }
        }, 300)
        countTimeOpenAds?.cancel()
        // Records the dismissal; the grown entry count changes the branch that checkViewTutorial
        // and showSplash take on the next launch.
        hawkUtils.addCacheItem(true)
    }

    /**
     * Stays true during the fade and turns false only once the fade's onStop has set the root
     * GONE.
     */
    fun isShowView(): Boolean {
        return rootViewTutorial != null && rootViewTutorial!!.visibility == VISIBLE
    }

    interface IntroListener {
        fun onNext()
    }

    fun setIntroListener(callBack: IntroListener) {
        introListener = callBack
    }

    /**
     * Stores the ad flags first, because countTime and both click handlers read them later.
     */
    fun showIntro(isInter: Boolean, isOpenAds: Boolean) {
        this.isInter = isInter
        this.isOpenAds = isOpenAds
        showViewIntro()
    }

    /**
     * Closes the overlay at once in two cases: the cache is empty and a duration other than
     * maxTimeIsEmpty is passed, or the cache has one entry and isShowRate is false. Otherwise it
     * restarts the splash timer.
     */
    fun showSplash(
        time: Long = maxTimeCheckOpenApp,
        isFirstTime: Boolean = false,
        isShowRate: Boolean = false
    ) {
        if (hawkUtils.getListAllDataCache().isEmpty() && time != maxTimeIsEmpty) {
            hideSlide()
        } else if (hawkUtils.getListAllDataCache().size == 1 && !isShowRate) {
            hideSlide()
        } else {
            // Any earlier timer is cancelled before a new one starts, so only one timer updates
            // loadingSplash and the host at a time.
            llViewSlide?.visibility = GONE
            llViewLoading?.visibility = VISIBLE
            startAnimation()
            countTimeOpenAds?.cancel()
            reloadTimeOpenAds(time, isFirstTime)
        }
    }
}
