/*
 * Hides the frames layout when the watched view turns GONE and ignores VISIBLE and INVISIBLE.
 */
package g3.version2.frames

import android.view.View

internal class InitLayoutButtonChildListener(
    private val frames: ManagerFrames
) : (View, Int) -> Unit {

    override fun invoke(view: View, status: Int) {
        if (status == View.GONE) {
            frames.hideLayout()
        }
    }

}
