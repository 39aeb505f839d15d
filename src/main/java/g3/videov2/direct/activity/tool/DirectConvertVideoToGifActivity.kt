/*
 * Video-to-GIF screen that adds native ads and hands the converted file back to the caller. After
 * the parent's onCreate, it loads a small native ad into the page slot, points the output at a
 * timestamped GIF and installs a success listener. That listener waits for an interstitial and
 * then finishes with RESULT_OK. The render dialog, if already created, gets its own small native
 * ad.
 */
package g3.videov2.direct.activity.tool

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videov2.module.toolsvideo.activity.ConvertVideoToGifActivity
import g3.videov2.module.toolsvideo.appinterface.OnLoadAdsInRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener

class DirectConvertVideoToGifActivity : ConvertVideoToGifActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val layout = findViewById<LinearLayout?>(R.id.convertVideoToGifLayoutAds)
		InstanceConnectLibWithAds.loadAdsNative(layout, InstanceConnectLibWithAds.nativeSmall)
		// The GIF goes to the photo gallery folder, not the video folder, e.g.
		// Direct_ConvertGif_<current millis>.gif.
		mPathOut = AppConfig.fullPathFolderGalleryAppPhoto + "/Direct_ConvertGif_" + System.currentTimeMillis() + ".gif"
		mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener {
			override fun onSuccessFFMPEG(pathOut: String) {
				// The interstitial and finish run on the UI thread, whatever thread reports
				// success.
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
		mDialogRender?.listenerLoadAds = object : OnLoadAdsInRenderListener {
			override fun onLoadAds(view: LinearLayout) {
				InstanceConnectLibWithAds.loadAdsNative(view, InstanceConnectLibWithAds.nativeSmall)
			}
		}
	}

}
