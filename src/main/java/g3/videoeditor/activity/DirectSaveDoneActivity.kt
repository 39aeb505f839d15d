/*
 * Runs the screen shown after a video or a set of photos has been saved, built on
 * SaveDoneActivityV2, and lets the user start another editing tool from it. A tool button stores
 * the chosen TypeToolVideo in mTypeToolVideoSelected and opens the video picker. The picker's
 * result comes back through onActivityResult, an interstitial ad is shown, and then startToolVideo
 * opens the matching tool activity. When that tool returns a saved video or photo list, a new
 * instance of this activity is started for it. Home, share, rate and VIP actions are routed
 * through the OnSaveDoneInterface object set up in onCreate.
 */
package g3.videoeditor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.R
import g3.videoeditor.popup.PopupBackSaveDone
import g3.videoeditor.popup.PopupConfirmGoOut
import g3.videoeditor.popup.PopupRate
import g3.videoeditor.popup.PopupVip
import g3.videoeditor.util.AppUtil
import g3.videov2.direct.activity.DirectPickVideoActivity
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.direct.activity.DirectUiHomeActivity.TypeToolVideo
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
import g3.videov2.module.uihome.activity.SaveDoneActivityV2
import g3.videov2.module.uihome.appinterface.OnHomeListener
import g3.videov2.module.uihome.appinterface.OnSaveDoneInterface

import lib.mylibutils.MyLog
import zensaria.util.UtilLib
import g3.videov2.module.selectvideo.utils.PickVideoUtils
import g3.videov2.module.toolsvideo.utils.ToolsVideoConstant

class DirectSaveDoneActivity : SaveDoneActivityV2() {

    companion object {

        /*
            call from project
                mainEditActivity,
                menu
         */
        private const val CALL_FROM_MAIN_EDITOR = 1
        /**
         * Stored under KEY_CALL_FROM by the launch helpers; results that come back from a tool
         * always relaunch this screen with CALL_FROM_MENU.
         */
        private const val CALL_FROM_MENU = 2

        private const val KEY_CALL_FROM = "KEY_CALL_FROM"
        private const val KEY_TYPE_TOOL_SELECTED = "KEY_TYPE_TOOL_SELECTED"

        /**
         * The video path goes under the literal string KEY_PATH_VIDEO rather than a constant, so
         * any reader of this intent has to use exactly the same string.
         */
        private fun startActivitySaveDone(activity: Activity, pathVideo: String, callFrom: Int) {
            val intent = Intent(activity, DirectSaveDoneActivity::class.java)
            intent.putExtra("KEY_PATH_VIDEO", pathVideo)
            intent.putExtra(KEY_CALL_FROM, callFrom)
            activity.startActivity(intent)
        }

        fun startActivitySaveDoneFromMainEditor(activity: Activity, pathVideoLocal: String) {
            startActivitySaveDone(activity, pathVideoLocal, CALL_FROM_MAIN_EDITOR)
        }

        fun startActivitySaveDoneFromMenu(activity: Activity, pathVideo: String) {
            startActivitySaveDone(activity, pathVideo, CALL_FROM_MENU)
        }

        /**
         * Photo counterpart of startActivitySaveDone: the list goes under KEY_PATH_PHOTO and
         * callFrom is stored as given; within this class it is only ever CALL_FROM_MENU.
         */
        fun startActivitySaveDoneWithPhoto(activity: Activity, listPhoto: ArrayList<String>, callFrom: Int) {
            val intent = Intent(activity, DirectSaveDoneActivity::class.java)
            intent.putStringArrayListExtra("KEY_PATH_PHOTO", listPhoto)
            intent.putExtra(KEY_CALL_FROM, callFrom)
            activity.startActivity(intent)
        }

    }

    // tool
    var mTypeToolVideoSelected: TypeToolVideo = TypeToolVideo.TRIMMER

    // popup
    var mPopupVip: PopupVip? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the tool picked before the activity was recreated; valueOf gets a name written
        // by onSaveInstanceState from the same enum, so it maps back to a constant.
        savedInstanceState?.getString(KEY_TYPE_TOOL_SELECTED)?.let { mTypeToolVideoSelected = TypeToolVideo.valueOf(it) }

        // init popup
        mPopupVip = PopupVip(this, this)

        // init tool
        listenerTool()

        // init listener from save done
        mOnSaveDoneInterface = object : OnSaveDoneInterface {
            // Only the home choice of PopupBackSaveDone is handled here, and it leads to
            // clickHome, which clears the whole task.
            override fun onShowPopupBackSave() {
                val popup = PopupBackSaveDone(this@DirectSaveDoneActivity)
                popup.setOnPopupBackSaveDoneListener(object : PopupBackSaveDone.OnPopupBackSaveDoneListener {
                    override fun onClickHome() {
                        clickHome()
                    }
                })
                popup.show()
            }

            override fun onClickHome() {
                clickHome()
            }

            // super calls the interface's own onClickBtnRateUs first; the confirm popup then opens
            // this app's store detail page using packageName.
            override fun onClickBtnRateUs() {
                super.onClickBtnRateUs()
                val popup = PopupConfirmGoOut(this@DirectSaveDoneActivity, {
                    UtilLib.getInstance().showDetailApp(this@DirectSaveDoneActivity, packageName)
                })
                popup.show()
            }

            // The single PopupVip built earlier in onCreate is reused, so repeated taps show the
            // same instance rather than creating new ones.
            override fun onClickBtnVip() {
                super.onClickBtnVip()
                mPopupVip?.show()
            }

            // Each share callback passes the path it receives straight to the matching AppUtil
            // helper; no checks on the path are made here.
            override fun onClickShareMore(path: String) {
                AppUtil.shareMore(this@DirectSaveDoneActivity, path)
            }

            override fun onClickShareFb(path: String) {
                AppUtil.shareFacebook(this@DirectSaveDoneActivity, path)
            }

            override fun onClickShareMessage(path: String) {
                AppUtil.shareFbMessages(this@DirectSaveDoneActivity, path)
            }

            override fun onClickShareInstagram(path: String) {
                AppUtil.shareInstagram(this@DirectSaveDoneActivity, path)
            }

            override fun onClickSharePinterest(path: String) {
                AppUtil.sharePinterest(this@DirectSaveDoneActivity, path)
            }

            override fun onClickShareTwitter(path: String) {
                AppUtil.shareTwitter(this@DirectSaveDoneActivity, path)
            }

            // Same as going home, but with KEY_SELECT_TEMPLATE set to true for the home screen.
            override fun onClickTemplateTrending() {
                super.onClickTemplateTrending()
                clickHome(true)
            }

        }

        // load ads native
        InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.layoutAdsSaveDone), InstanceConnectLibWithAds.nativeLager)
    }

    /**
     * Persists the pending tool so that a picker result arriving after recreation still opens the
     * tool the user chose.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_TYPE_TOOL_SELECTED, mTypeToolVideoSelected.name)
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private fun pickVideo(typeChooseVideo: Int) {
        // KEY_SELECT_TO_VIDEO carries the single-or-many mode in the request; the picker's answer
        // comes back under the same key as a list of paths.
        val intentPickVideo = Intent(this, DirectPickVideoActivity::class.java)
        intentPickVideo.putExtra("KEY_SELECT_TO_VIDEO", typeChooseVideo)
        startActivityForResult(intentPickVideo, PickVideoUtils.REQUEST_PICK_VIDEO)
    }

    /**
     * The tool must be stored before pickVideo runs, because startToolVideo only reads it later,
     * when the picker result arrives.
     */
    private fun pickVideoWidthTool(typeTool: TypeToolVideo) {
        mTypeToolVideoSelected = typeTool
        // 2 picks several videos for the joiner, 1 picks a single video
        if (typeTool == TypeToolVideo.JOINER) {
            pickVideo(PickVideoUtils.CONSTANT_MANY_VIDEO)
        } else {
            pickVideo(PickVideoUtils.CONSTANT_ONE_VIDEO)
        }
    }

    /**
     * Expects a non-empty list; for every tool except JOINER only arrayPath[0] is used, and an
     * empty list would throw at that index. onActivityResult checks for this before calling.
     */
    private fun startToolVideo(arrayPath: ArrayList<String>) {
        // The tool is read from mTypeToolVideoSelected, which is stored before the picker opens.
        // It is kept in the saved instance state, so it survives if the activity is recreated
        // while the picker is showing.
        val toolIntent: Intent = when (mTypeToolVideoSelected) {
            TypeToolVideo.TRIMMER -> Intent(this, DirectTrimmerActivity::class.java)
            TypeToolVideo.JOINER -> Intent(this, DirectMergeVideoActivity::class.java)
            TypeToolVideo.VIDEO_TO_MP3 -> Intent(this, DirectConvertVideoToMp3Activity::class.java)
            TypeToolVideo.CROP_VIDEO -> Intent(this, DirectCropVideoActivity::class.java)
            TypeToolVideo.FILTER_VIDEO -> Intent(this, DirectFilterVideoActivity::class.java)
            TypeToolVideo.ROTATE_VIDEO -> Intent(this, DirectRotateVideoActivity::class.java)
            TypeToolVideo.ADD_AUDIO -> Intent(this, DirectReplaceAudioVideoActivity::class.java)
            TypeToolVideo.ADJUST_VIDEO -> Intent(this, DirectAdjustmentVideoActivity::class.java)
            TypeToolVideo.FORMAT_VIDEO -> Intent(this, DirectFormatVideoActivity::class.java)
            TypeToolVideo.REVERSE_VIDEO -> Intent(this, DirectReverseVideoActivity::class.java)
            TypeToolVideo.VIDEO_TO_GIF -> Intent(this, DirectConvertVideoToGifActivity::class.java)
            TypeToolVideo.FAST_AND_SLOW_VIDEO -> Intent(this, DirectFASVideoActivity::class.java)
            TypeToolVideo.SNAP_VIDEO -> Intent(this, DirectSnapVideoActivity::class.java)
            TypeToolVideo.RESIZE_VIDEO -> Intent(this, DirectSnapVideoActivity::class.java)
            TypeToolVideo.REMOVE_AUDIO_VIDEO -> Intent(this, DirectRemoveAudioVideoActivity::class.java)
        }

        // Example: after JOINER with three picked paths, all three go to DirectMergeVideoActivity
        // as INTENT_LIST_VIDEO_PATH; after TRIMMER with the list [a, b], only a is sent as
        // INTENT_VIDEO_PATH.
        if (mTypeToolVideoSelected == TypeToolVideo.JOINER) {
            toolIntent.putStringArrayListExtra("INTENT_LIST_VIDEO_PATH", arrayPath)
        } else {
            toolIntent.putExtra("INTENT_VIDEO_PATH", arrayPath[0])
        }

        // The tool's result comes back to onActivityResult under REQUEST_TOOL_VIDEO, where a saved
        // output starts a fresh save-done screen.
        startActivityForResult(toolIntent, ToolsVideoConstant.REQUEST_TOOL_VIDEO)
    }

    /**
     * isShowTemplate is false for the plain home actions and true only when it is called from
     * onClickTemplateTrending.
     */
    fun clickHome(isShowTemplate: Boolean = false) {
        val intent = Intent(this, DirectUiHomeActivity::class.java)
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, including any
        // stacked save-done screens, so back cannot return to them.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra("KEY_SELECT_TEMPLATE", isShowTemplate)
        startActivity(intent)
        // Finishes this instance explicitly as well, after starting the home screen.
        finish()
    }

    ///////////////////////////////////////////////////////////////
    fun listenerTool() {
        // Every button except resize maps to one TypeToolVideo through pickVideoWidthTool; this
        // object is assigned after super.onCreate has already run.
        mOnHomeListener = object : OnHomeListener {
            override fun onClickBtnTrimmer() {
                pickVideoWidthTool(TypeToolVideo.TRIMMER)
            }

            override fun onClickBtnJoiner() {
                pickVideoWidthTool(TypeToolVideo.JOINER)
            }

            override fun onClickBtnVideoMp3() {
                pickVideoWidthTool(TypeToolVideo.VIDEO_TO_MP3)
            }

            override fun onClickBtnCropVideo() {
                pickVideoWidthTool(TypeToolVideo.CROP_VIDEO)
            }

            override fun onClickBtnFilterVideo() {
                pickVideoWidthTool(TypeToolVideo.FILTER_VIDEO)
            }

            override fun onClickBtnRotateVideo() {
                pickVideoWidthTool(TypeToolVideo.ROTATE_VIDEO)
            }

            override fun onClickBtnAddAudio() {
                pickVideoWidthTool(TypeToolVideo.ADD_AUDIO)
            }

            override fun onClickBtnAdjustVideo() {
                pickVideoWidthTool(TypeToolVideo.ADJUST_VIDEO)
            }

            override fun onClickBtnFormatVideo() {
                pickVideoWidthTool(TypeToolVideo.FORMAT_VIDEO)
            }

            override fun onClickBtnReverseVideo() {
                pickVideoWidthTool(TypeToolVideo.REVERSE_VIDEO)
            }

            override fun onClickBtnVideoToGif() {
                pickVideoWidthTool(TypeToolVideo.VIDEO_TO_GIF)
            }

            override fun onClickBtnFastAndSlow() {
                pickVideoWidthTool(TypeToolVideo.FAST_AND_SLOW_VIDEO)
            }

            override fun onClickBtnSnapVideo() {
                pickVideoWidthTool(TypeToolVideo.SNAP_VIDEO)
            }

            override fun onClickBtnResizeVideo() {

            }

            override fun onClickBtnRemoveAudioVideo() {
                pickVideoWidthTool(TypeToolVideo.REMOVE_AUDIO_VIDEO)
            }

        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PickVideoUtils.REQUEST_PICK_VIDEO -> {
                    try {
                        // The picker returns its paths as a string list; a null intent, a null
                        // extra or an empty list all skip the tool launch.
                        val arrayPathPick = data?.extras?.getStringArrayList("KEY_SELECT_TO_VIDEO")
                        if (arrayPathPick.isNullOrEmpty().not()) {
                            // The tool opens inside the ad callback, with time30s passed as the
                            // timing argument, so the callback decides when startToolVideo runs.
                            // The list is captured here and was already checked to be non-empty.
                            InstanceConnectLibWithAds.showInterstitialWithTime({
                                startToolVideo(arrayPathPick!!)
                            }, InstanceConnectLibWithAds.time30s)
                        }
                    } catch (ex: Exception) {

                    }
                }

                // A tool reports either a saved video path or a list of photo paths; the video
                // case is checked first.
                ToolsVideoConstant.REQUEST_TOOL_VIDEO -> {
                    try {
                        val pathVideoSuccess = data?.extras?.getString("INTENT_SUCCESS_VIDEO_PATH")
                        if (pathVideoSuccess.isNullOrEmpty().not()) {
                            MyLog.e("TAG", " path video success = $pathVideoSuccess")
                            // Starts another DirectSaveDoneActivity on top of this one without
                            // finishing it; the return skips the photo check once a video was
                            // found.
                            startActivitySaveDoneFromMenu(this, pathVideoSuccess!!)
                            return
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        // Reached only when no video path was returned; an empty or missing list
                        // does nothing, and any exception is printed and swallowed.
                        val pathPhotoSuccess = data?.extras?.getStringArrayList("INTENT_SUCCESS_PHOTOS_PATH")
                        if (pathPhotoSuccess.isNullOrEmpty().not()) {
                            startActivitySaveDoneWithPhoto(this, pathPhotoSuccess!!, CALL_FROM_MENU)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    // show popup rate
    override fun showPopupRate() {
        // Posts to the UI thread so it can be called from any thread; the popups are created and
        // shown there.
        runOnUiThread {
            // Showing a dialog on an activity that is finishing fails, so the check is repeated
            // inside the posted block, at the time it actually runs.
            if (isFinishing) return@runOnUiThread
            // PopupRate.isShowPopupRate decides whether the rating popup appears at all; when it
            // returns false, nothing is shown.
            if (PopupRate.isShowPopupRate()) {
                val popup = PopupRate(this@DirectSaveDoneActivity, {
                    // The rating popup's callback adds one more confirmation step before leaving
                    // the app for the store page, the same as onClickBtnRateUs.
                    val popupRateStore = PopupConfirmGoOut(this@DirectSaveDoneActivity, {
                        UtilLib.getInstance().showDetailApp(this@DirectSaveDoneActivity, packageName)
                    })
                    popupRateStore.show()
                })
                popup.show()
            }
        }
    }

}
