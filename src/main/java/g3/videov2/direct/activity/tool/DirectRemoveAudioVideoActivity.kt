/*
 * Turns the remove-audio tool into its direct-flow version. It sets Video_RemoveAudio_ gallery and
 * temp paths and puts a small native ad in the screen slot. A large native ad goes into the render
 * dialog through the loadAds hook. Its success callback carries no path, so the stored mPathOut is
 * used. That file is first scanned into the media store, then an interstitial is shown, and its
 * completion returns the path with RESULT_OK and finishes.
 */
package g3.videov2.direct.activity.tool

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videov2.module.toolsvideo.activity.RemoveAudioVideoActivity
import g3.videov2.module.toolsvideo.appinterface.OnLoadAdsInRenderListener
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class DirectRemoveAudioVideoActivity : RemoveAudioVideoActivity(){

    /**
     * This overrides the parent's ad hook instead of setting the listener in onCreate. It assigns
     * nothing if mDialogRender is null when the hook runs.
     */
    override fun loadAds() {
        mDialogRender?.listenerLoadAds = object : OnLoadAdsInRenderListener{
            override fun onLoadAds(view: LinearLayout) {
                InstanceConnectLibWithAds.loadAdsNative(view, InstanceConnectLibWithAds.nativeLager)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        InstanceConnectLibWithAds.loadAdsNative(findViewById(R.id.baseVideoLayoutAds), InstanceConnectLibWithAds.nativeSmall)
        mPathOut = AppConfig.fullPathFolderGalleryApp + "/Video_RemoveAudio_" + System.currentTimeMillis() + ".mp4"
        mPathTemp = AppConfig.fullPathFolderTemp + "/Video_RemoveAudio_" + System.currentTimeMillis() + ".mp4"
        // This interface's callback takes no arguments, unlike OnSuccessFFMPEGListener. The result
        // path must therefore come from mPathOut, which is set just above.
        callBack = object : RemoveAudioVideoActivity.IRemoveAudioVideoInterface{
            override fun onSaveSuccess() {
                // The interstitial and result only happen in the scan's completion lambda, so the
                // caller receives the path after the media scan has been requested and has called
                // back.
                ToolsVideoUtils.scanFileMedia(this@DirectRemoveAudioVideoActivity, mPathOut) {
                    runOnUiThread {
                        InstanceConnectLibWithAds.showInterstitial {
                            val intent = Intent()
                            setResult(RESULT_OK, intent)
                            intent.putExtra("INTENT_SUCCESS_VIDEO_PATH", mPathOut)
                            finish()
                        }
                    }
                }
            }
        }
    }
}
