/*
 * Turns the FAS video tool screen into its direct-flow version. After the parent's setup it fills
 * the screen's native ad slot and names the gallery and temp output files with a Direct_FAS_
 * prefix plus a millisecond timestamp. It also installs two callbacks. On FFmpeg success an
 * interstitial is requested, and the ad library's completion lambda returns the output path as the
 * activity result and closes the screen. The render dialog, if it exists, is given a small native
 * ad whenever it asks for one.
 */
package g3.videov2.direct.activity.tool

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videov2.module.toolsvideo.activity.FASVideoActivity
import g3.videov2.module.toolsvideo.appinterface.OnLoadAdsInRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener

class DirectFASVideoActivity : FASVideoActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs first so the parent's layout and render dialog are set up before findViewById
        // and mDialogRender are used below.
        super.onCreate(savedInstanceState)
        // config ads
        InstanceConnectLibWithAds.loadAdsNative(findViewById(R.id.fasVideoLayoutAds), InstanceConnectLibWithAds.nativeSmall)
        // Configure output file
        mPathOut = AppConfig.fullPathFolderGalleryApp + "/Direct_FAS_" + System.currentTimeMillis() + ".mp4"
        mPathTemp = AppConfig.fullPathFolderTemp + "/Direct_FAS_" + System.currentTimeMillis() + ".mp4"
        mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener {
            override fun onSuccessFFMPEG(pathOut: String) {
                // The result handling is posted to the UI thread, so the interstitial and finish()
                // run on the main thread whichever thread reports the FFmpeg result.
                runOnUiThread {
                    InstanceConnectLibWithAds.showInterstitial {
                        val intent = Intent()
                        setResult(RESULT_OK, intent)
                        intent.putExtra(
                            "INTENT_SUCCESS_VIDEO_PATH",
                            pathOut
                        )
                        finish()
                    }
                }
            }
        }
        mDialogRender?.listenerLoadAds = object : OnLoadAdsInRenderListener{
            override fun onLoadAds(view: LinearLayout) {
                InstanceConnectLibWithAds.loadAdsNative(view, InstanceConnectLibWithAds.nativeSmall)
            }
        }
    }//end func

}//end class
