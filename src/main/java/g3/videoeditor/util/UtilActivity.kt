package g3.videoeditor.util

import android.app.Activity
import g3.videov2.module.uihome.utils.UiHomeAppUtils

/** Window helpers of the editor's screens; full screen works as on the home screens. */
object UtilActivity {
    /** No title, no status bar, system bars hidden. Call before setContentView. */
    @JvmStatic
    fun requestFullScreen(activity: Activity) {
        UiHomeAppUtils().requestFullScreen(activity)
    }
}
