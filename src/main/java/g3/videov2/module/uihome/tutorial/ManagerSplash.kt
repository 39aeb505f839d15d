/*
 * Drives a full-screen splash overlay in two phases. First comes a loading phase: a 10-second
 * CountDownTimer advances a progress bar and, on every 100 ms tick and at the end, asks the host
 * UiHomeActivity's listener whether open or interstitial ads are ready. Then
 * checkShowIntroSlideOrRate starts an intro phase, where six fragments page through a ViewPager2
 * that only the next button can move. Each page change locks that button until countTime unlocks
 * it, at once when an interstitial is already loaded, otherwise when a short timer ends. Leaving
 * the last page, or pressing later, hands off to the activity's interstitial check, and hideSlide
 * fades the overlay out and stops the loading timer.
 */
package g3.videov2.module.uihome.tutorial

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.github.florent37.viewanimator.ViewAnimator
import com.torbevex.ShortcutGlobal

import g3.moduleadsmanager.AdsManager
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.tutorial.fragment.IntroFilterFragment
import g3.videov2.module.uihome.tutorial.fragment.IntroMusicFragment
import g3.videov2.module.uihome.tutorial.fragment.IntroTemplateFragment
import g3.videov2.module.uihome.tutorial.fragment.IntroTimeLineFragment
import g3.videov2.module.uihome.tutorial.fragment.IntroToolFragment
import g3.videov2.module.uihome.tutorial.fragment.IntroWelcomeFragment
import g3.videov2.module.uihome.view.ProgressBar

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

/**
 * Built only with a non-null AttributeSet, and its context must be a UiHomeActivity because
 * several methods cast it. All setup runs in init, so the loading timer starts as soon as the view
 * is constructed.
 */
class ManagerSplash @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {
    var viewPagerIntroSplash: ViewPager2? = null
    var btnNextIntroSplash: CardView? = null
    var rootViewTutorial: RelativeLayout? = null
    var layoutIntroSplash: LinearLayout? = null
    var layoutLoadingSplash: LinearLayout? = null
    var layoutRateSplash: LinearLayout? = null
    var layoutAdsIntroSplash: LinearLayout? = null
    var loadingSplash: ProgressBar? = null
    var layoutTitleAndNext: LinearLayout? = null
    var btnLater: TextView? = null
    var btnRateNow: TextView? = null
    var txtTitleTutorial: TextView? = null
    private var introListener: IntroListener? = null

    /**
     * Loading-phase timer, kept so checkViewTutorial, hideSlide and detaching from the window can
     * cancel it.
     */
    var countTimeOpenAds: CountDownTimer? = null
    private val listFragment = ArrayList<Fragment>()
    /**
     * Counts finished per-page unlock timers; when it equals the page count, progressTutorial is
     * forced to 100.
     */
    private var indexFrame = 0
    /**
     * Loading bar percentage, reset to 0 by each reloadTimeOpenAds call and grown by a fixed step
     * per tick.
     */
    var progressOpenAds = 0f
    /**
     * Loading-phase length in milliseconds passed by checkViewTutorial.
     */
    var maxTimeIsEmpty: Long = 10000
    /**
     * Per-page base used by countTime: 500, or 1000 when the ad manager reports no loaded
     * interstitial; it also sets the unlock timer's length.
     */
    private var totalMax = 0
    var pagerAdapter: FrameViewPagerAdapter? = null
    private var progressTutorial = 0
    var onManagerSplashHide: () -> Unit = {}
    /**
     * Gate for the next button; false from each page selection until countTime unlocks it.
     */
    private var isClickStart = false

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_manager_tutorial, this, true)
        viewPagerIntroSplash = findViewById(R.id.viewPagerIntroSplash)
        btnNextIntroSplash = findViewById(R.id.btnNextIntroSplash)
        rootViewTutorial = findViewById(R.id.rootViewManagerSplash)
        layoutIntroSplash = findViewById(R.id.layoutIntroSplash)
        layoutLoadingSplash = findViewById(R.id.layoutLoadingSplash)
        layoutRateSplash = findViewById(R.id.layoutRateSplash)
        layoutAdsIntroSplash = findViewById(R.id.layoutAdsIntroSplash)
        loadingSplash = findViewById(R.id.progressBarLoadingSplash)
        layoutTitleAndNext = findViewById(R.id.layoutTitleAndNext)
        btnLater = findViewById(R.id.btnLater)
        btnRateNow = findViewById(R.id.btnRateNow)
        txtTitleTutorial = findViewById(R.id.txtTitleTutorial)
        // Listeners are set before the pager is configured; they only read viewPagerIntroSplash
        // when clicked.
        listener()
        initFragment()
        initViewPager()
        // Starts the loading phase at construction; the intro and rate layouts stay hidden until
        // checkShowIntroSlideOrRate.
        checkViewTutorial()
        InstanceConnectLibWithAds.loadAdsNative(layoutAdsIntroSplash, InstanceConnectLibWithAds.nativeSmall)
        layoutIntroSplash?.visibility = GONE
        layoutRateSplash?.visibility = GONE
        totalMax = 500
    }

    fun setIntroListener(callBack: IntroListener) {
        introListener = callBack
    }

    private fun changeTitlePage(position: Int) {
        btnNextIntroSplash?.alpha = 0.4f
    }

    /**
     * Both the later button and leaving the last page end here; the call is skipped if the
     * activity's listener is null.
     */
    private fun checkAdsTutorial() {
        val ac = context as UiHomeActivity
        ac.mOnHomeListener?.onCheckInterstitialAds()
    }

    /**
     * Resets to the loading layout and restarts the loading timer from zero, cancelling any
     * earlier one so two timers never feed the same bar.
     */
    private fun checkViewTutorial() {
        layoutIntroSplash?.visibility = GONE
        layoutRateSplash!!.visibility = GONE
        layoutLoadingSplash?.visibility = VISIBLE
        startAnimation()
        countTimeOpenAds?.cancel()
        reloadTimeOpenAds(maxTimeIsEmpty)
    }

    /**
     * Unlocks the next button for the page just selected. Example with six pages: if an
     * interstitial is loaded, progress is 100 / 6 = 16, so on page 2 progressTutorial becomes 16 *
     * 2 + 1 = 33 and the button unlocks at once. If the manager reports none loaded, totalMax
     * becomes 1000 and the tick interval 1000 * 6 / 100 = 60 ms, so the button unlocks after 1000
     * ms.
     */
    private fun countTime() {
        var progress = 1
        val total = totalMax * listFragment.size
        // Reset after total is read; the branch below may raise it again to 1000 for this call.
        totalMax = 500
        var timeTotal = total / 100f
        if (AdsManager.instance?.isInterstitialLoaded == true) {
            progress = (100 / listFragment.size)

            progressTutorial = (progress * viewPagerIntroSplash!!.currentItem + (1))
            btnNextIntroSplash?.alpha = 1f
            isClickStart = true
            return
        } else if (AdsManager.instance?.isInterstitialLoaded == false) {
            totalMax = 1000
            timeTotal = (totalMax * listFragment.size) / 100f
        }
        // The timer is not stored, so nothing cancels it; each run's onFinish sets isClickStart
        // true and adds to indexFrame.
        object : CountDownTimer((totalMax).toLong(), timeTotal.toLong()) {
            override fun onTick(p0: Long) {
                progressTutorial += progress
            }

            override fun onFinish() {
                indexFrame++
                isClickStart = true
                btnNextIntroSplash?.alpha = 1f
                if (indexFrame == listFragment.size) {
                    progressTutorial = 100
                }
            }
        }.start()
    }

    private fun initFragment() {
        listFragment.add(IntroWelcomeFragment())
        listFragment.add(IntroTemplateFragment())
        listFragment.add(IntroFilterFragment())
        listFragment.add(IntroMusicFragment())
        listFragment.add(IntroTimeLineFragment())
        listFragment.add(IntroToolFragment())
    }

    /**
     * Pages come from the prebuilt fragment list; swiping is disabled so page changes happen only
     * through the next button.
     */
    private fun initViewPager() {
        val listTitle = context.resources.getStringArray(R.array.array_message_tutorial)
        val supportFragmentManager = (context as FragmentActivity).supportFragmentManager
        pagerAdapter =
            FrameViewPagerAdapter(supportFragmentManager, listFragment)
        viewPagerIntroSplash!!.isUserInputEnabled = false
        viewPagerIntroSplash!!.adapter = pagerAdapter
        viewPagerIntroSplash!!.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            // Each selection relocks the button, dims it to 0.4 through changeTitlePage, starts
            // countTime and shows the matching title, so the title array needs at least six
            // entries.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                this@ManagerSplash.isClickStart = false
                changeTitlePage(position)
                countTime()
                txtTitleTutorial?.text = listTitle[position]
                // Pages 3 and 5 show the native ad loaded in init and hide the title and next row,
                // bringing it back after 1500 ms on the main looper.
                if (position == 3 || position == 5) {
                    layoutAdsIntroSplash?.visibility = VISIBLE
                    layoutTitleAndNext?.visibility = INVISIBLE
                    Handler(Looper.getMainLooper()).postDelayed({
                        layoutTitleAndNext?.visibility = VISIBLE
                    }, 1500)
                } else {
                    layoutAdsIntroSplash?.visibility = GONE
                }
            }
        })
    }

    /**
     * Serves the fixed fragment instances rather than new ones; the lifecycle comes from the host
     * UiHomeActivity.
     */
    inner class FrameViewPagerAdapter(
        fragmentManager: FragmentManager,
        fragments: List<Fragment>
    ) :
        FragmentStateAdapter(fragmentManager, (context as UiHomeActivity).lifecycle) {
        var fragments: List<Fragment>

        init {
            this.fragments = fragments
        }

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
         * Ids come from each fragment's hashCode, and containsItem checks the same values, so the
         * two stay consistent for the adapter.
         */
        override fun getItemId(position: Int): Long {
            return fragments[position].hashCode().toLong()
        }

        override fun containsItem(itemId: Long): Boolean {
            return fragments.any { fragment ->
                fragment.hashCode().toLong() == itemId
            }
        }
    }

    /**
     * These layout listeners do nothing visible; registering one makes each layout clickable, so
     * taps on it are consumed by that layout.
     */
    private fun listener() {
        layoutIntroSplash?.setOnClickListener {
            print(false)
        }
        layoutLoadingSplash?.setOnClickListener {
            print(false)
        }

        layoutRateSplash?.setOnClickListener {
            print(false)
        }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnLater!!,
            object : OnCustomClickListener {
                override fun OnCustomClick(view: View?, event: MotionEvent?) {
                    checkAdsTutorial()
                }
            })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnRateNow!!,
            object : OnCustomClickListener {
                override fun OnCustomClick(view: View?, event: MotionEvent?) {
                    val ac = context as UiHomeActivity
                    ac.mOnHomeListener?.onClickBtnRateUs()
                }
            })
        // Handle Click next intro
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnNextIntroSplash!!,
            object : OnCustomClickListener {
                // Example with six pages: on page 4, i is 5 and the pager moves to page 5; on page
                // 5, i is 6, no move happens and the interstitial check runs instead. Presses
                // before countTime unlocks the button do nothing.
                override fun OnCustomClick(view: View?, event: MotionEvent?) {
                    if (isClickStart) {
                        val i = viewPagerIntroSplash!!.currentItem + 1
                        if (i <= listFragment.size - 1) viewPagerIntroSplash!!.setCurrentItem(
                            viewPagerIntroSplash!!.currentItem + 1, true
                        )
                        if (viewPagerIntroSplash!!.currentItem >= 5) {
                            if (i > listFragment.size - 1) checkAdsTutorial()
                        }

                    }
                }
            })
    }

    /**
     * Example with maxTime 10000: timeDef is 100 / (10000 / 100) = 1, so about a hundred 100 ms
     * ticks raise the bar toward 100; onFinish then pins it at 100 in case ticks fell short.
     */
    private fun reloadTimeOpenAds(maxTime: Long) {
        progressOpenAds = 0f
        val delayPlus: Float = 100f
        // progress step per 100 ms tick so the bar reaches 100 after maxTime
        val timeDef = delayPlus / (maxTime / delayPlus)

        countTimeOpenAds = object : CountDownTimer(maxTime, 100L) {
            override fun onTick(p0: Long) {
                progressOpenAds += timeDef
                loadingSplash?.setPercentage(progressOpenAds)
                val ac = context as UiHomeActivity
                // Each tick reports the remaining milliseconds with false; onFinish reports true
                // and 0, so the listener can tell the final call from progress calls.
                ac.mOnHomeListener?.checkLoadOpenAdsAndInter(false, p0)
            }

            override fun onFinish() {
                loadingSplash?.setPercentage(100f)
                val ac = context as UiHomeActivity
                ac.mOnHomeListener?.checkLoadOpenAdsAndInter(true, 0)
            }
        }.start()
    }

    interface IntroListener {
        fun onNext()
    }

    private fun startAnimation() {
    }

    /**
     * Stops only the loading timer, so its ticks no longer reach the activity after the view
     * leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        countTimeOpenAds?.cancel()
    }

    /**
     * Switches from loading to intro slides while the rate layout stays hidden; the context must
     * also be an Activity for the shortcut handling.
     */
    fun checkShowIntroSlideOrRate() {
        layoutIntroSplash?.visibility = VISIBLE
        layoutLoadingSplash?.visibility = GONE
        layoutRateSplash?.visibility = GONE
        ShortcutGlobal.handleShortcutAction(context as Activity)
    }

    /**
     * The hide callback fires before the fade starts; the root is set GONE only when the 100 ms
     * fade stops, and only if it was visible.
     */
    fun hideSlide() {
        onManagerSplashHide()
        if (rootViewTutorial?.visibility == VISIBLE) {
            ViewAnimator.animate(rootViewTutorial).alpha(1f, 0f).duration(100).start().onStop {
                rootViewTutorial?.visibility = GONE
            }
        }
        countTimeOpenAds?.cancel()
    }

    /**
     * Stays true until hideSlide's fade ends, since visibility changes to GONE only then.
     */
    fun isShowView() = rootViewTutorial?.visibility == VISIBLE
}
