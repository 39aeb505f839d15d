/*
 * Turns the merge tool into its direct-flow version. The screen slot loads the native180 ad
 * variant, while the render dialog gets nativeSmall. Output goes to a Direct_Merge_ file in the
 * gallery folder, and no temp path is set. After FFmpeg succeeds, an interstitial is shown on the
 * UI thread, and its completion lambda returns pathOut with RESULT_OK and closes the screen.
 */
package g3.videov2.direct.activity.tool

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videov2.module.toolsvideo.activity.MergeVideoActivity
import g3.videov2.module.toolsvideo.appinterface.OnLoadAdsInRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener

class DirectMergeVideoActivity : MergeVideoActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // config ads
        InstanceConnectLibWithAds.loadAdsNative(findViewById(R.id.mergeLayoutAds), InstanceConnectLibWithAds.native180)
        // Configure output file
        mPathOut = AppConfig.fullPathFolderGalleryApp + "/Direct_Merge_" + System.currentTimeMillis() + ".mp4"
        mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener{
            override fun onSuccessFFMPEG(pathOut: String) {
                // The result is posted to the UI thread so the ad and finish() run on the main
                // thread whatever thread delivered the success.
                runOnUiThread {
                    InstanceConnectLibWithAds.showInterstitial {
                        val intent = Intent()
                        setResult(RESULT_OK, intent)
                        intent.putExtra("INTENT_SUCCESS_VIDEO_PATH", pathOut)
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
