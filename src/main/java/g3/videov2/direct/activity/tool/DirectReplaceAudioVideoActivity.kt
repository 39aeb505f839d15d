/*
 * Adds the audio-picking flow to the replace-audio tool: when the base activity's FFMPEG listener
 * asks for audio, a pick-audio dialog opens and each choice ends in an audio path handed to
 * pickAudioSuccess. Library and sound-effect choices come back through resultLauncher. The
 * from-video choice takes two startActivityForResult steps, a video picker and then a converter,
 * both routed by onResult on their request codes. While the dialog is shown, the native ad view
 * from mReplaceAudioVideoLayoutAds is moved into it and is added back through onViewAds. When
 * rendering succeeds, the output path is returned to the caller after an interstitial.
 */
package g3.videov2.direct.activity.tool

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import g3.moduleadsmanager.AdsManager
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.music.view.fragment.ViewPickAudioDialogFragment
import g3.videoeditor.AppConfig
import g3.videoeditor.activity.LibraryMusicActivity
import g3.videoeditor.activity.SoundEffectActivity
import g3.videov2.direct.activity.DirectPickVideoActivity
import g3.videov2.module.toolsvideo.activity.ReplaceAudioVideoActivity
import g3.videov2.module.toolsvideo.appinterface.OnLoadAdsInRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.selectvideo.utils.PickVideoUtils
import g3.videov2.module.toolsvideo.utils.ToolsVideoConstant

class DirectReplaceAudioVideoActivity : ReplaceAudioVideoActivity() {

    /**
     * Registered in onCreate; the dialog callbacks dereference it with !!, so they rely on
     * onCreate having run first.
     */
    var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Rebuilt by every openChooseMusic call, so each showPickAudio gets a new dialog with fresh
     * listeners.
     */
    private var viewPickAudioDialogFragment: ViewPickAudioDialogFragment? = null

    private fun hidePickAudio() {
        if (viewPickAudioDialogFragment != null) {
            viewPickAudioDialogFragment!!.dismiss()
        }
    }

    /**
     * Must run after the dialog is created, because the ?. call does nothing while the field is
     * null; openChooseMusic calls it right after construction.
     */
    private fun listenerDialogPickAudio() {
        viewPickAudioDialogFragment?.setOnItemClickListener(object : ViewPickAudioDialogFragment.ItemClickListener {
            override fun onPickOnDevice() {
                // Offline and online both open the same library activity and differ only in the
                // key string; the result comes back to the launcher set in onCreate.
                LibraryMusicActivity.startActivityLibraryMusicFromHome(
                    this@DirectReplaceAudioVideoActivity,
                    resultLauncher!!,
                    "KEY_OFFLINE"
                )
                hidePickAudio()
            }

            override fun onPickOnline() {
                LibraryMusicActivity.startActivityLibraryMusicFromHome(
                    this@DirectReplaceAudioVideoActivity,
                    resultLauncher!!,
                    "KEY_ONLINE"
                )
                hidePickAudio()
            }

            // The recorder choice has no action here, so the dialog stays open.
            override fun onClickMyRecorder() {
            }

            override fun onPickAudioFromVideo() {
                super.onPickAudioFromVideo()
                // The picker and the dismissal run inside the callback given to
                // showInterstitialWithTime, not directly.
                InstanceConnectLibWithAds.showInterstitialWithTime(
                    {
                        pickVideoWidthTool()
                        hidePickAudio()
                    }, InstanceConnectLibWithAds.time60s
                )
            }

            override fun onPickSoundEffect() {
                super.onPickSoundEffect()
                InstanceConnectLibWithAds.showInterstitialWithTime(
                    {
                        SoundEffectActivity.startActivityLibraryMusicFromHome(
                            this@DirectReplaceAudioVideoActivity,
                            resultLauncher!!,
                            "KEY_ONLINE"
                        )
                        hidePickAudio()
                    }, InstanceConnectLibWithAds.time60s
                )
            }
        })
    }

    /**
     * Handles the audio-from-video route in two steps: a REQUEST_PICK_VIDEO result starts the
     * converter, and a REQUEST_TOOL_VIDEO result supplies the extracted audio path. resultCode is
     * not checked, so a result without extras gives a null path and nothing happens; exceptions
     * are swallowed.
     */
    private fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Video picked for audio extraction
        if (requestCode == PickVideoUtils.REQUEST_PICK_VIDEO) {
            try {
                val arrayPath = data?.extras?.getStringArrayList("KEY_SELECT_TO_VIDEO")
                if (!arrayPath.isNullOrEmpty()) {
                    // Only the first selected path is used by startToolVideo.
                    startToolVideo(arrayPath!!)
                }
            } catch (_: Exception) {
            }
        }

        // Audio extracted from the picked video
        if (requestCode == ToolsVideoConstant.REQUEST_TOOL_VIDEO) {
            try {
                val pathTemp: String? = data?.extras?.getString("INTENT_SUCCESS_VIDEO_PATH")
                if (pathTemp != null && pathTemp.isNotEmpty()) {
                    pickAudioSuccess(pathTemp)
                }
            } catch (_: Exception) {}
        }
    }

    private fun openChooseMusic() {
        viewPickAudioDialogFragment = ViewPickAudioDialogFragment(this@DirectReplaceAudioVideoActivity)
        listenerDialogPickAudio()
        viewPickAudioDialogFragment!!.setCallbackExit(object : ViewPickAudioDialogFragment.DialogConfirmExitListener {
            override fun onFinish() {
            }

            // Moves the activity's native ad view into the dialog. The first child is detached
            // before showAds because a View can have only one parent. Premium users and an empty
            // container skip this step.
            override fun onDiaLogInit() {
                if (!AdsManager.getInstance1().isPremium()) {
                    if (mReplaceAudioVideoLayoutAds!!.childCount > 0) {
                        val view = mReplaceAudioVideoLayoutAds!!.getChildAt(0)
                        mReplaceAudioVideoLayoutAds!!.removeAllViews()
                        viewPickAudioDialogFragment?.showAds(view)
                    }
                }
            }

            override fun onViewAds(view: View) {
                try {
                    // Puts the ad view back; addView throws IllegalStateException if the view
                    // still has a parent, and that exception is ignored here.
                    mReplaceAudioVideoLayoutAds!!.addView(view)
                } catch (_: IllegalStateException) {
                }
            }
        })
    }

    /**
     * typeChooseVideo goes under the same extra key that onResult later reads the picker's path
     * list from.
     */
    private fun pickVideo(typeChooseVideo: Int) {
        val intent = Intent(this, DirectPickVideoActivity::class.java)
        intent.putExtra("KEY_SELECT_TO_VIDEO", typeChooseVideo)
        startActivityForResult(intent, PickVideoUtils.REQUEST_PICK_VIDEO)
    }

    private fun pickVideoWidthTool() {
        pickVideo(PickVideoUtils.CONSTANT_ONE_VIDEO)
    }

    private fun showPickAudio() {
        openChooseMusic()
        if (viewPickAudioDialogFragment != null) {
            viewPickAudioDialogFragment!!.showDialog()
        }
    }

    /**
     * The converter runs with CALL_FROM_MAIN_EDITOR set, and its result arrives in onResult under
     * REQUEST_TOOL_VIDEO.
     */
    private fun startToolVideo(arrayPath: ArrayList<String>) {
        val intent = Intent(this, DirectConvertVideoToMp3Activity::class.java)
        intent.putExtra("INTENT_VIDEO_PATH", arrayPath[0])
        intent.putExtra("CALL_FROM_MAIN_EDITOR", true)
        startActivityForResult(intent, ToolsVideoConstant.REQUEST_TOOL_VIDEO)
    }

    /**
     * Routes results from the picker and the converter to onResult; launcher results do not pass
     * through here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        InstanceConnectLibWithAds.loadAdsNative(
            mReplaceAudioVideoLayoutAds!!,
            InstanceConnectLibWithAds.native180
        )
        // The output and temp names each read the clock separately, so their timestamps can
        // differ.
        mPathOut =
            AppConfig.fullPathFolderGalleryApp + "/Direct_ReplaceAudio_" + System.currentTimeMillis() + ".mp4"
        mPathTemp =
            AppConfig.fullPathFolderTemp + "/Direct_ReplaceAudio_" + System.currentTimeMillis() + ".mp4"
        // onChooseAudio opens the pick-audio dialog. onSuccessFFMPEG is moved onto the UI thread
        // before the interstitial and finish.
        mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener {
            override fun onChooseAudio() {
                showPickAudio()
            }

            override fun onSuccessFFMPEG(pathOut: String) {
                runOnUiThread {
                    InstanceConnectLibWithAds.showInterstitial {
                        // The output path goes back to the caller under INTENT_SUCCESS_VIDEO_PATH,
                        // the same key onResult reads from the converter.
                        val intent = Intent()
                        setResult(RESULT_OK, intent)
                        intent.putExtra("INTENT_SUCCESS_VIDEO_PATH", pathOut)
                        finish()
                    }
                }
            }
        }
        // The render dialog gets a larger native ad when it asks to load ads; it is wired only if
        // the base class has created it by this point.
        if (mDialogRender != null) {
            mDialogRender!!.setListenerLoadAds(object : OnLoadAdsInRenderListener {
                override fun onLoadAds(view: LinearLayout) {
                    InstanceConnectLibWithAds.loadAdsNative(
                        view, InstanceConnectLibWithAds.nativeLager
                    )
                }
            })
        }
        // Handles library and sound-effect results. Only a RESULT_OK result whose extras hold
        // KEY_DOWNLOAD_MP3, KEY_PATH_SAVE_MP3 and KEY_PATH_NAME_MP3 reaches pickAudioSuccess; any
        // missing value makes a !! throw into the empty catch.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                try {
                    val link = result.data!!.extras!!.getString("KEY_DOWNLOAD_MP3")!!
                    val pathMp3 = result.data!!.extras!!.getString("KEY_PATH_SAVE_MP3")
                    val outName = result.data!!.extras!!.getString("KEY_PATH_NAME_MP3")!!
                    pickAudioSuccess(pathMp3!!)
                } catch (_: java.lang.Exception) {
                }
            }
        }
    }
}
