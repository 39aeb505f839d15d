package g3.videov2.direct.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.orhanobut.hawk.Hawk

import g3.module.pickimage.entities.ItemTemplateModel
import g3.module.pickimage.entities.ListTemplateModel
import g3.module.pickimage.entities.TypeTemplateModel
import g3.moduleadsmanager.AdsManager
import g3.moduleadsmanager.AppOpenManager
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.music.FileAudioHandle
import g3.version2.photos.TypeClip
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemPhotoData
import g3.version2.saveproject.objectData.VideoData
import g3.version2.text.font.TextOnDownloadFile
import g3.version2.themes.entities.ItemThemeData
import g3.videoeditor.AppConfig
import g3.videoeditor.GlobalApplication
import g3.videoeditor.InApp
import g3.videoeditor.activity.DirectSaveDoneActivity
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.MainPickImageActivity
import g3.videoeditor.database.APIFactory
import g3.videoeditor.popup.PopupBackMenu
import g3.videoeditor.popup.PopupConfirmGoOut
import g3.videoeditor.popup.PopupLoading
import g3.videoeditor.popup.PopupVip
import g3.videoeditor.util.AppUtil
import g3.videoeditor.util.VideoUtil
import g3.videov2.direct.activity.tool.DirectAdjustmentVideoActivity
import g3.videov2.direct.activity.tool.DirectConvertVideoToGifActivity
import g3.videov2.direct.activity.tool.DirectConvertVideoToMp3Activity
import g3.videov2.direct.activity.tool.DirectCropVideoActivity
import g3.videov2.direct.activity.tool.DirectFASVideoActivity
import g3.videov2.direct.activity.tool.DirectFilterVideoActivity
import g3.videov2.direct.activity.tool.DirectFormatVideoActivity
import g3.videov2.direct.activity.tool.DirectMergeVideoActivity
import g3.videov2.direct.activity.tool.DirectRemoveAudioVideoActivity
import g3.videov2.direct.activity.tool.DirectReplaceAudioVideoActivity
import g3.videov2.direct.activity.tool.DirectReverseVideoActivity
import g3.videov2.direct.activity.tool.DirectRotateVideoActivity
import g3.videov2.direct.activity.tool.DirectSnapVideoActivity
import g3.videov2.direct.activity.tool.DirectTrimmerActivity
import g3.videov2.module.libcheckinternet.network.AppExecutors
import g3.videov2.module.libcheckinternet.network.NetworkConnectivity
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.appinterface.OnGalleryInterface
import g3.videov2.module.uihome.appinterface.OnHomeListener
import g3.videov2.module.uihome.appinterface.OnSettingInterface
import g3.videov2.module.uihome.dialog.SettingDialog
import g3.videov2.module.uihome.entities.HomeProject
import g3.videov2.module.uihome.entities.TopAppDataModel
import g3.videov2.module.uihome.template.view.SearchTemplate
import g3.videov2.module.uihome.template.view.TemplateView
import g3.videov2.module.uihome.utils.Constants

import java.io.File

import kotlin.jvm.internal.Ref

import lib.admob.NativeLoaderCache
import lib.myfirebase.MyFirebase
import lib.mylibutils.MyLog

import zensaria.util.UtilLib
import g3.videov2.module.selectvideo.utils.PickVideoUtils
import g3.videov2.module.toolsvideo.utils.ToolsVideoConstant
import g3.module.pickimage.activity.PickImageActivity
import g3.videov2.module.uihome.activity.SaveDoneActivityV2

class DirectUiHomeActivity : UiHomeActivity() {
    /**
     * Interstitial loaded by checkAdsOpenApp to replace the open-app ad; it is assigned only in
     * onAdLoaded and shown on a later countdown tick.
     */
    var interstitialAd: InterstitialAd? = null
    /**
     * Becomes true once that interstitial has loaded; together with isCountDownTimerRunning it
     * lets a later tick take the show branch.
     */
    var isLoadInterstitial = false
    /**
     * Set when the replacement interstitial fails to load; later ticks then skip the replacement
     * path and go to the open-app ad branch.
     */
    var isNextCheckOpen = false
    /**
     * Set just before the replacement interstitial is shown; the finish handler and
     * checkAdsOpenApp then call checkShowIntroSlideOrRate directly instead of showing the open-app
     * ad.
     */
    var isShowingInterstitial = false
    /**
     * Makes only the first qualifying tick request an interstitial; every later tick takes the
     * show branch instead.
     */
    var isStartLoadInterstitial = false
    var mPopupVip: PopupVip? = null
    var managerData: ManagerData? = null
    var popupBackMenu: PopupBackMenu? = null
    var popupLoading: PopupLoading? = null
    /**
     * Template folder that onActivityResult hands to the editor when the picker returns a template
     * pick.
     */
    var pathTemplate: String = ""

    private val ADMOB_ADS = "ADMOB"
    private var typeAds: String = ADMOB_ADS
    /**
     * Tool chosen on the home screen; it must survive the trip through the video picker, because
     * startToolVideo reads it only when the picker's result arrives.
     */
    var mTypeToolVideoSelected: TypeToolVideo = TypeToolVideo.TRIMMER
    var TAG = "checkLoadOpenAdsAndInter"
    /**
     * Starts true; the show branch of checkAdsOpenApp requires it along with isLoadInterstitial.
     */
    var isCountDownTimerRunning = true
    /**
     * Cleared and rebuilt on each getListProject call, then passed to setListKeyProject.
     */
    private val listProject = ArrayList<HomeProject>()
    /**
     * Used only by downloadTemplate to check connectivity before a download starts.
     */
    private val mNetworkConnectivity = NetworkConnectivity(AppExecutors(), this)

    /**
     * Both paths are reset by every downloadTemplate call to folders under filesDir.
     */
    var mPathFolderDownload = ""
    var mPathFolderExtract = ""

    /**
     * Called from the splash-hide hook set in onCreate, right after loadAds.
     */
    override fun callAdsInGallery() {
        InstanceConnectLibWithAds.loadAdsNative(galleryLayoutAds, InstanceConnectLibWithAds.native180)
    }

    /**
     * The template tab loads no ad here.
     */
    override fun callAdsInTemplate() {}

    /**
     * Loads the large native ad into the home layout and the small one into llViewAdsShowTmp. The
     * callback registered with NativeLoaderCache redisplays the home ad whenever the cache
     * requests a display of all ads, and does nothing while uiHomeLayoutAds is null. It runs only
     * after the splash hides.
     */
    private fun loadAds() {
        InstanceConnectLibWithAds.loadAdsNative(uiHomeLayoutAds, InstanceConnectLibWithAds.nativeLager)
        InstanceConnectLibWithAds.loadAdsNative(g3.videoeditor.R.layout.admob_native_ad_small_template_layout,
            findViewById<LinearLayout>(g3.videoeditor.R.id.llViewAdsShowTmp),
            InstanceConnectLibWithAds.nativeSmall
        )
        NativeLoaderCache.setOnCallDisplayAll {
            uiHomeLayoutAds?.let {
                NativeLoaderCache.reDisplay(this, it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the tool chosen before recreation; valueOf throws if the saved name matches no
        // constant of TypeToolVideo.
        savedInstanceState?.getString(KEY_TYPE_TOOL_SELECTED)?.let { mTypeToolVideoSelected = TypeToolVideo.valueOf(it) }
        // Tab switches only log an event, except the home tab, which also redisplays the cached
        // native ad in the home layout.
        onTabSelectedListener = { tag ->
            when (tag) {
                "TAB_GALLERY" -> MyFirebase.sendEvent(this@DirectUiHomeActivity, true, "CLICK_TAB_GALLERY")
                "TAB_TEMPLATE" -> MyFirebase.sendEvent(this@DirectUiHomeActivity, true, "CLICK_TAB_TEM")
                "TAB_HOME" -> {
                    MyFirebase.sendEvent(this@DirectUiHomeActivity, true, "CLICK_TAB_HOME")
                    uiHomeLayoutAds?.let {
                        NativeLoaderCache.reDisplay(
                            this@DirectUiHomeActivity,
                            it
                        )
                    }
                }
            }
        }

        // Ads load when the splash hides, not in onCreate itself.
        manageTutorial?.onManagerSplashHide = {
            loadAds()
            callAdsInGallery()
        }
        mPopupVip = PopupVip(this, this)
        initBack()
        // getListProject in onResume depends on this instance, because it dereferences the cached
        // key list with !!.
        managerData = ManagerData(this)
        listenerHome()
        // The save-done screen's "trending template" button asks for the template tab.
        if (intent.getBooleanExtra("KEY_SELECT_TEMPLATE", false)) {
            checkIntent()
        }

        // A layout without the template view or its search view throws here; the exception is only
        // printed, so onCreate still completes.
        try {
            val templateView = findViewById<TemplateView>(g3.videoeditor.R.id.templateView)

            // Drag counter local to this block; it is only incremented and is never read.
            var countPageChangedSelected = 0
            templateView.onShowPreviewTemplate = {
                MyFirebase.sendEvent(this, true, "SHOW_PREVIEW_TEMPLATE")
            }
            templateView.onDragPreviewTemplate = {
                MyFirebase.sendEvent(this, true, "DRAG_PREVIEW_TEMPLATE")
                countPageChangedSelected++
            }
            templateView.findViewById<SearchTemplate>(g3.videoeditor.R.id.searchTemplate)
                .onShowResultSearchTemplate = {
                    MyFirebase.sendEvent(this, true, "SHOW_RESULT_SEARCH_TEMPLATE")
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Called from setStringUrlAndPath; a failure to start the audio handler is printed and does
     * not stop the home screen.
     */
    private fun loadAudioDevice() {
        try {
            FileAudioHandle.instance.onCreate(this, application)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initBack() {
        popupBackMenu = PopupBackMenu(this)
    }

    private fun checkIntent() {
        MyLog.d("LOC_VP_TAB", "isShowTemplate=true")
        setTab("TAB_TEMPLATE")
    }

    private fun listenerHome() {
        mOnHomeListener = object : OnHomeListener {
            override fun onClickVipTmp() {
                super.onClickVipTmp()
                mPopupVip?.show()
            }

            // When isFinish is true, the intro timer is cancelled and the open-app ad is shown
            // with CheckShowIntroOrRateAction as its dismiss action, unless the replacement
            // interstitial is already showing, in which case checkShowIntroSlideOrRate runs
            // directly. Otherwise the remaining millis go to checkAdsOpenApp.
            override fun checkLoadOpenAdsAndInter(
                isFinish: Boolean,
                millisUntilFinishedParam: Long
            ) {
                super.checkLoadOpenAdsAndInter(isFinish, millisUntilFinishedParam)
                if (isFinish) {
                    MyLog.d("checkLoadOpenAdsAndInter", "isFinish = true")
                    cancelTimeOpenIntro()
                    if (!isShowingInterstitial) {
                        showAdsOpen(CheckShowIntroOrRateAction(this@DirectUiHomeActivity))
                    } else {
                        checkShowIntroSlideOrRate()
                    }

                } else {
                    MyLog.d(
                        "checkLoadOpenAdsAndInter",
                        "checkAdsOpenApp"
                    )
                    checkAdsOpenApp(
                        millisUntilFinishedParam
                    )
                }
            }

            // If AdsManager reports a loaded interstitial, it is shown and HideIntroAction runs on
            // the UI thread afterwards; otherwise the intro is hidden at once.
            override fun onCheckInterstitialAds() {
                super.onCheckInterstitialAds()
                if (AdsManager.getInstance()
                        ?.isInterstitialLoaded == true
                ) {
                    InstanceConnectLibWithAds.showInterstitial {
                        runOnUiThread(HideIntroAction(this@DirectUiHomeActivity))
                    }
                } else {
                    hideIntro()
                }
            }

            // Each tool button records its tool and opens the video picker; only JOINER lets the
            // picker return several videos.
            override fun onClickBtnVideoToGif() {
                pickVideoWidthTool(TypeToolVideo.VIDEO_TO_GIF)
            }

            override fun onClickBtnJoiner() {
                pickVideoWidthTool(TypeToolVideo.JOINER)
            }

            override fun onClickBtnCropVideo() {
                pickVideoWidthTool(TypeToolVideo.CROP_VIDEO)
            }

            override fun onClickBtnAdjustVideo() {
                pickVideoWidthTool(TypeToolVideo.ADJUST_VIDEO)
            }

            override fun onClickBtnRemoveAudioVideo() {
                pickVideoWidthTool(TypeToolVideo.REMOVE_AUDIO_VIDEO)
            }

            override fun onClickBtnSnapVideo() {
                pickVideoWidthTool(TypeToolVideo.SNAP_VIDEO)
            }

            override fun onClickBtnFastAndSlow() {
                pickVideoWidthTool(TypeToolVideo.FAST_AND_SLOW_VIDEO)

            }

            override fun onClickBtnVideoMp3() {
                pickVideoWidthTool(TypeToolVideo.VIDEO_TO_MP3)
            }

            override fun onClickBtnRotateVideo() {
                pickVideoWidthTool(TypeToolVideo.ROTATE_VIDEO)
            }

            override fun onClickBtnReverseVideo() {
                pickVideoWidthTool(TypeToolVideo.REVERSE_VIDEO)
            }

            override fun onClickBtnTrimmer() {
                pickVideoWidthTool(TypeToolVideo.TRIMMER)
            }

            override fun onClickBtnFormatVideo() {
                pickVideoWidthTool(TypeToolVideo.FORMAT_VIDEO)
            }

            override fun onClickBtnFilterVideo() {
                pickVideoWidthTool(TypeToolVideo.FILTER_VIDEO)
            }

            override fun onClickBtnAddAudio() {
                pickVideoWidthTool(TypeToolVideo.ADD_AUDIO)
            }

            override fun onClickBtnResizeVideo() {
            }

            override fun onClickBtnSetting() {
                MyFirebase.sendEvent(this@DirectUiHomeActivity, true, "CLICK_ICON_SETTING")
                // The dialog receives the VIP state as it stands when the dialog opens.
                val dialog = SettingDialog(this@DirectUiHomeActivity, InApp.isVip)
                dialog.setOnSettingInterface(SettingInterfaceImpl(dialog, this@DirectUiHomeActivity))
                dialog.show()
            }

            override fun onClickBtnVip() {
                mPopupVip?.show()
            }

            override fun onClickItemProject(item: HomeProject) {
                super.onClickItemProject(item)
                MyFirebase.sendEvent(this@DirectUiHomeActivity, true, "CLICK_ITEM_PROJECT")
                // Opening a saved project passes its clip paths and its key; the editor loads the
                // rest from the project data.
                InstanceConnectLibWithAds.showInterstitialWithTime(
                    OpenProjectAction(this@DirectUiHomeActivity, item),
                    InstanceConnectLibWithAds.time60s
                )
            }

            // Opens the multi-photo picker; its result returns to the CODE_REQUEST_PICK_IMAGE
            // branch of onActivityResult.
            override fun onClickBtnVideoMaker() {
                MyFirebase.sendEvent(this@DirectUiHomeActivity, true, "CLICK_BUTTON_VIDEO_MAKER")
                nextActivityMainEditor()
            }

            override fun onClickViewAllProject() {
                super.onClickViewAllProject()
                MyFirebase.sendEvent(this@DirectUiHomeActivity, true, "CLICK_BUTTON_VIEW_ALL_TEMPLATE")

            }

            override fun onClickBtnRateUs() {
                MyFirebase.sendEvent(this@DirectUiHomeActivity, true, "CLICK_BUTTON_RATE")
                // Rating goes through a confirmation popup, with RateUsAction as its action.
                val dialog =
                    PopupConfirmGoOut(this@DirectUiHomeActivity, RateUsAction(this@DirectUiHomeActivity))
                dialog.show()
            }


            // Passes only the app's package name to UtilLib.showDetailApp.
            override fun onClickTopApp(topApp: TopAppDataModel) {
                UtilLib.getInstance()
                    .showDetailApp(this@DirectUiHomeActivity, topApp.topAppPackageName)
            }

            override fun onClickTemplateUser(linkData: String, name: String) {
                super.onClickTemplateUser(linkData, name)

                // A cached extracted folder is used without downloading again. The user then picks
                // photos for the template's slots (its locked slots come filled from the folder),
                // and the picker's result opens the editor on the template.
                downloadTemplate(linkData,
                    name,
                    TemplateUserAction(this@DirectUiHomeActivity),
                    TemplateUserNoopAction)
            }

        }
        mOnGalleryInterface = object : OnGalleryInterface {
            override fun onClickItem(path: String) {
                // Only extensions in lowercase png, jpg and jpeg count as images, so "IMG.JPG"
                // goes to the else branch and opens as a single file.
                if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg")) {
                    // A one-image list is built, and the action receives a new copy of it.
                    val images: MutableList<String> =
                        ArrayList()
                    images.add(path)
                    InstanceConnectLibWithAds.showInterstitialWithTime(
                        DirectUiHomeActivityListenerHome2OnClickItem1(this@DirectUiHomeActivity, ArrayList(images)),
                        InstanceConnectLibWithAds.time60s
                    )
                } else {
                    // Any other path, such as one ending in ".mp4", goes to the single-path
                    // action.
                    InstanceConnectLibWithAds.showInterstitialWithTime(
                        DirectUiHomeActivityListenerHome2OnClickItem2(this@DirectUiHomeActivity, path),
                        InstanceConnectLibWithAds.time60s
                    )
                }
            }
        }
    }

    /**
     * Called on countdown ticks with the remaining milliseconds. Without a network, the intro
     * timer is cancelled and the intro or rate flow runs at once. The replacement path first loads
     * an interstitial on one tick and shows it on a later one, so the result depends on the order
     * of ticks and load callbacks.
     */
    private fun checkAdsOpenApp(
        mMillsLongFinished: Long
    ) {
        if (!UtilLib.getInstance().haveNetworkConnection(this)) {
            cancelTimeOpenIntro()
            checkShowIntroSlideOrRate()
            return
        }
        // Nothing happens until at most 7000 ms remain and remote config has been fetched: a tick
        // at 9000 ms does nothing, while one at 7000 ms enters.
        if ((mMillsLongFinished <= 7000) && GlobalApplication.isFetchRemote
        ) {
            val remoteController =
                GlobalApplication.getRemoteConfigApp(this)
            // The replacement path needs three things: remote config enables it, no earlier load
            // has failed, and AdsManager does not report isRequireSubmitRequestAdMob.
            if (remoteController.isReplaceOpenWithInter && !isNextCheckOpen && !AdsManager.getInstance1().isRequireSubmitRequestAdMob(this)) {
                if (!isStartLoadInterstitial) {
                    isStartLoadInterstitial = true
                    val finalRemoteController1 = remoteController
                    // Done action given to InterstitialAdCallback. On the UI thread it resets the
                    // AdsManager start timer unless isRequireSubmitRequestAdMob holds, then
                    // cancels the intro timer and continues to the intro or rate step.
                    val onInterShowDone: () -> Unit = {
                        runOnUiThread {
                            if (!AdsManager.getInstance1().isRequireSubmitRequestAdMob(this)) {
                                AdsManager.resetStartTimer()
                            }
                            cancelTimeOpenIntro()
                            checkShowIntroSlideOrRate()

                        }
                    }
                    MyLog.d(
                        TAG,
                        "idInterToReplaceOpen  = " + finalRemoteController1.idInterToReplaceOpen
                    )
                    // The load completes asynchronously, so this tick returns at once and a later
                    // tick sees isLoadInterstitial.
                    InterstitialAd.load(this,
                        finalRemoteController1.idInterToReplaceOpen,
                        AdRequest.Builder().build(),
                        object : InterstitialAdLoadCallback() {
                            override fun onAdFailedToLoad(adError: LoadAdError) {
                                MyLog.e(
                                    TAG,
                                    "loadInterstitial onAdFailedToLoad"
                                )
                                // After a failure, the next qualifying tick takes the
                                // isNextCheckOpen branch and shows the open-app ad.
                                isNextCheckOpen = true
                            }

                            override fun onAdLoaded(ad: InterstitialAd) {
                                isLoadInterstitial = true
                                interstitialAd = ad
                                MyLog.d(
                                    TAG,
                                    "loadInterstitial onAdLoaded"
                                )
                                interstitialAd?.fullScreenContentCallback =
                                    InterstitialAdCallback(this@DirectUiHomeActivity, onInterShowDone)
                            }
                        })
                } else if (isLoadInterstitial && isCountDownTimerRunning) {
                    // Marked before showing, so the finish handler will not also show the open-app
                    // ad.
                    isShowingInterstitial = true
                    cancelTimeOpenIntro()
                    if (!AdsManager.getInstance1().isRequireSubmitRequestAdMob(this)) {
                        interstitialAd?.show(this)
                    } else {
                        checkShowIntroSlideOrRate()
                    }
                }
            } else if (isNextCheckOpen) {
                cancelTimeOpenIntro()
                if (!isShowingInterstitial) {
                    showAdsOpen(CheckShowIntroOrRateAction(this))
                } else {
                    checkShowIntroSlideOrRate()
                }
            }

        }
    }

    /**
     * Runs each time home comes back, for example from the editor, so VIP state, ad visibility and
     * the project list are refreshed.
     */
    override fun onResume() {
        super.onResume()
        checkShowAdsPayPremium()
        getListProject()
        Constants.setVip1(InApp.isVip)
    }

    private fun checkShowAdsPayPremium() {
        if (InApp.isVip) {
            hideAds()
        }
    }

    /**
     * Hides both ad containers; nothing in this class makes them visible again.
     */
    private fun hideAds() {
        if (uiHomeLayoutAds != null) {
            uiHomeLayoutAds!!.visibility = View.GONE
        }
        if (galleryLayoutAds != null) {
            galleryLayoutAds!!.visibility = View.GONE
        }
    }

    private fun nextActivityMainEditor() {
        pickImages()
    }

    /**
     * Video clips contribute their video file path and every other clip its pathBitmap, in the
     * same order; empty input gives an empty list.
     */
    fun getListPathPhoto(listItemPhotoData: ArrayList<ItemPhotoData>): ArrayList<String> {
        val list = ArrayList<String>()
        for (i in listItemPhotoData.indices) {
            if (listItemPhotoData[i].typeClip === TypeClip.VIDEO) {
                list.add(listItemPhotoData[i].itemVideoData.pathFileVideo)
            } else {
                list.add(listItemPhotoData[i].pathBitmap)
            }
        }
        return list
    }


    /**
     * The popup is created lazily on first use, and the work is posted to the UI thread, so
     * download callbacks can call this too.
     */
    fun showLoading(isTrans: Boolean = false, message: String = "") {
        runOnUiThread {
            if (popupLoading == null) {
                popupLoading = PopupLoading(this, DirectUiHomeActivityShowLoading11)
            }
            popupLoading?.show(isTrans, message)
        }
    }

    fun hideLoading() {
        runOnUiThread {
            popupLoading?.dismiss()
        }
    }


    fun updateMessagePopupLoading(message: String) {
        runOnUiThread {
            popupLoading?.updateMessage(message)
        }
    }

    /**
     * Without an AppOpenManager instance, dismiss runs immediately; otherwise it is wrapped and
     * handed to showAdIfAvailable.
     */
    private fun showAdsOpen(dismiss: () -> Unit) {
        if (AppOpenManager.getInstance() == null) {
            dismiss()
        } else {
            AppOpenManager.getInstance()
                ?.showAdIfAvailable(DirectUiHomeActivityShowAdsOpen1(dismiss))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results act; a cancelled picker or tool leaves home unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PickImageActivity.CODE_REQUEST_PICK_IMAGE -> {
                    // The picker returns the template mode key when the pick was for a template;
                    // the editor then gets an empty image list and pathTemplate.
                    val typePickImage:String? = data?.extras?.getString("KEY_PICK_MULTIPLE_PHOTO_FOR_TEMPLATE")
                    if (typePickImage == "KEY_PICK_MULTIPLE_PHOTO_FOR_TEMPLATE") {
                        InstanceConnectLibWithAds.showInterstitialWithTime({
                            MainEditorActivity.startActivityMainEditor(
                                this@DirectUiHomeActivity,
                                arrayListOf(),
                                "",
                                pathTemplate
                            )
                        }, InstanceConnectLibWithAds.time30s)
                    } else {
                        val listImage = data?.extras?.getStringArrayList("KEY_GET_IMAGE")
                        // A missing or empty image list opens nothing.
                        if (!listImage.isNullOrEmpty()) {
                            InstanceConnectLibWithAds.showInterstitialWithTime({
                                MainEditorActivity.startActivityMainEditor(
                                    this@DirectUiHomeActivity,
                                    listImage,
                                    "",
                                    ""
                                )
                            }, InstanceConnectLibWithAds.time30s)
                        }
                    }

                }
                PickVideoUtils.REQUEST_PICK_VIDEO -> {
                    // Any exception while reading the picker's result is swallowed, and the tool
                    // does not start.
                    try {
                        val listPathVideo = data?.extras?.getStringArrayList("KEY_SELECT_TO_VIDEO")
                        if (!listPathVideo.isNullOrEmpty()) {
                            InstanceConnectLibWithAds.showInterstitialWithTime({
                                startToolVideo(listPathVideo)
                            }, InstanceConnectLibWithAds.time30s)
                        }
                    } catch (e: Exception) {
                    }
                }
                ToolsVideoConstant.REQUEST_TOOL_VIDEO -> {
                    try {
                        // A single video result goes to the save-done screen and returns, so the
                        // photo list is read only when no video path came back.
                        val pathVideo: String? = data?.extras?.getString("INTENT_SUCCESS_VIDEO_PATH")
                        if (!pathVideo.isNullOrEmpty()) {
                            MyLog.e("TAG", " path video success = $pathVideo")
                            DirectSaveDoneActivity.startActivitySaveDoneFromMenu(this, pathVideo)
                            return
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        // Photo results, for example from the GIF or snap tools, open save-done
                        // with the photo list, marked as called from the menu.
                        val listPathPhoto: ArrayList<String>? =
                            data?.extras?.getStringArrayList("INTENT_SUCCESS_PHOTOS_PATH")
                        if (!listPathPhoto.isNullOrEmpty()) {
                            DirectSaveDoneActivity.startActivitySaveDoneWithPhoto(
                                this,
                                listPathPhoto,
                                SaveDoneActivityV2.CALL_FROM_MENU
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private fun pickImages() {
        val intent = Intent(this, MainPickImageActivity::class.java)
        intent.putExtra("KEY_PICK_IMAGE", "KEY_PICK_MULTIPLE_PHOTO")
        // The result comes back to the plain-pick branch of onActivityResult, because no template
        // key is set.
        startActivityForResult(intent, PickImageActivity.CODE_REQUEST_PICK_IMAGE)
    }

    private fun pickVideo(typeChooseVideo: Int) {
        val intent = Intent(this, DirectPickVideoActivity::class.java)
        intent.putExtra("KEY_SELECT_TO_VIDEO", typeChooseVideo)
        startActivityForResult(intent, PickVideoUtils.REQUEST_PICK_VIDEO)
    }

    /**
     * JOINER asks the picker for CONSTANT_MANY_VIDEO; every other tool asks for
     * CONSTANT_ONE_VIDEO.
     */
    private fun pickVideoWidthTool(typeTool: TypeToolVideo) {
        mTypeToolVideoSelected = typeTool
        if (typeTool === TypeToolVideo.JOINER) {
            pickVideo(PickVideoUtils.CONSTANT_MANY_VIDEO)
        } else {
            pickVideo(PickVideoUtils.CONSTANT_ONE_VIDEO)
        }
    }

    private fun startToolVideo(arrayPath: ArrayList<String>) {
        // Storage may have been allowed only in the picker, after home started without the folders.
        AppConfig.initFolder(this)
        // The when expression covers every constant, so adding a tool to the enum requires a
        // branch here; RESIZE_VIDEO opens the same screen as SNAP_VIDEO.
        val intent = when (mTypeToolVideoSelected) {
            TypeToolVideo.TRIMMER -> Intent(this, DirectTrimmerActivity::class.java)
            TypeToolVideo.JOINER -> Intent(this, DirectMergeVideoActivity::class.java)
            TypeToolVideo.VIDEO_TO_MP3 ->
                Intent(this, DirectConvertVideoToMp3Activity::class.java)
            TypeToolVideo.CROP_VIDEO -> Intent(this, DirectCropVideoActivity::class.java)
            TypeToolVideo.FILTER_VIDEO -> Intent(this, DirectFilterVideoActivity::class.java)
            TypeToolVideo.ROTATE_VIDEO -> Intent(this, DirectRotateVideoActivity::class.java)
            TypeToolVideo.ADD_AUDIO ->
                Intent(this, DirectReplaceAudioVideoActivity::class.java)
            TypeToolVideo.ADJUST_VIDEO ->
                Intent(this, DirectAdjustmentVideoActivity::class.java)
            TypeToolVideo.FORMAT_VIDEO ->
                Intent(this, DirectFormatVideoActivity::class.java)
            TypeToolVideo.REVERSE_VIDEO ->
                Intent(this, DirectReverseVideoActivity::class.java)
            TypeToolVideo.VIDEO_TO_GIF ->
                Intent(this, DirectConvertVideoToGifActivity::class.java)
            TypeToolVideo.FAST_AND_SLOW_VIDEO -> Intent(this, DirectFASVideoActivity::class.java)
            TypeToolVideo.SNAP_VIDEO -> Intent(this, DirectSnapVideoActivity::class.java)
            TypeToolVideo.RESIZE_VIDEO -> Intent(this, DirectSnapVideoActivity::class.java)
            TypeToolVideo.REMOVE_AUDIO_VIDEO -> Intent(this, DirectRemoveAudioVideoActivity::class.java)
        }
        // The joiner gets the whole list, while every other tool gets only the first path, so
        // arrayPath must not be empty; onActivityResult checks this before calling.
        if (mTypeToolVideoSelected === TypeToolVideo.JOINER) {
            intent.putStringArrayListExtra("INTENT_LIST_VIDEO_PATH", arrayPath)
        } else {
            intent.putExtra("INTENT_VIDEO_PATH", arrayPath[0])
        }
        // The tool's result returns to the REQUEST_TOOL_VIDEO branch of onActivityResult.
        startActivityForResult(intent, ToolsVideoConstant.REQUEST_TOOL_VIDEO)
    }

    /**
     * Runs on the UI thread. It reads the cached project keys, where a null managerData or key
     * list throws through !!, and keeps only projects whose editor has at least one photo item.
     */
    fun getListProject() {
        runOnUiThread {
            listProject.clear()
            val listKeyProject =
                managerData?.getManagerListKeyProjectFromCache()?.listKeyProject!!
            MyLog.e("removeProject", " listKey= " + listKeyProject.size)
            if (listKeyProject.isNotEmpty() == true) {
                var videoData: VideoData?
                val sizeListKeyProject = listKeyProject.size
                for (i in 0 until sizeListKeyProject) {
                    videoData = managerData?.getVideoData(listKeyProject[i])
                    val hasProject = videoData?.editor?.listItemPhotoData?.isNotEmpty() == true

                    if (hasProject) {
                        // A kept project must have durationVideo and timeLastUpdate set; a null in
                        // either field throws through !!.
                        val projectFullPathCover =
                            VideoUtil.getPathFileCover(videoData!!.keyProjectCurrent)
                        listProject.add(
                            HomeProject(
                                listKeyProject[i],
                                projectFullPathCover,
                                videoData.nameVideo,
                                AppUtil.formatSeconds(videoData.durationVideo!!.toLong()),
                                AppUtil.getData_yyyy_MM_dd_hh_mm_ss(videoData.timeLastUpdate!!)
                            )
                        )
                    }
                }
            }
            MyLog.e("removeProject", " 2= " + listProject.size)
            // Reverses key order: keys [A, B, C] with B empty give [A, C], shown as [C, A].
            listProject.reverse()
            MyLog.e("removeProject", " managerData size= " + listProject.size)
            setListKeyProject(listProject)
        }
    }

    /**
     * While the delete layout is showing, back leaves selection mode. Otherwise the backHome block
     * switches another tab back to home, and on the home tab it shows the back menu unless a
     * tutorial is showing.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (checkShowLayoutDeleteWhenBack()) {
            backSelect()
        } else {
            backHome {
                if (mTabSelect != "TAB_HOME") {
                    setTab("TAB_HOME")
                    return@backHome
                }
                if (!isShowTutorial()) {
                    popupBackMenu?.show()
                }
            }
        }
    }

    override fun removeProject(key: String, isDeleteBtn: Boolean) {
        // Only the last key of a batch reloads the list.
        managerData?.removeItem(key, DirectUiHomeActivityRemoveProject1(isDeleteBtn, this))
    }

    /**
     * Names of these constants are saved in the instance state and read back with valueOf, so
     * renaming one breaks restoring a saved choice.
     */
    enum class TypeToolVideo {
        TRIMMER,
        JOINER,
        VIDEO_TO_MP3,
        CROP_VIDEO,
        FILTER_VIDEO,
        ROTATE_VIDEO,
        ADD_AUDIO,
        ADJUST_VIDEO,
        FORMAT_VIDEO,
        REVERSE_VIDEO,
        VIDEO_TO_GIF,
        FAST_AND_SLOW_VIDEO,
        SNAP_VIDEO,
        RESIZE_VIDEO,
        REMOVE_AUDIO_VIDEO
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Paired with the restore in onCreate under the same key.
        outState.putString(KEY_TYPE_TOOL_SELECTED, mTypeToolVideoSelected.name)
    }

    override fun onDestroy() {
        try {
            // The audio handler is released before super.onDestroy, and a failure is only printed.
            FileAudioHandle.instance.onDestroy(application)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Folders are initialized before setPathSave reads the AppConfig paths; the audio handler
     * starts last.
     */
    override fun setStringUrlAndPath() {
        AppConfig.initFolder(this)
        BASE_URL_TOP_APP = APIFactory(this).baseUrlApi
        URL_TOP_APP_ONLINE = APIFactory(this).linkTopApp
        setPathSave()
        loadAudioDevice()
    }

    fun setPathSave() {
        mPathGalleryVideo = AppConfig.fullPathFolderGalleryApp
        mPathGalleryMusic = AppConfig.fullPathFolderGalleryAppMusic
        mPathGalleryPhoto = AppConfig.fullPathFolderGalleryAppPhoto
    }

    /**
     * Parses the template's define.json and does nothing if it is missing or unreadable. Otherwise
     * it builds one slot per photo item, in order, plus one per eligible sticker, stores the list
     * in Hawk and opens the picker in template mode. A RESULT_OK return then reaches the template
     * branch of onActivityResult.
     */
    fun pickPhotoForTemplate(pathTemplate: String) {
        val videoData = getVideoData(pathTemplate)
        if (videoData != null) {
            val listItemPhotoData = videoData.editor.listItemPhotoData
            val listTemplateModel = ListTemplateModel()
            for (item in listItemPhotoData) {
                val itemTemplateModel = ItemTemplateModel()
                if (item.isLocked) {
                    // Locked photos come pre-filled with their full path inside the template
                    // folder; unlocked slots stay empty for the user.
                    itemTemplateModel.pathFile = AppUtil.getFullPath(pathTemplate, item.pathBitmap)
                }
                itemTemplateModel.duration = item.duration
                itemTemplateModel.widthBitmap = item.widthBitmap
                itemTemplateModel.heightBitmap = item.heightBitmap
                itemTemplateModel.typeTemplateModel = TypeTemplateModel.PHOTO
                // An md5 of the original path is stored with each slot, for photos and stickers
                // alike.
                itemTemplateModel.md5PathFileOld = UtilLib.getInstance().md5(item.pathBitmap)
                itemTemplateModel.isLocked = item.isLocked
                listTemplateModel.list.add(itemTemplateModel)
            }
            // Local, non-gif stickers become replaceable slots, keyed by their sticker index
            for ((index, item) in videoData.sticker.listItemStickerData.withIndex()) {
                // For example, a pathFolder starting with "http" or ending in "gif" is skipped and
                // adds no slot.
                if (!item.pathFolder.startsWith("http") && !item.pathFolder.endsWith("gif")) {
                    val itemTemplateModel = ItemTemplateModel()
                    itemTemplateModel.indexSticker = index
                    itemTemplateModel.duration = item.duration
                    itemTemplateModel.widthBitmap = item.widthBitmap
                    itemTemplateModel.heightBitmap = item.heightBitmap
                    itemTemplateModel.typeTemplateModel = TypeTemplateModel.STICKER
                    itemTemplateModel.md5PathFileOld = UtilLib.getInstance().md5(item.pathFolder)
                    listTemplateModel.list.add(itemTemplateModel)
                }
            }
            // The slot list is stored in Hawk under the same key that the intent carries as its
            // pick mode, instead of inside the intent.
            val json = ManagerData.buildGson().toJson(listTemplateModel)
            Hawk.put("KEY_PICK_MULTIPLE_PHOTO_FOR_TEMPLATE", json)
            val intent = Intent(this, MainPickImageActivity::class.java)
            intent.putExtra("KEY_PICK_IMAGE", "KEY_PICK_MULTIPLE_PHOTO_FOR_TEMPLATE")
            startActivityForResult(intent, PickImageActivity.CODE_REQUEST_PICK_IMAGE)
        }
    }

    private fun createSaveFolderFontDownload(mAct: Activity): String {
        // Creates the folder if it is absent and returns its absolute path either way.
        val file = File(mAct.filesDir, "FolderDownTemplate")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    private fun createSaveFolderStickerExtract(mAct: Activity): String {
        // Same as the download folder, but for the extract folder.
        val file = File(mAct.filesDir, "FolderExtractTemplate")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    /**
     * If the extracted template folder already exists, onSuccess runs at once. Otherwise the
     * loading popup appears, connectivity is checked, and the zip is downloaded as nameFolder plus
     * ".zip" into the download folder. The three handlers get the unzip target and onSuccess for
     * extraction, the activity for progress, and onFail for failure.
     */
    private fun downloadTemplate(
        linkDownloadFull: String,
        nameFolder: String,
        onSuccess: (String) -> Unit,
        onFail: () -> Unit
    ) {

        mPathFolderDownload = createSaveFolderFontDownload(this)
        mPathFolderExtract = createSaveFolderStickerExtract(this)
        // Example: nameFolder "t1" gives the folder FolderExtractTemplate/t1 under filesDir, and a
        // cache hit passes ".../t1/data" to onSuccess.
        var pathTemplate = "$mPathFolderExtract/$nameFolder"
        // Only the folder's existence is checked, not its contents.
        if (File(pathTemplate).exists()) {
            onSuccess("$pathTemplate/data")
            return
        }
        val pathFileExDown = mPathFolderDownload
        // The zip is unpacked into the extract folder, and the editor gets its "data" subfolder.
        val pathFileUnZip = Ref.ObjectRef<String>()
        pathFileUnZip.element = pathTemplate
        showLoading()
        mNetworkConnectivity.checkInternetConnection { isConnected ->
            runOnUiThread {
                if (isConnected) {
                    TextOnDownloadFile.downloadFileFromServer(
                        linkDownloadFull,
                        pathFileExDown,
                        nameFolder,
                        ".zip",
                        ExtractStartHandler(pathFileUnZip, onSuccess, this@DirectUiHomeActivity),
                        DownloadProgressHandler(this@DirectUiHomeActivity),
                        DownloadFailHandler(this@DirectUiHomeActivity, onFail)
                    )
                } else {
                    // With no connection, the user sees a toast, the popup closes and onFail runs;
                    // nothing is downloaded.
                    Toast.makeText(
                        this@DirectUiHomeActivity,
                        this@DirectUiHomeActivity.resources.getString(g3.videoeditor.R.string.general_util_no_internet),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    hideLoading()
                    onFail()
                }
            }
        }
    }

    companion object {
        private const val KEY_TYPE_TOOL_SELECTED = "KEY_TYPE_TOOL_SELECTED"

        /**
         * Returns null for an empty path, a missing file or a file with no content. Otherwise
         * JsonFromFileAppender adds each line to the shared ref.
         */
        private fun getJsonFromFile(pathFile: String): String? {
            if (pathFile.isEmpty()) {
                return null
            }
            val file = File(pathFile)
            if (!file.exists()) {
                return null
            }
            val json = Ref.ObjectRef<String>()
            json.element = ""
            file.forEachLine(action = JsonFromFileAppender(json))
            return if (json.element.isEmpty()) {
                null
            } else json.element
        }

        /**
         * Reads define.json from a theme folder; a missing or empty file and a Gson parse error
         * all give null.
         */
        fun getItemThemeData(pathFolderTheme: String): ItemThemeData? {
            var data: ItemThemeData? = null
            val file = File("$pathFolderTheme/define.json")
            if (!file.exists()) {
                return null
            }
            val jsonFromFile = getJsonFromFile(file.absolutePath)
            return if (jsonFromFile == null || jsonFromFile.isEmpty()) {
                null
            } else {
                try {
                    data = ManagerData.buildGson().fromJson(jsonFromFile, ItemThemeData::class.java)
                } catch (e: Exception) {
                }
                data
            }
        }

        /**
         * Same as getItemThemeData but parses a VideoData; pickPhotoForTemplate uses it on the
         * extracted template folder.
         */
        fun getVideoData(pathFolderTemplate: String): VideoData? {
            val file = File("$pathFolderTemplate/define.json")
            if (!file.exists()) {
                return null
            }
            val jsonFromFile = getJsonFromFile(file.absolutePath)
            var data: VideoData? = null
            return if (jsonFromFile == null || jsonFromFile.isEmpty()) {
                null
            } else {
                try {
                    data = ManagerData.buildGson().fromJson(jsonFromFile, VideoData::class.java)
                } catch (e: Exception) {
                }
                data
            }
        }
    }


}
