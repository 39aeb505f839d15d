/*
 * Animates a view's alpha over 200 ms. Fading in starts from 0 and makes the view visible first;
 * fading out sets GONE only after the fade ends.
 */
package g3.module.cropmagic.utils

import android.view.View

/**
 * Fades the crop view's overlays in and out.
 */
class CropViewUtils {
    private val duration = 200L

    fun fadeInView(view: View, onEnd: () -> Unit = {}) {
        // Cancelling stops a running opposite fade, and its end action (such as setting GONE) then
        // does not run.
        view.animate().cancel()
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(duration).withEndAction { onEnd() }.start()
    }

    fun fadeOutView(view: View, onEnd: () -> Unit = {}) {
        view.animate().cancel()
        view.animate().alpha(0f).setDuration(duration).withEndAction {
            view.visibility = View.GONE
            onEnd()
        }.start()
    }
}
