/*
 * Adapts a Paint into a callback that sets its alpha.
 */
package g3.videoeditor.sticker

import android.graphics.Paint

internal class DrawOnAlpha(private val paint: Paint) : Function1<Int, Unit> {
    override fun invoke(alpha: Int) {
        paint.alpha = alpha
    }

}
