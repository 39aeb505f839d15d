/*
 * Click listener that ignores the view and the touch event and just hides the recorder through the
 * music manager.
 */
package g3.version2.music

import android.view.MotionEvent
import android.view.View
import lib.mylibutils.OnCustomClickListener

class RecorderHideClickListener(private val music: ManagerMusic) : OnCustomClickListener {
    override fun OnCustomClick(view: View?, event: MotionEvent?) {
        music.hideRecorder()
    }

}
