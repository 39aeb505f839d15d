/*
 * Turns the filter video tool into its direct-flow version. It fills the screen's ad slot and sets
 * the gallery output path to a Direct_Filter_ name with a millisecond timestamp. It then routes
 * FFmpeg success through an interstitial whose completion returns the path to the caller with
 * RESULT_OK. Unlike the FAS variant, no temp path is set here. The render dialog receives a small
 * native ad when it requests one.
 */
package g3.videov2.direct.activity.tool

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videov2.module.toolsvideo.appinterface.OnLoadAdsInRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.filtergpuv.activity.FilterVideoActivity

class DirectFilterVideoActivity : FilterVideoActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The parent's onCreate must complete first, since the ad view lookup and mDialogRender
        // below rely on its setup.
        super.onCreate(savedInstanceState)
        // config ads
        InstanceConnectLibWithAds.loadAdsNative(findViewById(R.id.filterVideoLayoutAds), InstanceConnectLibWithAds.nativeSmall)
        // Configure output file
        mPathOut = AppConfig.fullPathFolderGalleryApp + "/Direct_Filter_" + System.currentTimeMillis() + ".mp4"
        mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener {
            override fun onSuccessFFMPEG(pathOut: String) {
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
        // Because of the safe call, if the parent has not created the render dialog by this point,
        // no ad listener is attached to it.
        mDialogRender?.listenerLoadAds = object : OnLoadAdsInRenderListener{
            override fun onLoadAds(view: LinearLayout) {
                InstanceConnectLibWithAds.loadAdsNative(view, InstanceConnectLibWithAds.nativeSmall)
            }

        }
    }//end func

}//end class
