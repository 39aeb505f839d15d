package g3.videov2.direct.activity.tool

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videov2.module.toolsvideo.activity.ConvertVideoToMp3Activity
import g3.videov2.module.toolsvideo.appinterface.OnLoadAdsInRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener

import lib.mylibutils.MyLog

/**
 * Video-to-MP3 screen that uses a launch flag to decide whether an interstitial comes before the
 * result is returned. onCreate reads CALL_FROM_MAIN_EDITOR and, when it is true, relabels the save
 * button as import. It then loads a 180-sized native ad, sets a timestamped MP3 path in the music
 * folder and installs the success listener. Both success branches end through
 * finishActivityAndResult with RESULT_OK.
 */
class DirectConvertVideoToMp3Activity : ConvertVideoToMp3Activity() {
	/**
	 * Shared by both success branches, so the result is built the same way with or without an ad.
	 */
	fun finishActivityAndResult(pathOut: String) {
		val data = Intent()
		setResult(Activity.RESULT_OK, data)
		data.putExtra("INTENT_SUCCESS_VIDEO_PATH", pathOut)
		finish()
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		
		val bundle = intent.extras
		// Null only when the launch intent has no extras; with extras but no such key it is false.
		val isCallFromMainEditor = bundle?.getBoolean("CALL_FROM_MAIN_EDITOR", false)
		if (isCallFromMainEditor != null) {
			if (isCallFromMainEditor) {
				titleButtonSave?.setText(getString(R.string.tools_video_import))
				MyLog.d(
					"DirectConvertVideoToMp3Activity",
					"isCallFromMainEditor = $isCallFromMainEditor"
				)
			}
		}
		
		val layout = findViewById<LinearLayout?>(R.id.convertVideoToMp3LayoutAds)
		InstanceConnectLibWithAds.loadAdsNative(layout, InstanceConnectLibWithAds.native180)
		mPathOut = AppConfig.fullPathFolderGalleryAppMusic + "/Direct_ConvertVideoToMp3_" + System.currentTimeMillis() + ".mp3"
		mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener {
			override fun onSuccessFFMPEG(pathOut: String) {
				runOnUiThread {
					// Null or true finishes at once with no ad. Only false, including an extras
					// bundle without the flag, shows the interstitial first.
					if (isCallFromMainEditor == null || isCallFromMainEditor) {
						finishActivityAndResult(pathOut)
					} else {
						InstanceConnectLibWithAds.showInterstitial {
							finishActivityAndResult(pathOut)
						}
					}
				}
			}
		}
		mDialogRender?.listenerLoadAds = object : OnLoadAdsInRenderListener {
			override fun onLoadAds(view: LinearLayout) {
				// The render dialog gets the larger native ad, unlike the 180-sized one in the
				// page slot.
				InstanceConnectLibWithAds.loadAdsNative(view, InstanceConnectLibWithAds.nativeLager)
			}
		}
	}

}
