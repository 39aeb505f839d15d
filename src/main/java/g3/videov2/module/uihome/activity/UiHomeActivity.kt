/*
 * Drives a three-tab home screen (home menu, templates, gallery) as an abstract activity.
 * Subclasses supply ads, storage paths and project removal. onCreate binds the views, initialises
 * Hawk and checks the storage or media permissions, then builds the home menu and the click
 * handlers. Tab changes go through mTabSelect, whose setter notifies onTabSelectedListener, and
 * through changeLayoutInHome, which shows one root layout and hides the other two. The gallery is
 * scanned lazily once per resume into four shared lists that feed four pager fragments. The
 * top-app strip is read from a Hawk cache or fetched from the server.
 */
package g3.videov2.module.uihome.activity

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.florent37.viewanimator.AnimationListener
import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.material.navigation.NavigationWidget
import com.google.android.material.tabs.TabLayout
import com.notification.AppAlarmManager
import com.orhanobut.hawk.Hawk
import com.zeugmasolutions.localehelper.LocaleAwareCompatActivity

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.libcheckinternet.network.AppExecutors
import g3.videov2.module.libcheckinternet.network.NetworkConnectivity
import g3.videov2.module.permissionutils.utils.PermissionAppUtils
import g3.videov2.module.permissionutils.utils.PermissionConstants
import g3.videov2.module.permissionutils.utils.PermissionResultListener
import g3.videov2.module.permissionutils.utils.RequestPermissionListener
import g3.videov2.module.permissionutils.utils.handleOnRequestPermissionResult
import g3.videov2.module.permissionutils.utils.requestPermissionsActivity
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.adapter.GalleryViewPagerAdapter
import g3.videov2.module.uihome.adapter.HomeProjectAdapter
import g3.videov2.module.uihome.adapter.TopAppAdapter
import g3.videov2.module.uihome.appinterface.OnGalleryInterface
import g3.videov2.module.uihome.appinterface.OnHomeListener
import g3.videov2.module.uihome.dialog.DeleteDialog
import g3.videov2.module.uihome.entities.GifModel
import g3.videov2.module.uihome.entities.HomeProject
import g3.videov2.module.uihome.entities.MusicModel
import g3.videov2.module.uihome.entities.TopAppDataModel
import g3.videov2.module.uihome.entities.TopAppResponseModel
import g3.videov2.module.uihome.entities.VideoModel
import g3.videov2.module.uihome.fragment.GalleryGifFragment
import g3.videov2.module.uihome.fragment.GalleryMp3Fragment
import g3.videov2.module.uihome.fragment.GalleryPhotoFragment
import g3.videov2.module.uihome.fragment.GalleryVideoFragment
import g3.videov2.module.uihome.retrofit.remote.TopAppDataFactory
import g3.videov2.module.uihome.template.cache.HawkUtils
import g3.videov2.module.uihome.template.view.TemplateView
import g3.videov2.module.uihome.tutorial.ManagerSplash
import g3.videov2.module.uihome.utils.BaseRx
import g3.videov2.module.uihome.utils.KeyboardView
import g3.videov2.module.uihome.utils.UiHomeAppUtils
import g3.videov2.module.uihome.view.AllProjectView

import io.reactivex.ObservableEmitter
import io.reactivex.disposables.CompositeDisposable

import java.io.File
import java.util.ArrayList
import java.util.Locale

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.contentserver.ContentUrl
import lib.mylibutils.UtilLibKotlin

/**
 * Subclasses must implement the four abstract hooks and may set mOnHomeListener and
 * mOnGalleryInterface; most buttons only forward their clicks to these listeners. Many view fields
 * are declared nullable but dereferenced with !!, so the layout must contain every id bound in
 * onCreate and showUiHomeMenu.
 */
abstract class UiHomeActivity : LocaleAwareCompatActivity() {

    /**
     * Screen width and height in pixels, read in initView; every proportional size and offset
     * below is a fraction of mWidthScreen.
     */
    private var mWidthScreen: Int = 0
    private var mHeightScreen: Int = 0

    //tab
    var onTabSelectedListener: ((String) -> Unit) = IgnoreTabSelection
    /**
     * The setter invokes onTabSelectedListener on every assignment, including the first "TAB_HOME"
     * in onCreate. The select functions assign only when the tab actually changes, so reselecting
     * a tab doesn't notify the listener again.
     */
    var mTabSelect = ""
        set(value) {
            field = value
            onTabSelectedListener.invoke(value)
        }
    /**
     * Chooses between the two sets of bottom-bar highlight fractions in resizeUiHomeBgSelect; it
     * is set once in initView from the default locale.
     */
    var isLanguageEn = true

    //view
    var uiHomeLayoutBuyVip: ImageView? = null
    var uiHomeRelativeLayoutCreateNow: RelativeLayout? = null
    var uiHomeImgPlay1: ImageView? = null
    var uiHomeImgPlay2: ImageView? = null
    var uiHomeImgPlay3: ImageView? = null
    var uiHomeLayoutAds: LinearLayout? = null
    var galleryLayoutAds: LinearLayout? = null
    var uiHomeBgCreateVideo: ImageView? = null
    var uiHomeImgBgCreateNow: ImageView? = null
    var uiHomeBgAlpha: ImageView? = null
    var uiHomeBgAlpha2: ImageView? = null
    var uiHomeRelativeLayoutRateApp: RelativeLayout? = null
    var uiHomeImBgRateApp: ImageView? = null
    var uiHomeLayoutLinerRateApp: LinearLayout? = null
    var uiHomeLayoutLinearCreateNow: LinearLayout? = null
    var uiHomeRelativeLayoutRateAppNow: RelativeLayout? = null

    var uiHomeLayoutVideoTrimmer: LinearLayout? = null
    var uiHomeLayoutVideoJoiner: LinearLayout? = null
    var uiHomeLayoutVideoMp3: LinearLayout? = null
    var uiHomeLayoutCropVideo: LinearLayout? = null
    var uiHomeLayoutFilterVideo: LinearLayout? = null
    var uiHomeLayoutRotateVideo: LinearLayout? = null
    var uiHomeLayoutAddAudio: LinearLayout? = null
    var uiHomeLayoutAdjustVideo: LinearLayout? = null
    var uiHomeLayoutFormatVideo: LinearLayout? = null
    var uiHomeLayoutReverseVideo: LinearLayout? = null
    var uiHomeLayoutVideoToGif: LinearLayout? = null
    var uiHomeLayoutFastSlow: LinearLayout? = null
    var uiHomeLayoutSnapVideo: LinearLayout? = null
    var uiHomeLayoutResizeVideo: LinearLayout? = null
    var uiHomeLayoutRemoveAudio: LinearLayout? = null

    var uiHomeTemplateRootLayout: LinearLayout? = null
    var uiHomeMenuRootLayout: RelativeLayout? = null
    var uiHomeGalleryRootLayout: LinearLayout? = null

    /**
     * Measured widths of the "create now" and "rate app" buttons; the sweep animations use them as
     * their travel distance.
     */
    private var mWidthTextViewCreateNow = 0
    private var mWidthTextViewRateApp = 0

    var uiHomeImgMenu: ImageView? = null
    var uiHomeImgVip: ImageView? = null
    var uiHomeNestedScrollView: NestedScrollView? = null
    var uiHomeLayoutTemplate: ImageView? = null
    var templateView: TemplateView? = null
    var llTemplateBottom: LinearLayout? = null
    var llGalleryBottom: LinearLayout? = null
    var llTutorialStory: LinearLayout? = null
    /**
     * Indicator geometry for the gallery tab strip, recomputed from the tab layout width on every
     * pager scroll callback.
     */
    private var mTranslationOffset: Float? = null
    private var mIndicatorWidth: Int? = null
    var uiHomeLayoutTabBar: RelativeLayout? = null
    var uiHomeLayoutHomeBottomBarSelected: RelativeLayout? = null
    var uiHomeLayoutTemplateSelected: RelativeLayout? = null
    var uiHomeLayoutGallerySelected: RelativeLayout? = null
    var uiHomeImgHomeUnselected: ImageView? = null
    var uiHomeImgTemplateUnselected: ImageView? = null
    var uiHomeImgGalleryUnselected: ImageView? = null
    var uiHomeBgSelect: View? = null
    var rcViewPlay: ViewPager2? = null
    var llViewAdsShowTmp: LinearLayout? = null
    var btnViewAllProject: TextView? = null
    var rcViewProjectHome: RecyclerView? = null
    var llViewProject: LinearLayout? = null
    //top app view
    var uiHomeLayoutTopApp: LinearLayout? = null
    var uiHomeRvTopApp: RecyclerView? = null

    var uiHomeBottomBtnDelete: RelativeLayout? = null
    var uiHomeBottomLayoutDelete: LinearLayout? = null
    var uiHomeBottomLayoutFunction: RelativeLayout? = null
    var uiHomeBottomTvSizeSelected: TextView? = null

    var imgBackGallery: ImageView? = null
    var layoutAdsTabTemplate: LinearLayout? = null
    var allProjectView: AllProjectView? = null
    var rlViewShowVideo: RelativeLayout? = null

    var uiHomeGalleryLayoutChild: LinearLayout? = null
    var uiHomeLayoutLoading: LinearLayout? = null
    var galleryViewPager: ViewPager? = null
    var galleryTabLayoutTop: TabLayout? = null
    var galleryIndicatorTop: RelativeLayout? = null
    var galleryTvTop: TextView? = null
    var manageTutorial: ManagerSplash? = null

    var mOnHomeListener: OnHomeListener? = null

    var mOnGalleryInterface: OnGalleryInterface? = null

    private var mGalleryVideoFragment: GalleryVideoFragment? = null
    private var mGalleryMp3Fragment: GalleryMp3Fragment? = null
    private var mGalleryGifFragment: GalleryGifFragment? = null
    private var mGalleryPhotoFragment: GalleryPhotoFragment? = null

    /**
     * Guard for startAnimationCreateNow: it is false while a 3-second bounce cycle runs and turns
     * true again in the stop callback of the uiHomeImgPlay1 animation, so overlapping triggers are
     * dropped.
     */
    private var mCanAnimationCreateNow = true

    /**
     * Built at construction with the activity as its context; getDataTopAppFromServerOrHawk uses
     * it to check connectivity before calling the top-app API.
     */
    private val mNetworkConnectivity = NetworkConnectivity(AppExecutors(), this)

    /**
     * Replaced, not refilled, in readDataTopApp with the filtered list of apps that are not
     * installed.
     */
    var mListDataTopApp = arrayListOf<TopAppDataModel>()

    //top app
    var BASE_URL_TOP_APP = ContentUrl.map("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/")

    // list top app (server)
    var URL_TOP_APP_ONLINE =
        "API%2FAllApp%2Flist_more_app_v2.json" + "?alt=media&token=YOUR_TOKEN"

    //gallery
    var mPathGalleryVideo = "" + Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Test"
    /**
     * By default the photo path is the same DCIM/Test folder as the video and music paths.
     */
    var mPathGalleryPhoto = "" + Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Test"
    var mPathGalleryMusic = "" + Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Test"

    /**
     * Filled by the gallery scan and handed to the fragments by reference in initViewPager;
     * mListPhoto holds GifModel items like mListGif.
     */
    internal var mListVideo: ArrayList<VideoModel> = ArrayList()
    internal var mListMusic: ArrayList<MusicModel> = ArrayList()
    internal var mListGif: ArrayList<GifModel> = ArrayList()
    internal var mListPhoto: ArrayList<GifModel> = ArrayList()

    private var mAdapterPager: GalleryViewPagerAdapter? = null

    //home
    private var listHomeProject: ArrayList<HomeProject>? = null
    private var homeProjectAdapter: HomeProjectAdapter? = null
    /**
     * Backs the tutorial-story card: once any item is cached under this key, checkTutorial hides
     * the card.
     */
    private var hawkUtilsTutorial: HawkUtils<String>? = null
    private var listAllProject: ArrayList<HomeProject>? = null

    /**
     * Set once after the first layout of the home menu. mTopView is the top of the "create now"
     * background image. The scroll listener compares scrollY against it.
     */
    private var mTopView: Int = 0
    private var mBottomView: Int = 0
    /**
     * Makes getDataFromPath scan only once until onResume clears it through setReloadGallery, so
     * the gallery rescans on each open that follows a resume.
     */
    private var mCalledGallery: Boolean = false
    private val REQUEST_CODE_POST_NOTIFICATIONS = 101010
    /**
     * Debounce timestamp for the delete confirmation. It starts at construction time, so a confirm
     * within one second of the activity being created is also ignored.
     */
    var time = System.currentTimeMillis()

    /**
     * Makes the one-time sizing, image loading and top-app load in showUiHomeMenu run only on the
     * first call.
     */
    private var mCalledHomeMenu = false

    /**
     * The navigation widget and full-screen request run before super.onCreate and setContentView;
     * the rest of the method depends on the views bound here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        NavigationWidget.initializeActivity(this)
        UiHomeAppUtils().requestFullScreen(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_home_activity_main)
        // Assigned before any view exists. The setter only calls the listener, and that is
        // IgnoreTabSelection unless a subclass replaced it beforehand.
        mTabSelect = "TAB_HOME"

        allProjectView = findViewById(R.id.allProjectView)
        uiHomeLayoutAds = findViewById(R.id.uiHomeLayoutAds)
        galleryLayoutAds = findViewById(R.id.galleryLayoutAds)
        manageTutorial = findViewById(R.id.manageTutorial)
        templateView = findViewById(R.id.templateView)
        llTutorialStory = findViewById(R.id.llTutorialStory)
        llViewProject = findViewById(R.id.llViewProject)
        btnViewAllProject = findViewById(R.id.btnViewAllProject)
        rcViewProjectHome = findViewById(R.id.rcViewProjectHome)
        rlViewShowVideo = findViewById(R.id.rlViewShowVideo)
        uiHomeImgMenu = findViewById(R.id.uiHomeImgMenu)
        uiHomeImgVip = findViewById(R.id.uiHomeImgVip)
        uiHomeBottomBtnDelete = findViewById(R.id.uiHomeBottomBtnDelete)
        uiHomeLayoutTemplate = findViewById(R.id.uiHomeLayoutTemplate)
        llTemplateBottom = findViewById(R.id.llTemplateBottom)
        llGalleryBottom = findViewById(R.id.llGalleryBottom)
        imgBackGallery = findViewById(R.id.imgBackGallery)
        layoutAdsTabTemplate = findViewById(R.id.layoutAdsTabTemplate)
        uiHomeNestedScrollView = findViewById(R.id.uiHomeNestedScrollView)
        uiHomeLayoutTabBar = findViewById(R.id.uiHomeLayoutTabBar)
        uiHomeLayoutHomeBottomBarSelected = findViewById(R.id.uiHomeLayoutHomeBottomBarSelected)
        uiHomeLayoutTemplateSelected = findViewById(R.id.uiHomeLayoutTemplateSelected)
        uiHomeImgHomeUnselected = findViewById(R.id.uiHomeImgHomeUnselected)
        uiHomeLayoutGallerySelected = findViewById(R.id.uiHomeLayoutGallerySelected)
        uiHomeImgTemplateUnselected = findViewById(R.id.uiHomeImgTemplateUnselected)
        uiHomeImgGalleryUnselected = findViewById(R.id.uiHomeImgGalleryUnselected)
        uiHomeBgSelect = findViewById(R.id.uiHomeBgSelect)
        rcViewPlay = findViewById(R.id.rcViewPlay)
        llViewAdsShowTmp = findViewById(R.id.llViewAdsShowTmp)
        uiHomeLayoutTopApp = findViewById(R.id.uiHomeLayoutTopApp)
        uiHomeRvTopApp = findViewById(R.id.uiHomeRvTopApp)
        uiHomeGalleryRootLayout = findViewById(R.id.uiHomeGalleryRootLayout)
        uiHomeGalleryLayoutChild = findViewById(R.id.uiHomeGalleryLayoutChild)
        uiHomeLayoutLoading = findViewById(R.id.uiHomeLayoutLoading)
        galleryViewPager = findViewById(R.id.galleryViewPager)
        galleryTabLayoutTop = findViewById(R.id.galleryTabLayoutTop)
        galleryIndicatorTop = findViewById(R.id.galleryIndicatorTop)
        galleryTvTop = findViewById(R.id.galleryTvTop)
        uiHomeTemplateRootLayout = findViewById(R.id.uiHomeTemplateRootLayout)
        uiHomeBottomLayoutDelete = findViewById(R.id.uiHomeBottomLayoutDelete)
        uiHomeBottomLayoutFunction = findViewById(R.id.uiHomeBottomLayoutFunction)
        uiHomeBottomTvSizeSelected = findViewById(R.id.uiHomeBottomTvSizeSelected)

        listHomeProject = arrayListOf<HomeProject>()
        listAllProject = arrayListOf<HomeProject>()
        // Gives the all-projects view a back reference so it can call back into this activity.
        allProjectView?.mUiHomeActivity = this@UiHomeActivity

        //init hawk cache
        Hawk.init(this).build()
        // Hawk must be initialised before this HawkUtils and before the Hawk.get calls that
        // showUiHomeMenu triggers through initView.
        hawkUtilsTutorial = HawkUtils<String>("CACHE_VIDEO_TUTORIAL")

        //check storage permission (media permissions on android 13+)
        val permisionWrite = (ContextCompat.checkSelfPermission(
            this, Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED)
        var permisionReadImage = true
        var permisionReadVideo = true
        // An SDK level above 32 means API 33 or later, where the granular READ_MEDIA_IMAGES and
        // READ_MEDIA_VIDEO permissions replace READ_EXTERNAL_STORAGE for media.
        if (Build.VERSION.SDK_INT > 32) {
            permisionReadImage = (ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_MEDIA_IMAGES
            ) == PackageManager.PERMISSION_GRANTED)
            permisionReadVideo = (ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_MEDIA_VIDEO
            ) == PackageManager.PERMISSION_GRANTED)
        }

        // On API 30 with READ_EXTERNAL_STORAGE granted, both media flags keep their default true
        // and the paths are set. On API 33 the legacy permission is ignored and both media
        // permissions must be granted. Otherwise setStringUrlAndPath waits for the 2001 grant in
        // onRequestPermissionsResult.
        if ((permisionWrite || Build.VERSION.SDK_INT > 32) && permisionReadImage && permisionReadVideo) {
            setStringUrlAndPath()
        }

        // initView must run before onClick and before listenerHomeMenu, which runs inside it.
        // showUiHomeMenu binds the home menu views that those handlers dereference with !!.
        initView()
        onClick()

        // Hooks a KeyboardView with a KeyboardToggleListener; nothing else in this class uses the
        // instance.
        initListenerKey()
    }

    override fun onResume() {
        super.onResume()
        // Clears mCalledGallery, so the next time the gallery tab is shown its lists are scanned
        // again.
        setReloadGallery()
    }

    private fun initListenerKey() {
        KeyboardView(this, KeyboardToggleListener())
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Handles two requests: the notification permission, which schedules the lockscreen widget
     * alarm when granted, and the storage request with code 2001. firstOrNull treats an empty
     * result array, as on a cancelled dialog, as not granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_POST_NOTIFICATIONS && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            AppAlarmManager.scheduleRepeatingLockscreenWidget(this)
        }
        // The code 2001 matches requestMultiplePermissionWithListener. A grant sets the URLs and
        // paths, and the rationale and permanent-denial callbacks do nothing here.
        this@UiHomeActivity.handleOnRequestPermissionResult(
            2001,
            requestCode,
            permissions,
            grantResults,
            object : PermissionResultListener {
                override fun onPermissionGranted() {
                    setStringUrlAndPath()
                }

                override fun onPermissionRationaleShouldBeShown() {

                }

                override fun onPermissionPermanentlyDenied() {

                }
            },
        )
    }

    /**
     * Hooks for subclasses. The two ad hooks run when the template tab is shown and when a gallery
     * scan starts, setStringUrlAndPath runs once media access is granted, and removeProject is
     * left to the subclass.
     */
    abstract fun callAdsInTemplate()
    abstract fun callAdsInGallery()
    abstract fun setStringUrlAndPath()
    abstract fun removeProject(key: String, isLast: Boolean)

    /**
     * Runs once from onCreate. It reads the screen size and locale before
     * setTranXImageBottomWithHome, because the highlight geometry depends on both.
     */
    private fun initView() {
        val utilApp = UiHomeAppUtils()
        mWidthScreen = utilApp.getScreenWidth(this)
        mHeightScreen = utilApp.getScreenHeight(this)
        checkLanguageEn()
        setTranXImageBottomWithHome()
        Glide.with(this)
            .load(R.drawable.ui_home_ic_bg_home)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(findViewById<ImageView>(R.id.uiHomeImgBg))
        showUiHomeMenu()
    }

    /**
     * Highlights the home item. On a 1080 px wide English screen the highlight is 259 px wide
     * (0.240 × 1080) and slides to x = 54 px.
     */
    private fun setTranXImageBottomWithHome() {
        visibleLayoutFunctionBottom(uiHomeLayoutHomeBottomBarSelected!!)
        visibleImageFunctionBottom(uiHomeImgHomeUnselected!!)
        resizeUiHomeBgSelect(0.240f, 0.05f, 0.310f, 0.015f)
    }

    /**
     * Highlights the template item. On a 1080 px English screen that is 324 px wide at x = 378 px;
     * other locales use 0.295 and 0.355.
     */
    private fun setTranXImageBottomWithTemPlate() {
        visibleLayoutFunctionBottom(uiHomeLayoutTemplateSelected!!)
        visibleImageFunctionBottom(uiHomeImgTemplateUnselected!!)
        resizeUiHomeBgSelect(0.300f, 0.350f, 0.295f, 0.355f)
    }

    /**
     * Highlights the gallery item. On a 1080 px English screen that is 282 px wide at x ≈ 761 px.
     */
    private fun setTranXImageBottomWithGallery() {
        visibleLayoutFunctionBottom(uiHomeLayoutGallerySelected!!)
        visibleImageFunctionBottom(uiHomeImgGalleryUnselected!!)
        resizeUiHomeBgSelect(0.262f, 0.705f, 0.295f, 0.685f)
    }

    /**
     * Compares only the language code, so English in any region counts as English; a locale change
     * after startup isn't picked up here.
     */
    private fun checkLanguageEn() {
        isLanguageEn = Locale.getDefault().language == "en"
    }

    /**
     * Sets the highlight width at once, then animates its horizontal position over 200 ms; both
     * values are fractions of the screen width.
     */
    private fun resizeUiHomeBgSelect(
        valueEn: Float, tranXEn: Float, valueOther: Float, tranXOther: Float
    ) {
        if (isLanguageEn) {
            UiHomeAppUtils().resizeViewWidthByPixel(uiHomeBgSelect!!, (mWidthScreen * valueEn).toInt())
            ViewAnimator.animate(uiHomeBgSelect)
                .translationX(mWidthScreen * tranXEn)
                .duration(200)
                .start()
        } else {
            UiHomeAppUtils().resizeViewWidthByPixel(uiHomeBgSelect!!, (mWidthScreen * valueOther).toInt())
            ViewAnimator.animate(uiHomeBgSelect)
                .translationX(mWidthScreen * tranXOther)
                .duration(200)
                .start()
        }
    }

    /**
     * Shows all three unselected icons, then hides the one for the chosen tab, so exactly one icon
     * is replaced by its selected layout.
     */
    private fun visibleImageFunctionBottom(viewImage: View) {
        uiHomeImgHomeUnselected?.visibility = View.VISIBLE
        uiHomeImgTemplateUnselected?.visibility = View.VISIBLE
        uiHomeImgGalleryUnselected?.visibility = View.VISIBLE
        viewImage.visibility = View.GONE
    }

    /**
     * Counterpart of visibleImageFunctionBottom for the selected layouts; the chosen one also
     * fades in over 500 ms.
     */
    private fun visibleLayoutFunctionBottom(viewSelect: View) {
        uiHomeLayoutHomeBottomBarSelected?.visibility = View.GONE
        uiHomeLayoutTemplateSelected?.visibility = View.GONE
        uiHomeLayoutGallerySelected?.visibility = View.GONE
        viewSelect.visibility = View.VISIBLE
        ViewAnimator.animate(viewSelect)
            .alpha(0f, 1f)
            .duration(500)
            .start()
    }

    private fun onClick() {
        // The touch listener runs for every MotionEvent of a gesture (down, move, up), so the
        // cache item may be added several times per tap. Returning true consumes the whole
        // gesture.
        llTutorialStory?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {
                hawkUtilsTutorial?.addCacheItem("CACHE_VIDEO_TUTORIAL")
                checkTutorial()
                return true
            }
        })
        // Having a click listener makes the overlay clickable, so taps on it don't reach the views
        // behind it; the handler itself changes no UI.
        rlViewShowVideo?.setOnClickListener {
            print(false)
        }
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeImgMenu!!, object : OnCustomClickListener {
            override fun onCustomClick(view: View?, event: MotionEvent?) {
                mOnHomeListener?.onClickBtnSetting()
            }
        })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(btnViewAllProject!!, object : OnCustomClickListener {
            override fun onCustomClick(view: View?, event: MotionEvent?) {
                mOnHomeListener?.onClickViewAllProject()
                // Opens the all-projects view after notifying the listener.
                allProjectView?.show(true)
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeImgVip!!, object : OnCustomClickListener {
            override fun onCustomClick(view: View?, event: MotionEvent?) {
                mOnHomeListener?.onClickBtnVip()
            }
        })
        // Deletes the files selected in every gallery fragment, then offers to remove the selected
        // projects.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeBottomBtnDelete!!, object : OnCustomClickListener {
            override fun onCustomClick(view: View?, event: MotionEvent?) {
                removeAllFileChooseInFragment()
            }
        })
        findViewById<LinearLayout>(R.id.uiHomeLayoutHomeBottomBar)?.setOnClickListener {
            selectTabHome()
        }
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeLayoutTemplate!!, object : OnCustomClickListener {
            override fun onCustomClick(view: View?, event: MotionEvent?) {
                selectTabTemplate()
            }
        })
        // A second tap on the template item while that tab is already active resets the template
        // list to the "all" category instead of reselecting the tab.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(llTemplateBottom!!, object : OnCustomClickListener {
            override fun onCustomClick(view: View?, event: MotionEvent?) {
                if (isTabSelect("TAB_TEMPLATE")) {
                    templateView?.selectCateAll()
                } else {
                    selectTabTemplate()
                }
            }
        })
        // Repeats the permission check from onCreate. With access the gallery opens at once;
        // otherwise the permission flow runs and SetupGalleryTabAction is the action taken on
        // grant.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(llGalleryBottom!!, object : OnCustomClickListener {
            override fun onCustomClick(view: View?, event: MotionEvent?) {
                val permisionWrite = (ContextCompat.checkSelfPermission(
                    this@UiHomeActivity, Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED)
                var permisionReadImage = true
                var permisionReadVideo = true
                if (Build.VERSION.SDK_INT > 32) {
                    permisionReadImage = (ContextCompat.checkSelfPermission(
                        this@UiHomeActivity, Manifest.permission.READ_MEDIA_IMAGES
                    ) == PackageManager.PERMISSION_GRANTED)
                    permisionReadVideo = (ContextCompat.checkSelfPermission(
                        this@UiHomeActivity, Manifest.permission.READ_MEDIA_VIDEO
                    ) == PackageManager.PERMISSION_GRANTED)
                }
                if ((permisionWrite || Build.VERSION.SDK_INT > 32) && permisionReadImage && permisionReadVideo) {
                    activeTabGallery()
                } else {
                    requestMultiplePermissionWithListener(SetupGalleryTabAction(this@UiHomeActivity))
                }
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(imgBackGallery!!, object : OnCustomClickListener {
            override fun onCustomClick(view: View?, event: MotionEvent?) {
                // Back from the gallery goes through the activity's back handling, which a
                // subclass may override.
                onBackPressed()
            }
        })
    }

    private fun isTabSelect(tabSelect: String): Boolean {
        return tabSelect == mTabSelect
    }

    //select tab home
    fun selectTabHome() {
        if (!isTabSelect("TAB_HOME")) {
            mTabSelect = "TAB_HOME"
            setTranXImageBottomWithHome()
            showUiHomeMenu()
            showToolbar(true)
        } else {
            uiHomeNestedScrollView?.scrollY = 0
        }
    }

    //select tab gallery
    fun activeTabGallery() {
        if (!isTabSelect("TAB_GALLERY")) {
            mTabSelect = "TAB_GALLERY"
            setTranXImageBottomWithGallery()
            showUiGallery()
            showToolbar(false)
        }
    }

    //select tab template
    private fun selectTabTemplate() {
        InstanceConnectLibWithAds.loadAdsNative(layoutAdsTabTemplate, InstanceConnectLibWithAds.nativeSmall)
        if (!isTabSelect("TAB_TEMPLATE")) {
            mTabSelect = "TAB_TEMPLATE"
            setTranXImageBottomWithTemPlate()
            showUiTemplate()
            showToolbar(false)
        }
    }

    //click icon template
    private fun showUiTemplate() {
        changeLayoutInHome(uiHomeTemplateRootLayout!!)
        callAdsInTemplate()
    }

    //click icon gallery
    private fun showUiGallery() {
        changeLayoutInHome(uiHomeGalleryRootLayout!!)
        getDataFromPath(this)
    }

    //click icon Home
    fun showUiHomeMenu() {
        uiHomeMenuRootLayout = findViewById(R.id.uiHomeMenuRootLayout)
        uiHomeImgBgCreateNow = findViewById(R.id.uiHomeImgBgCreateNow)
        uiHomeImgPlay1 = findViewById(R.id.uiHomeImgPlay1)
        uiHomeImgPlay2 = findViewById(R.id.uiHomeImgPlay2)
        uiHomeImgPlay3 = findViewById(R.id.uiHomeImgPlay3)
        uiHomeLayoutLinearCreateNow = findViewById(R.id.uiHomeLayoutLinearCreateNow)
        uiHomeLayoutLinerRateApp = findViewById(R.id.uiHomeLayoutLinerRateApp)
        uiHomeImBgRateApp = findViewById(R.id.uiHomeImBgRateApp)
        uiHomeRelativeLayoutCreateNow = findViewById(R.id.uiHomeRelativeLayoutCreateNow)
        uiHomeBgAlpha = findViewById(R.id.uiHomeBgAlpha)

        uiHomeRelativeLayoutRateAppNow = findViewById(R.id.uiHomeRelativeLayoutRateAppNow)
        uiHomeBgAlpha2 = findViewById(R.id.uiHomeBgAlpha2)

        uiHomeLayoutVideoTrimmer = findViewById(R.id.uiHomeLayoutVideoTrimmer)
        uiHomeLayoutVideoJoiner = findViewById(R.id.uiHomeLayoutVideoJoiner)
        uiHomeLayoutVideoMp3 = findViewById(R.id.uiHomeLayoutVideoMp3)
        uiHomeLayoutCropVideo = findViewById(R.id.uiHomeLayoutCropVideo)
        uiHomeLayoutFilterVideo = findViewById(R.id.uiHomeLayoutFilterVideo)
        uiHomeLayoutRotateVideo = findViewById(R.id.uiHomeLayoutRotateVideo)
        uiHomeLayoutAddAudio = findViewById(R.id.uiHomeLayoutAddAudio)
        uiHomeLayoutAdjustVideo = findViewById(R.id.uiHomeLayoutAdjustVideo)
        uiHomeLayoutFormatVideo = findViewById(R.id.uiHomeLayoutFormatVideo)
        uiHomeLayoutReverseVideo = findViewById(R.id.uiHomeLayoutReverseVideo)
        uiHomeLayoutVideoToGif = findViewById(R.id.uiHomeLayoutVideoToGif)
        uiHomeLayoutFastSlow = findViewById(R.id.uiHomeLayoutFastSlow)
        uiHomeLayoutSnapVideo = findViewById(R.id.uiHomeLayoutSnapVideo)
        uiHomeLayoutResizeVideo = findViewById(R.id.uiHomeLayoutResizeVideo)
        uiHomeLayoutRemoveAudio = findViewById(R.id.uiHomeLayoutRemoveAudio)

        uiHomeBgCreateVideo = findViewById(R.id.uiHomeBgCreateVideo)
        uiHomeLayoutBuyVip = findViewById(R.id.uiHomeLayoutBuyVip)
        uiHomeRelativeLayoutRateApp = findViewById(R.id.uiHomeRelativeLayoutRateApp)

        changeLayoutInHome(uiHomeMenuRootLayout!!)

        // Runs the bounce 3 seconds after each visit to home; if a cycle is already running, the
        // mCanAnimationCreateNow guard skips it.
        Handler(Looper.getMainLooper()).postDelayed({
            startAnimationCreateNow()
        }, 3000)
        if (!mCalledHomeMenu) {
            mCalledHomeMenu = true
            // On a 1080 px screen the card is 961 px wide (1080 × 0.89, truncated) and 480 px high
            // (961 × 0.5, truncated); the images and buttons below are sized from that width.
            val numWidthBg = (mWidthScreen * 0.89).toInt()
            val numHeightBg = (numWidthBg * 0.5).toInt()
            UiHomeAppUtils().resizeViewByPixel(uiHomeImgBgCreateNow!!, numWidthBg, numHeightBg)
            Glide.with(this)
                .load(R.drawable.ui_home_ic_bg_create_now)
                .override(numWidthBg, numHeightBg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(uiHomeImgBgCreateNow!!)

            // With a 961 px card the three play images come out at 390×210, 300×270 and 225×225
            // px.
            UiHomeAppUtils().resizeViewByPixel(
                uiHomeImgPlay1!!, (numWidthBg * 0.40625).toInt(), (numWidthBg * 0.21856).toInt()
            )
            UiHomeAppUtils().resizeViewByPixel(
                uiHomeImgPlay2!!, (numWidthBg * 0.31250).toInt(), (numWidthBg * 0.28125).toInt()
            )
            UiHomeAppUtils().resizeViewByPixel(
                uiHomeImgPlay3!!, (numWidthBg * 0.234375).toInt(), (numWidthBg * 0.234375).toInt()
            )
            // With a 961 px card the "create now" label row is 435 px wide and the rate-app row
            // 384 px.
            UiHomeAppUtils().resizeViewWidthByPixel(
                uiHomeLayoutLinearCreateNow!!, (numWidthBg * 0.453125).toInt()
            )
            UiHomeAppUtils().resizeViewWidthByPixel(
                uiHomeLayoutLinerRateApp!!, ((numWidthBg * 0.4).toInt())
            )
            UiHomeAppUtils().resizeViewByPixel(uiHomeRelativeLayoutRateApp!!, numWidthBg, numHeightBg)
            UiHomeAppUtils().resizeViewByPixel(uiHomeImBgRateApp!!, numWidthBg, numHeightBg)
            Glide.with(this).load(R.drawable.ui_home_ic_rate).override(numWidthBg, numHeightBg)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(uiHomeImBgRateApp!!)
            // Triggered only on the first home visit, after Hawk has been initialised in onCreate.
            getDataTopAppFromServerOrHawk()
        }

        // Waits for the first layout pass, when view positions are known. It reads the top of
        // uiHomeImgBgCreateNow, not of the view it listens on. A null view is swallowed by the
        // catch and leaves both bounds at 0.
        uiHomeBgCreateVideo?.viewTreeObserver
            ?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    try {
                        mTopView = uiHomeImgBgCreateNow!!.top
                        mBottomView = mTopView + uiHomeBgCreateVideo!!.height
                    } catch (out: Exception) {

                    }
                    // Removing the listener after the first callback keeps the measurement to one
                    // pass per showUiHomeMenu call.
                    uiHomeBgCreateVideo?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })

        uiHomeRelativeLayoutCreateNow?.viewTreeObserver
            ?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    try {
                        // The shine overlay is sized to the measured button and then starts its
                        // endless sweep. Each showUiHomeMenu call that reaches a layout pass
                        // starts another pair of animators on the same view.
                        mWidthTextViewCreateNow = uiHomeRelativeLayoutCreateNow!!.width
                        UiHomeAppUtils().resizeViewByPixel(
                            uiHomeBgAlpha!!,
                            mWidthTextViewCreateNow,
                            uiHomeRelativeLayoutCreateNow!!.height
                        )
                        startAnimationCreateNowAlpha()
                    } catch (out: java.lang.Exception) {

                    }
                    uiHomeRelativeLayoutCreateNow?.viewTreeObserver?.removeOnGlobalLayoutListener(
                        this
                    )
                }
            })

        uiHomeRelativeLayoutRateAppNow?.viewTreeObserver
            ?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    try {
                        // Same measure-then-animate step for the rate-app button and its overlay.
                        mWidthTextViewRateApp = uiHomeRelativeLayoutRateAppNow!!.width
                        UiHomeAppUtils().resizeViewByPixel(
                            uiHomeBgAlpha2!!,
                            mWidthTextViewRateApp,
                            uiHomeRelativeLayoutRateAppNow!!.height
                        )
                        startAnimationRateApp()
                    } catch (out: java.lang.Exception) {

                    }
                    uiHomeRelativeLayoutRateAppNow?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })
        // setOnClickListener replaces any earlier listener, so calling this again on each home
        // visit doesn't stack handlers.
        listenerHomeMenu()
    }

    private fun listenerHomeMenu() {
        uiHomeLayoutVideoTrimmer?.setOnClickListener {
            mOnHomeListener?.onClickBtnTrimmer()
        }
        uiHomeLayoutVideoJoiner?.setOnClickListener {
            mOnHomeListener?.onClickBtnJoiner()
        }
        uiHomeLayoutVideoMp3?.setOnClickListener {
            mOnHomeListener?.onClickBtnVideoMp3()
        }
        uiHomeLayoutCropVideo?.setOnClickListener {
            mOnHomeListener?.onClickBtnCropVideo()
        }
        uiHomeLayoutFilterVideo?.setOnClickListener {
            mOnHomeListener?.onClickBtnFilterVideo()
        }
        uiHomeLayoutRotateVideo?.setOnClickListener {
            mOnHomeListener?.onClickBtnRotateVideo()
        }
        uiHomeLayoutAddAudio?.setOnClickListener {
            mOnHomeListener?.onClickBtnAddAudio()
        }
        uiHomeLayoutAdjustVideo?.setOnClickListener {
            mOnHomeListener?.onClickBtnAdjustVideo()
        }
        uiHomeLayoutFormatVideo?.setOnClickListener {
            mOnHomeListener?.onClickBtnFormatVideo()
        }
        uiHomeLayoutReverseVideo?.setOnClickListener {
            mOnHomeListener?.onClickBtnReverseVideo()
        }
        uiHomeLayoutVideoToGif?.setOnClickListener {
            mOnHomeListener?.onClickBtnVideoToGif()
        }
        uiHomeLayoutFastSlow?.setOnClickListener {
            mOnHomeListener?.onClickBtnFastAndSlow()
        }
        uiHomeLayoutSnapVideo?.setOnClickListener {
            mOnHomeListener?.onClickBtnSnapVideo()
        }
        uiHomeLayoutResizeVideo?.setOnClickListener {
            mOnHomeListener?.onClickBtnResizeVideo()
        }
        uiHomeLayoutRemoveAudio?.setOnClickListener {
            mOnHomeListener?.onClickBtnRemoveAudioVideo()
        }
        // Besides forwarding the tap, it restarts the bounce unless a cycle is already running.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeBgCreateVideo!!, object : OnCustomClickListener {
            override fun onCustomClick(view: View?, event: MotionEvent?) {
                mOnHomeListener?.onClickBtnVideoMaker()
                startAnimationCreateNow()
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeLayoutBuyVip!!, object : OnCustomClickListener {
            override fun onCustomClick(view: View?, event: MotionEvent?) {
                mOnHomeListener?.onClickBtnVip()
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeRelativeLayoutRateApp!!, object : OnCustomClickListener {
            override fun onCustomClick(view: View?, event: MotionEvent?) {
                mOnHomeListener?.onClickBtnRateUs()
            }
        })
        uiHomeNestedScrollView?.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(
                v: NestedScrollView,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // Fires when the card's top is back in view, with 20 px of slack. For mTopView =
                // 600, any scrollY up to 580 triggers. While mTopView is still 0 the threshold is
                // -20, which a normal scroll position doesn't reach.
                if (scrollY <= mTopView - 20) {
                    startAnimationCreateNow()
                }
            }
        })
    }

    /**
     * Runs three 3-second animations at once: play3 pulses between 1.0 and 1.1 scale, play2 rises
     * 50 px twice and play1 drops 20 px twice. Only play1's stop callback re-arms the guard. The
     * catch swallows failures from missing views.
     */
    private fun startAnimationCreateNow() {
        try {
            if (mCanAnimationCreateNow) {
                mCanAnimationCreateNow = false
                ViewAnimator.animate(uiHomeImgPlay3)
                    .scale(1f, 1.1f, 1f, 1.1f, 1f)
                    .duration(3000)
                    .start()
                ViewAnimator.animate(uiHomeImgPlay2)
                    .translationY(0f, -50f, 0f, -50f, 0f)
                    .duration(3000)
                    .start()
                ViewAnimator.animate(uiHomeImgPlay1)
                    .translationY(0f, 20f, 0f, 20f, 0f)
                    .duration(3000)
                    .onStop {
                        mCanAnimationCreateNow = true
                    }.start()
            }
        } catch (out: Exception) {

        }
    }

    /**
     * Two endless 2-second animators drive the same overlay; each uses only half of the 0 to 1
     * progress and alpha is held at 1. For a 400 px button at 0.25 the first mirrors the overlay
     * (scaleX -1) and places it at -200 px. At 0.75 the second unmirrors it and places it at 400 -
     * 200 = 200 px, so it moves from 400 px back toward 0 over the second half.
     */
    private fun startAnimationCreateNowAlpha() {
        ViewAnimator.animate(uiHomeBgAlpha)
            .alpha(1f, 1f)
            .onStart(AnimationListener.Start {

            })
            .onStop(AnimationListener.Stop {

            })
            .custom(AnimationListener.Update<View> { _, value ->
                if (value < 0.5) {
                    uiHomeBgAlpha?.scaleX = -1f
                    val pos = (value - 0.5f) * 2f
                    uiHomeBgAlpha?.translationX = mWidthTextViewCreateNow * pos
                }
            }, 0f, 1f).repeatCount(ValueAnimator.INFINITE).repeatMode(ValueAnimator.RESTART)
            .duration(2000).start()
        ViewAnimator.animate(uiHomeBgAlpha)
            .alpha(1f, 1f)
            .onStart(AnimationListener.Start {

            })
            .onStop(AnimationListener.Stop {

            })
            .custom(AnimationListener.Update<View> { _, value ->
                if (value > 0.5) {
                    uiHomeBgAlpha?.scaleX = 1f
                    val pos = (value - 0.5f) * 2f
                    uiHomeBgAlpha?.translationX = mWidthTextViewCreateNow - (mWidthTextViewCreateNow * pos)
                }
            }, 0f, 1f).repeatCount(ValueAnimator.INFINITE).repeatMode(ValueAnimator.RESTART)
            .duration(2000).start()
    }

    /**
     * Same two-animator sweep as startAnimationCreateNowAlpha, applied to the rate-app overlay and
     * its measured width.
     */
    private fun startAnimationRateApp() {
        ViewAnimator.animate(uiHomeBgAlpha2)
            .alpha(1f, 1f)
            .onStart(AnimationListener.Start {

            })
            .onStop(AnimationListener.Stop {

            })
            .custom(AnimationListener.Update<View> { _, value ->
                if (value < 0.5) {

                    uiHomeBgAlpha2?.scaleX = -1f
                    val pos = (value - 0.5f) * 2f
                    uiHomeBgAlpha2?.translationX = mWidthTextViewRateApp * pos
                }
            }, 0f, 1f).repeatCount(ValueAnimator.INFINITE).repeatMode(ValueAnimator.RESTART)
            .duration(2000).start()
        ViewAnimator.animate(uiHomeBgAlpha2)
            .alpha(1f, 1f)
            .onStart(AnimationListener.Start {

            })
            .onStop(AnimationListener.Stop {

            })
            .custom(AnimationListener.Update<View> { _, value ->
                if (value > 0.5) {

                    uiHomeBgAlpha2?.scaleX = 1f
                    val pos = (value - 0.5f) * 2f
                    uiHomeBgAlpha2?.translationX = mWidthTextViewRateApp - (mWidthTextViewRateApp * pos)
                }
            }, 0f, 1f).repeatCount(ValueAnimator.INFINITE).repeatMode(ValueAnimator.RESTART)
            .duration(2000).start()
    }

    /**
     * Makes exactly one of the three tab roots visible. The home root may still be null before the
     * first showUiHomeMenu, hence the safe calls.
     */
    private fun changeLayoutInHome(uiHomeLayout: View) {
        uiHomeMenuRootLayout?.visibility = View.GONE
        uiHomeGalleryRootLayout?.visibility = View.GONE
        uiHomeTemplateRootLayout?.visibility = View.GONE
        uiHomeLayout.visibility = View.VISIBLE
    }

    /**
     * Only the home tab shows the top tab bar.
     */
    private fun showToolbar(isShow: Boolean) {
        if (isShow) {
            uiHomeLayoutTabBar?.visibility = View.VISIBLE
        } else {
            uiHomeLayoutTabBar?.visibility = View.GONE
        }
    }

    /**
     * Rebuilds both lists in place, because the adapter and the all-projects view hold these same
     * instances. With 15 projects, the home row gets the first 10 plus one blank placeholder (11
     * items) and all 15 go to the all-projects view; with 10 or fewer, all are shown and no
     * placeholder is added. An empty input hides the section and returns early.
     */
    fun setListKeyProject(listProject: ArrayList<HomeProject>) {
        listHomeProject?.clear()
        listAllProject?.clear()
        if (listProject.isEmpty()) {
            allProjectView?.setListProject(listAllProject!!)
            llViewProject?.visibility = View.GONE
            btnViewAllProject?.visibility = View.GONE
            homeProjectAdapter?.notifyDataSetChanged()
            return
        }
        listAllProject?.addAll(listProject)
        if (listProject.size > 10) {
            // Walks every index but keeps only indices 0 to 9.
            for (i in listProject.indices) {
                if (i < 10) {
                    listHomeProject?.add(listProject[i])
                }
            }
            // A placeholder whose key and path are both empty; the adapter click handler treats it
            // as "open all projects".
            listHomeProject?.add(HomeProject("", "", "", "", ""))
        } else {
            listHomeProject?.addAll(listProject)
        }
        llViewProject?.visibility = View.VISIBLE
        btnViewAllProject?.visibility = View.VISIBLE
        allProjectView?.setListProject(listAllProject!!)
        // The adapter is created on the first non-empty list and only notified after that.
        if (homeProjectAdapter != null) {
            homeProjectAdapter!!.notifyDataSetChanged()
        } else {
            initAdapterProject()
        }
    }

    /**
     * The all-projects view gets the first chance to handle back. If it passes back on, a visible
     * video overlay is closed first, then an open template search, and only then does success run.
     * With a null allProjectView, success isn't called at all.
     */
    fun backHome(success: () -> Unit) {
        if (allProjectView != null) {
            allProjectView?.onBackView {
                if (rlViewShowVideo != null && rlViewShowVideo!!.visibility == View.VISIBLE) {
                    templateView?.stopVideo()
                    rlViewShowVideo?.visibility = View.GONE
                } else if (templateView!!.searchTemplate!!.isShow()) {
                    templateView!!.searchTemplate!!.show(false)
                } else {
                    success()
                }
            }

        }
    }

    /**
     * Forwards to the all-projects view's backHome.
     */
    fun backSelect() {
        allProjectView?.backHome()
    }

    /**
     * Returns true when back was used to leave delete mode, so the caller can stop there.
     */
    fun checkShowLayoutDeleteWhenBack(): Boolean {
        if (uiHomeBottomLayoutDelete != null && uiHomeBottomLayoutDelete!!.visibility == View.VISIBLE) {
            resetViewDelete()
            return true
        }
        return false
    }

    private fun initAdapterProject() {
        // A click on the placeholder (empty key and path) opens the all-projects view; any real
        // project goes to the home listener.
        homeProjectAdapter = HomeProjectAdapter(listHomeProject!!, mWidthScreen) {
            if (it.key.isEmpty() && it.path.isEmpty()) {
                allProjectView?.show(true)
            } else {
                mOnHomeListener?.onClickItemProject(it)
            }
        }
        rcViewProjectHome?.adapter = homeProjectAdapter!!
        rcViewProjectHome?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    }

    //gallery
    private fun getDataFromPath(act: Activity) {
        if (!mCalledGallery) {
            mCalledGallery = true
            uiHomeGalleryLayoutChild?.visibility = View.GONE
            uiHomeLayoutLoading?.visibility = View.VISIBLE

            callAdsInGallery()

            Handler(Looper.getMainLooper()).postDelayed(
                {
                    // load the gallery lists off the main thread, then fill the pager
                    BaseRx().observableCreate(
                        DataFromPathScanner(this, act),
                        IgnoreDataFromPathString,
                        IgnoreDataFromPathError,
                    )
                },
                200,
            )
        }
    }

    /**
     * Any value other than "TAB_TEMPLATE", including "TAB_GALLERY", selects home.
     */
    fun setTab(tabSelect: String) {
        if (tabSelect == "TAB_TEMPLATE") {
            selectTabTemplate()
        } else {
            selectTabHome()
        }
    }

    /**
     * Runs after each scan. The first time it creates the four fragments in the order video,
     * music, GIF, photo, which matches the page indexes 0 to 3 in setTextTabLayoutGallery. Later
     * calls only push the refreshed lists into the existing fragments. Either way it ends by
     * hiding the loading view.
     */
    internal fun initViewPager() {
        if (mGalleryVideoFragment != null && mGalleryMp3Fragment != null && mGalleryGifFragment != null && mGalleryPhotoFragment != null) {
            mGalleryVideoFragment?.setDataAdapter(mListVideo)
            mGalleryMp3Fragment?.setDataAdapter(mListMusic)
            mGalleryGifFragment?.setDataAdapter(mListGif)
            mGalleryPhotoFragment?.setDataAdapter(mListPhoto)
        } else {
            mAdapterPager = GalleryViewPagerAdapter(supportFragmentManager)
            mGalleryVideoFragment = GalleryVideoFragment.newInstance(this, mListVideo, mOnGalleryInterface)
            mAdapterPager!!.addFragment(mGalleryVideoFragment!!, getString(R.string.gallery_video))
            mGalleryMp3Fragment = GalleryMp3Fragment.newInstance(this, mListMusic, mOnGalleryInterface)
            mAdapterPager!!.addFragment(mGalleryMp3Fragment!!, getString(R.string.gallery_music))
            mGalleryGifFragment = GalleryGifFragment.newInstance(this, mListGif, mOnGalleryInterface)
            mAdapterPager!!.addFragment(mGalleryGifFragment!!, getString(R.string.gallery_gif))
            mGalleryPhotoFragment = GalleryPhotoFragment.newInstance(this, mListPhoto, mOnGalleryInterface)
            mAdapterPager!!.addFragment(mGalleryPhotoFragment!!, getString(R.string.gallery_photo))

            galleryViewPager!!.adapter = mAdapterPager
            galleryTabLayoutTop!!.setupWithViewPager(galleryViewPager)
            // Posted so the tab layout has been measured. A 1000 px wide layout with four tabs
            // gives a 250 px indicator.
            galleryTabLayoutTop!!.post {
                mIndicatorWidth = galleryTabLayoutTop!!.width / galleryTabLayoutTop!!.tabCount

                val indicatorParams = galleryIndicatorTop!!.layoutParams as FrameLayout.LayoutParams

                indicatorParams.width = mIndicatorWidth!!
                galleryIndicatorTop!!.layoutParams = indicatorParams
            }
            galleryViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                // The argument here is the scroll state, and 0 is ViewPager.SCROLL_STATE_IDLE. The
                // gallery ad bar is hidden whenever the state changes and is re-evaluated for the
                // current page once scrolling settles.
                override fun onPageScrollStateChanged(position: Int) {
                    galleryLayoutAds?.visibility = View.GONE
                    if (position == 0) {
                        setTextTabLayoutGalleryAds(galleryViewPager!!.currentItem)
                    }
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int,
                ) {
                    // Recomputed on every scroll frame, so the indicator follows changes in the
                    // tab layout width.
                    mIndicatorWidth = galleryTabLayoutTop!!.width / galleryTabLayoutTop!!.tabCount

                    // Set the indicator position accordingly
                    val indicatorParams = galleryIndicatorTop!!.layoutParams as FrameLayout.LayoutParams

                    // Multiply positionOffset by indicatorWidth to get accurate indicator progress
                    // while swiping between pages
                    mTranslationOffset = (positionOffset + position) * mIndicatorWidth!!
                    // With a 250 px indicator, swiping from page 1 at offset 0.4 gives a left
                    // margin of (0.4 + 1) × 250 = 350 px.
                    indicatorParams.leftMargin = mTranslationOffset!!.toInt()
                    galleryIndicatorTop!!.layoutParams = indicatorParams
                }

                // Changing page clears any delete selection and hides the ad bar until scrolling
                // goes idle.
                override fun onPageSelected(position: Int) {
                    setTextTabLayoutGallery(position)
                    resetViewDelete()
                    galleryLayoutAds?.visibility = View.GONE
                }
            })
        }

        // With four pages, a limit of 4 keeps every fragment attached while swiping.
        galleryViewPager?.offscreenPageLimit = 4
        setTextTabLayoutGallery(galleryViewPager!!.currentItem)
        uiHomeGalleryLayoutChild?.visibility = View.VISIBLE
        uiHomeLayoutLoading?.visibility = View.GONE
    }

    /**
     * Indexes follow the fragment order in initViewPager; 3 and any higher index show the photo
     * title.
     */
    fun setTextTabLayoutGallery(pos: Int) {
        when (pos) {
            0 -> {
                galleryTvTop?.text = getString(R.string.gallery_video)
            }

            1 -> {
                galleryTvTop?.text = getString(R.string.gallery_music)
            }

            2 -> {
                galleryTvTop?.text = getString(R.string.gallery_gif)
            }

            else -> {
                galleryTvTop?.text = getString(R.string.gallery_photo)
            }
        }
    }

    /**
     * The ad bar fades in only on pages 1 and 3 or higher (music and photo); it is hidden on video
     * and GIF.
     */
    fun setTextTabLayoutGalleryAds(pos: Int) {
        when (pos) {
            0 -> {
                galleryLayoutAds?.visibility = View.GONE
            }

            1 -> {
                showViewAlpha(galleryLayoutAds!!)
            }

            2 -> {
                galleryLayoutAds?.visibility = View.GONE
            }

            else -> {
                showViewAlpha(galleryLayoutAds!!)
            }
        }
    }

    /**
     * Makes galleryLayoutAds visible whatever view is passed, then fades in the passed view over
     * 100 ms; the only callers pass galleryLayoutAds itself.
     */
    private fun showViewAlpha(v: View) {
        galleryLayoutAds?.visibility = View.VISIBLE
        ViewAnimator.animate(v)
            .alpha(0f, 1f)
            .duration(100)
            .start()
    }

    /**
     * Swaps bars only when the delete bar is hidden: the function bar fades out while sliding 60
     * px down, and the delete bar slides up into place. The count is updated on every call, so
     * selecting 3 items shows "3".
     */
    fun visibleLayoutDelete(size: Int) {
        if (uiHomeBottomLayoutDelete != null) {
            if (uiHomeBottomLayoutDelete!!.visibility == View.GONE) {
                ViewAnimator.animate(uiHomeBottomLayoutFunction)
                    .alpha(1f, 0f)
                    .translationY(0f, 60f)
                    .duration(100)
                    .onStop(AnimationListener.Stop {
                        uiHomeBottomLayoutFunction?.visibility = View.GONE
                    }).start()
                ViewAnimator.animate(uiHomeBottomLayoutDelete)
                    .alpha(0f, 1f)
                    .translationY(60f, 0f)
                    .duration(100)
                    .onStart(AnimationListener.Start {
                        uiHomeBottomLayoutDelete?.visibility = View.VISIBLE
                    }).start()
            }
        }
        uiHomeBottomTvSizeSelected?.text = size.toString()
    }

    /**
     * Reverses the swap from visibleLayoutDelete, and only when the delete bar is visible; the
     * count text is cleared either way.
     */
    fun hideLayoutDelete() {
        if (uiHomeBottomLayoutDelete != null && uiHomeBottomLayoutDelete!!.visibility == View.VISIBLE) {
            ViewAnimator.animate(uiHomeBottomLayoutFunction)
                .alpha(0f, 1f)
                .translationY(60f, 0f)
                .duration(100)
                .onStart(AnimationListener.Start {
                    uiHomeBottomLayoutFunction?.visibility = View.VISIBLE
                }).start()
            ViewAnimator.animate(uiHomeBottomLayoutDelete)
                .alpha(1f, 0f)
                .translationY(0f, 60f)
                .duration(100)
                .onStop(AnimationListener.Stop {
                    uiHomeBottomLayoutDelete?.visibility = View.GONE
                }).start()
        }
        uiHomeBottomTvSizeSelected?.text = ""
    }

    /**
     * Clears the selections in all fragments before hiding the bar, so no fragment keeps items
     * marked after delete mode ends.
     */
    fun resetViewDelete() {
        clearAllChooseDeleteInAllFrg()
        hideLayoutDelete()
    }

    private fun clearAllChooseDeleteInAllFrg() {
        mGalleryVideoFragment?.hideChooseDelete()
        mGalleryMp3Fragment?.hideChooseDelete()
        mGalleryGifFragment?.hideChooseDelete()
        mGalleryPhotoFragment?.hideChooseDelete()
    }

    fun checkTutorial() {
        // hawkUtilsTutorial is set in onCreate and the cached list is asserted non-null; the card
        // is shown only while the cache is empty.
        if (hawkUtilsTutorial?.listAllDataCache!!.isNotEmpty()) {
            llTutorialStory?.visibility = View.GONE
        } else {
            llTutorialStory?.visibility = View.VISIBLE
        }
    }

    /**
     * Each fragment deletes its own chosen files; then the project removal dialog may follow.
     */
    private fun removeAllFileChooseInFragment() {
        mGalleryVideoFragment?.deleteFileChoose()
        mGalleryMp3Fragment?.deleteFileChoose()
        mGalleryGifFragment?.deleteFileChoose()
        mGalleryPhotoFragment?.deleteFileChoose()
        removeItemProject()
    }

    private fun removeItemProject() {
        // Returns early only when the delete list exists and is empty. A null view or list makes
        // the comparison false, so the dialog is still shown.
        if (allProjectView?.mListVideoDelete?.isEmpty() == true) {
            return
        }
        val dialogDelete = DeleteDialog(this) {
            // A confirm within one second of the last accepted one is ignored. With time = 10 000
            // ms, a confirm at 10 600 is dropped and one at 11 200 is accepted and stored.
            if (System.currentTimeMillis() - time > 1000) {
                time = System.currentTimeMillis()
                showLoading(true)
                // GlobalScope.launch with no dispatcher runs on Dispatchers.Default and isn't tied
                // to the activity's lifecycle.
                GlobalScope.launch {
                    // Removes every selected project, then resets the loading view, the delete bar
                    // and the all-projects view on the UI thread.
                    g3.videov2.module.uihome.activity.removeItemProject(this@UiHomeActivity)
                }
            }
        }
        dialogDelete.show()
    }

    /**
     * Closing the intro slides is also the point where the notification permission is requested.
     */
    fun hideIntro() {
        manageTutorial?.hideSlide()
        requestNotificationPermission()
    }

    /**
     * Cancels the intro's pending timer, when one exists.
     */
    fun cancelTimeOpenIntro() {
        manageTutorial?.countTimeOpenAds?.cancel()
    }

    fun checkShowIntroSlideOrRate() {
        manageTutorial?.checkShowIntroSlideOrRate()
    }

    //top app
    private fun getDataTopAppFromServerOrHawk() {
        val daTopApp = Hawk.get<TopAppResponseModel>("HAWK_TOP_APP_DATA", null)
        val topAppReload = Hawk.get<Int>("HAWK_TOP_APP_RELOAD", 0)
        if (daTopApp == null || (topAppReload != null && topAppReload == 0)) {
            mNetworkConnectivity.checkInternetConnection {
                // The connectivity result is handed back to the UI thread before the API call,
                // since a successful call updates views in readDataTopApp.
                this@UiHomeActivity.runOnUiThread {
                    if (it) {
                        callApiDataTopApp()
                    }
                }
            }
        } else {
            readDataTopApp(daTopApp)
        }
    }

    private fun callApiDataTopApp() {
        TopAppDataFactory().getDataTopApp(
            CompositeDisposable(),
            BASE_URL_TOP_APP,
            URL_TOP_APP_ONLINE,
            { daTopApp ->
                Hawk.put("HAWK_TOP_APP_DATA", daTopApp)
                readDataTopApp(daTopApp)
            },
            IgnoreTopAppApiError,
        )
    }

    /**
     * The list is filtered down to apps that are not installed. If none remain, the section is
     * hidden; otherwise a new adapter is built over the new list.
     */
    private fun readDataTopApp(topAppResponseModel: TopAppResponseModel?) {
        if (topAppResponseModel == null) {
            return
        }
        TopAppDataFactory().readDataTopApp(topAppResponseModel) { dataTopApps ->
            mListDataTopApp.clear()
            mListDataTopApp = UiHomeAppUtils().getAppNotInstalled(this, dataTopApps)
            if (mListDataTopApp.isEmpty()) {
                uiHomeLayoutTopApp?.visibility = View.GONE
            } else {
                uiHomeLayoutTopApp?.visibility = View.VISIBLE
                // A tap hands the app to the home listener, which opens its store page.
                val adapter = TopAppAdapter(mListDataTopApp, TopAppItemClickHandler(this))
                uiHomeRvTopApp?.adapter = adapter
            }
        }
    }

    /**
     * Uses request code 2001, which onRequestPermissionsResult routes to its storage handler. Here
     * a grant runs the given action. A permanent denial shows a dialog that can open the app
     * settings, and a rationale case shows a dialog that can ask again.
     */
    fun requestMultiplePermissionWithListener(onPermissionGranted: () -> Unit) {
        requestPermissionsActivity(
            2001, PermissionConstants.listPermissionsStorage,
            object : RequestPermissionListener {
                override fun onPermissionGranted() {
                    onPermissionGranted.invoke()
                }

                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    PermissionAppUtils.showDialogDenied(
                        this@UiHomeActivity, OpenAppSettingsWrapper(openAppSetting), NoOpPermissionDenied)
                }

                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(
                        this@UiHomeActivity, RequestPermissionAction(requestPermission), PermissionRationaleShownAction)
                }

            },
        )

    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Older versions
     * schedule the widget alarm at once.
     */
    private fun requestNotificationPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (UtilLibKotlin.isPermissionAllow(this, android.Manifest.permission.POST_NOTIFICATIONS)) {
                AppAlarmManager.scheduleRepeatingLockscreenWidget(this)
            } else {
                // Scheduled in onRequestPermissionsResult once the user allows it.
                UtilLibKotlin.requestPermission(this, android.Manifest.permission.POST_NOTIFICATIONS, REQUEST_CODE_POST_NOTIFICATIONS)
            }
        } else {
            AppAlarmManager.scheduleRepeatingLockscreenWidget(this)
        }
    }

    /**
     * Shares the loading view with the gallery scan, which hides it again in initViewPager.
     */
    fun showLoading(isShow: Boolean) {
        if (isShow) {
            uiHomeLayoutLoading?.visibility = View.VISIBLE
        } else {
            uiHomeLayoutLoading?.visibility = View.GONE
        }
    }

    /**
     * Called from onResume, so the next gallery open runs a fresh scan.
     */
    fun setReloadGallery() {
        mCalledGallery = false
    }

    /**
     * False when there is no tutorial manager view.
     */
    fun isShowTutorial(): Boolean {
        return (manageTutorial != null && manageTutorial!!.isShowView())
    }

}
