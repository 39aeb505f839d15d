/*
 * Turns the format conversion tool into its direct-flow version. It fills the screen ad slot, sets
 * Direct_Format_ output and temp base names, and hooks FFmpeg success to an interstitial. When the
 * interstitial's callback fires, it hands the produced path back to the caller and finishes. The
 * render dialog gets a small native ad through its load listener.
 */
package g3.videov2.direct.activity.tool

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videov2.module.toolsvideo.activity.FormatVideoActivity
import g3.videov2.module.toolsvideo.appinterface.OnLoadAdsInRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener

class DirectFormatVideoActivity : FormatVideoActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        InstanceConnectLibWithAds.loadAdsNative(findViewById(R.id.formatVideoLayoutAds), InstanceConnectLibWithAds.nativeSmall)

        // Unlike the other direct tools, these names get no file extension here. The pathOut that
        // comes back in the success callback is what gets returned to the caller, not this base
        // name.
        mPathOut = AppConfig.fullPathFolderGalleryApp + "/Direct_Format_" + System.currentTimeMillis()
        mPathTemp = AppConfig.fullPathFolderTemp + "/Direct_Format_" + System.currentTimeMillis()
        mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener{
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
        // The listener is attached only if mDialogRender is non-null after the parent's setup.
        mDialogRender?.listenerLoadAds = object : OnLoadAdsInRenderListener{
            override fun onLoadAds(view: LinearLayout) {
                InstanceConnectLibWithAds.loadAdsNative(view, InstanceConnectLibWithAds.nativeSmall)
            }

        }
    }//end func
}//end class
