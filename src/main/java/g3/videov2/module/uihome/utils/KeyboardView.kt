package g3.videov2.module.uihome.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches the activity's content for the soft keyboard: when the visible part of the window shrinks
 * by more than 15 % of the content height the keyboard counts as shown. The listener hears only
 * changes, not every layout pass.
 */
class KeyboardView(activity: Activity, private val listener: SoftKeyboardToggleListener) :
    ViewTreeObserver.OnGlobalLayoutListener {

    interface SoftKeyboardToggleListener {
        fun onToggleSoftKeyboard(isVisible: Boolean)
    }

    private val rootView: View = activity.findViewById(android.R.id.content)
    private var isVisible: Boolean? = null

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val visibleFrame = Rect()
        rootView.getWindowVisibleDisplayFrame(visibleFrame)
        val heightRoot = rootView.rootView.height
        val visible = heightRoot > 0 && heightRoot - visibleFrame.height() > heightRoot * 0.15f
        if (visible != isVisible) {
            isVisible = visible
            listener.onToggleSoftKeyboard(visible)
        }
    }
}
