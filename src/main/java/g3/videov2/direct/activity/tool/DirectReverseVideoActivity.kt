/*
 * Sets up the reverse-video tool for the direct flow. After the base onCreate it loads a small
 * native ad, sets timestamped gallery and temp paths, and installs the FFMPEG listener. That
 * listener returns the output path to the caller and finishes after an interstitial. If the base
 * created a render dialog, it gets a larger native ad when it asks for one.
 */
package g3.videov2.direct.activity.tool

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.AppConfig
import g3.videov2.module.toolsvideo.activity.ReverseVideoActivity
import g3.videov2.module.toolsvideo.appinterface.OnLoadAdsInRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener

class DirectReverseVideoActivity : ReverseVideoActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        InstanceConnectLibWithAds.loadAdsNative(
            findViewById<LinearLayout>(g3.videoeditor.R.id.reverseVideoLayoutAds),
            InstanceConnectLibWithAds.nativeSmall
        )

        // Both paths carry the current time, so each run writes to new file names.
        mPathOut =
            AppConfig.fullPathFolderGalleryApp + "/Direct_Reverse_" + System.currentTimeMillis() + ".mp4"
        mPathTemp =
            AppConfig.fullPathFolderTemp + "/Direct_Reverse_" + System.currentTimeMillis() + ".mp4"

        mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener {
            // No picker is wired here; the call goes to the interface's default onChooseAudio.
            override fun onChooseAudio() {
                super.onChooseAudio()
            }

            // Moved onto the UI thread before the interstitial; after finish, the caller reads the
            // output path from INTENT_SUCCESS_VIDEO_PATH.
            override fun onSuccessFFMPEG(pathOut: String) {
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

        if (mDialogRender != null) {
            mDialogRender!!.setListenerLoadAds(object : OnLoadAdsInRenderListener {
                override fun onLoadAds(view: LinearLayout) {
                    InstanceConnectLibWithAds.loadAdsNative(
                        view, InstanceConnectLibWithAds.nativeLager
                    )
                }
            })
        }
    }
}
