/*
 * Trims a video using the parent trimmer flow, adds native ads, and saves the output to the app
 * gallery folder as Direct_Trimmer_ plus a millisecond timestamp; on success it shows an
 * interstitial, then returns the video path.
 */
package g3.videov2.direct.activity.tool

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videov2.module.toolsvideo.activity.TrimmerVideoActivity
import g3.videov2.module.toolsvideo.appinterface.OnLoadAdsInRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener

class DirectTrimmerActivity : TrimmerVideoActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the native180 ad size here, unlike the rotate screen's nativeSmall.
        InstanceConnectLibWithAds.loadAdsNative(findViewById(R.id.trimmerLayoutAds),InstanceConnectLibWithAds.native180)

        //tau lai duong dan cho video
        mPathOut = AppConfig.fullPathFolderGalleryApp +"/"+"Direct_Trimmer_" + System.currentTimeMillis()+".mp4"

        // On the UI thread, RESULT_OK with INTENT_SUCCESS_VIDEO_PATH is set, and the screen
        // finishes, only inside the interstitial callback.
        mOnSuccessFFMPEGListener = OnSuccessFFMPEGListener { pathOut ->
            this.runOnUiThread {
                InstanceConnectLibWithAds.showInterstitial {
                    val intent = Intent()
                    setResult(Activity.RESULT_OK, intent)
                    intent.putExtra("INTENT_SUCCESS_VIDEO_PATH", pathOut)
                    finish()
                }
            }
        }

        mDialogRender?.setListenerLoadAds(object : OnLoadAdsInRenderListener{
            override fun onLoadAds(view: LinearLayout) {
                // The render dialog's ad slot gets the nativeLager size; the whole call is skipped
                // when mDialogRender is null.
                InstanceConnectLibWithAds.loadAdsNative(view, InstanceConnectLibWithAds.nativeLager)
            }
        })
    }
}
