/*
 * Callback that removes the view from its parent and relayouts that parent; a null or detached
 * view is left alone.
 */
package g3.version2.photos

import android.view.View
import android.view.ViewGroup

internal class RemoveViewCallback(
    private val view: View?
) : () -> Unit {

    override fun invoke() {
        if (view != null && view.parent != null) {
            val parent = view.parent as ViewGroup
            parent.removeView(view)
            parent.requestLayout()
            parent.invalidate()
        }
    }
}
