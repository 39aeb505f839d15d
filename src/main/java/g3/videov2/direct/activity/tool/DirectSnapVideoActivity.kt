/*
 * Extracts still images from a video using the parent snap flow, adds native ads, and sets the
 * output to the app's photo gallery folder. The callback set here scans each saved image into the
 * media store, shows an interstitial, and returns the image paths to the caller. A failure only
 * shows a toast, and the screen stays open.
 */
package g3.videov2.direct.activity.tool

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Toast
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videov2.module.toolsvideo.activity.SnapVideoActivity
import g3.videov2.module.toolsvideo.appinterface.OnLoadAdsInRenderListener
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class DirectSnapVideoActivity : SnapVideoActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        InstanceConnectLibWithAds.loadAdsNative(findViewById(R.id.baseVideoLayoutAds),InstanceConnectLibWithAds.nativeSmall)

        // This is a folder path ending in a slash, not a file name; the saved image paths come
        // back in onSaveSuccess.
        mPathOut = AppConfig.fullPathFolderGalleryAppPhoto+"/"

        callBack = (object  : ISnapVideoInterface{
            override fun onSaveSuccess(listPathImage: ArrayList<String>) {

                // Each image is passed to scanFileMedia with an empty callback. An empty list
                // skips the loop and still finishes with an empty result.
                for(pathImage in listPathImage){
                    ToolsVideoUtils.scanFileMedia(this@DirectSnapVideoActivity,pathImage){}
                }

                this@DirectSnapVideoActivity.runOnUiThread {
                    // RESULT_OK with INTENT_SUCCESS_PHOTOS_PATH is set, and the screen finishes,
                    // only inside this callback.
                    InstanceConnectLibWithAds.showInterstitial {

                        val intent = Intent()
                        setResult(Activity.RESULT_OK, intent)
                        intent.putStringArrayListExtra("INTENT_SUCCESS_PHOTOS_PATH", listPathImage)
                        finish()

                    }
                }
            }

            // No result is set and finish is not called, so the user stays on this screen after
            // the error.
            override fun onSaveFailured(error: String) {
                Toast.makeText(this@DirectSnapVideoActivity, "Error: $error", Toast.LENGTH_LONG).show()
            }

        } )

        mDialogRender?.setListenerLoadAds(object : OnLoadAdsInRenderListener{
            override fun onLoadAds(view: LinearLayout) {
                InstanceConnectLibWithAds.loadAdsNative(view, InstanceConnectLibWithAds.nativeSmall)
            }
        })
    }
}
