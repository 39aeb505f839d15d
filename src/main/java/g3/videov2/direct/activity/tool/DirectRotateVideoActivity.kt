/*
 * Rotates a video using the parent screen's rotate flow, adds native ads, and saves the output to
 * the app gallery folder under a Direct_Rotate_ name with a millisecond timestamp; when the render
 * succeeds it shows an interstitial, then returns the video path to the caller.
 */
package g3.videov2.direct.activity.tool

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videov2.module.toolsvideo.activity.RotateVideoActivity
import g3.videov2.module.toolsvideo.appinterface.OnLoadAdsInRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener

class DirectRotateVideoActivity : RotateVideoActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs first, so the fields assigned below replace any values the parent set in its own
        // onCreate.
        super.onCreate(savedInstanceState)

        InstanceConnectLibWithAds.loadAdsNative(findViewById(R.id.rotateVideoLayoutAds),InstanceConnectLibWithAds.nativeSmall)

        //tau lai duong dan cho video
        mPathOut = AppConfig.fullPathFolderGalleryApp +"/"+"Direct_Rotate_" + System.currentTimeMillis()+".mp4"

        // The success callback moves to the UI thread, then sets RESULT_OK with
        // INTENT_SUCCESS_VIDEO_PATH and finishes, all inside the callback passed to
        // showInterstitial.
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

        // The safe call skips this when mDialogRender is null; otherwise the dialog's ad slot gets
        // a small native ad.
        mDialogRender?.setListenerLoadAds(object : OnLoadAdsInRenderListener{
            override fun onLoadAds(view: LinearLayout) {
                InstanceConnectLibWithAds.loadAdsNative(view, InstanceConnectLibWithAds.nativeSmall)
            }
        })
    }
}
