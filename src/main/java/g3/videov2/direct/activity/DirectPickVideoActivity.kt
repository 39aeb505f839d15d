/*
 * Adds a native ad and a result-returning listener to the inherited video picker screen. Whichever
 * callback fires, the chosen videos' paths go back to the caller as a string list under
 * "KEY_SELECT_TO_VIDEO" with RESULT_OK, and the activity then finishes.
 */
package g3.videov2.direct.activity

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videov2.module.medialoader.bean.VideoItem
import g3.videov2.module.selectvideo.activity.PickVideoActivity
import g3.videov2.module.selectvideo.appinterface.PickVideoListener

class DirectPickVideoActivity : PickVideoActivity() {


    private var llViewAds : LinearLayout? = null
    

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The lookup gives null if the current layout has no view with this id, and then no ad is
        // loaded.
        llViewAds = findViewById(g3.videoeditor.R.id.pickVideoLayoutAds)

        llViewAds?.let {
            InstanceConnectLibWithAds.loadAdsNative(it, InstanceConnectLibWithAds.native180)
        }

        // The listener is assigned to the inherited field mPickVideoListener.
        mPickVideoListener = (object : PickVideoListener {
            override fun onClickSelectManyVideo(listVideoItem: java.util.ArrayList<VideoItem>) {
                val listString: ArrayList<String> = ArrayList()

                listVideoItem.forEach {
                    listString.add(it.path)
                }

                val intent = Intent()

                setResult(RESULT_OK, intent)

                intent.putStringArrayListExtra("KEY_SELECT_TO_VIDEO", listString)

                finish()
            }

            // A single pick still returns a list, of one path, so the caller reads both cases the
            // same way.
            override fun onClickSelectOneVideo(videoItem: VideoItem) {
                val listString: ArrayList<String> = ArrayList()

                listString.add(videoItem.path)

                val intent = Intent()

                setResult(RESULT_OK, intent)

                intent.putStringArrayListExtra("KEY_SELECT_TO_VIDEO", listString)

                finish()
            }

        })
    }

}
