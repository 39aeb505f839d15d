/*
 * Switches a progress layout, a Try Now retry button and an optional library button inside one
 * view. startLoad shows progress, loadDone hides both and shows the library button, and loadFail
 * shows Try Now and hides the library button. Each change is posted to the view's queue, so it
 * runs on the UI thread. Tapping Try Now first checks for a network and only then calls
 * requireReload.
 */
package g3.videoeditor.activity.support

import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import zensaria.util.T
import zensaria.util.UtilLib

class LoadingAndTryNow(
    private val mainEditorActivity: MainEditorActivity, private val view: View,
    private val btnLibrary: View?,
    private val requireReload: () -> Unit,
) {
    var layoutProgressLoading: LinearLayout? = view.findViewById(R.id.layoutProgressLoading)
    var btnTryNow: LinearLayout? = view.findViewById(R.id.btnTryNow)
    fun loadDone() {
        view.post {
            layoutProgressLoading!!.visibility = View.GONE
            btnTryNow!!.visibility = View.GONE
            btnLibrary?.visibility = View.VISIBLE
        }
    }

    fun loadFail() {
        view.post {
            layoutProgressLoading!!.visibility = View.GONE
            btnTryNow!!.visibility = View.VISIBLE
            btnLibrary?.visibility = View.GONE
        }
    }

    /**
     * Leaves btnLibrary as it is.
     */
    fun startLoad() {
        view.post {
            layoutProgressLoading!!.visibility = View.VISIBLE
            btnTryNow!!.visibility = View.GONE
        }
    }

    /**
     * Runs after the property initializers above, so btnTryNow is already looked up; if the view
     * lacks that id, the !! throws during construction.
     */
    init {
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnTryNow!!, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (!UtilLib.getInstance().haveNetworkConnection(mainEditorActivity)) {
                    T.show(R.string.message_network_not_available)
                    return
                }
                requireReload()
            }
        })
    }
}
