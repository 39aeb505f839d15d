/*
 * Adjustment-video screen that adds native ads and returns its FFmpeg result to the caller. After
 * the parent's onCreate builds the screen, it loads a small native ad into the page slot, sets a
 * timestamped output path and installs a success listener. That listener shows an interstitial and
 * then finishes with RESULT_OK. A second listener fills the render dialog's ad slot with the same
 * small native ad.
 */
package g3.videov2.direct.activity.tool

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videov2.module.toolsvideo.appinterface.OnLoadAdsInRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.filtergpuv.activity.AdjustmentVideoActivity

class DirectAdjustmentVideoActivity : AdjustmentVideoActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val layout = findViewById<LinearLayout?>(R.id.filterVideoLayoutAds)
		InstanceConnectLibWithAds.loadAdsNative(layout, InstanceConnectLibWithAds.nativeSmall)
		// Each run gets a fresh name, e.g. Direct_Adjustment_<current millis>.mp4 in the app's
		// gallery folder.
		mPathOut = AppConfig.fullPathFolderGalleryApp + "/Direct_Adjustment_" + System.currentTimeMillis() + ".mp4"
		mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener {
			override fun onSuccessFFMPEG(pathOut: String) {
				// runOnUiThread puts the interstitial and finish on the UI thread, whatever thread
				// reports success.
				runOnUiThread {
					InstanceConnectLibWithAds.showInterstitial {
                        val data = Intent()
                        setResult(Activity.RESULT_OK, data)
                        data.putExtra("INTENT_SUCCESS_VIDEO_PATH", pathOut)
                        finish()
                    }
				}
			}
		}
		// Set only if mDialogRender is already non-null once the parent's onCreate has returned.
		mDialogRender?.listenerLoadAds = object : OnLoadAdsInRenderListener {
			override fun onLoadAds(view: LinearLayout) {
				InstanceConnectLibWithAds.loadAdsNative(view, InstanceConnectLibWithAds.nativeSmall)
			}
		}
	}

}
