package g3.videov2.direct.activity.tool

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videov2.module.toolsvideo.activity.CropVideoActivity
import g3.videov2.module.toolsvideo.appinterface.OnLoadAdsInRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener

/**
 * Crop-video screen that adds native ads and returns the cropped file to the caller. After the
 * parent's onCreate, it loads a small native ad, sets timestamped output and temp paths, and
 * installs a success listener. That listener shows an interstitial and then finishes with
 * RESULT_OK. The render dialog's ad slot is filled only if that dialog already exists.
 */
class DirectCropVideoActivity : CropVideoActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val layout = findViewById<LinearLayout?>(R.id.cropVideoLayoutAds)
		InstanceConnectLibWithAds.loadAdsNative(layout, InstanceConnectLibWithAds.nativeSmall)
		// The final file goes to the gallery folder, e.g. Direct_Crop_<current millis>.mp4.
		mPathOut = AppConfig.fullPathFolderGalleryApp + "/Direct_Crop_" + System.currentTimeMillis() + ".mp4"
		// A separate currentTimeMillis call, so the temp name can differ from the output name by a
		// millisecond or more.
		mPathTemp = AppConfig.fullPathFolderTemp + "/Direct_Crop_" + System.currentTimeMillis() + ".mp4"
		mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener {
			override fun onSuccessFFMPEG(pathOut: String) {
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
		// Without this listener the render dialog would get no ad from this class.
		mDialogRender?.listenerLoadAds = object : OnLoadAdsInRenderListener {
			override fun onLoadAds(view: LinearLayout) {
				InstanceConnectLibWithAds.loadAdsNative(view, InstanceConnectLibWithAds.nativeSmall)
			}
		}
	}

}
