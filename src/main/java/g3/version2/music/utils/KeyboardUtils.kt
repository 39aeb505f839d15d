package g3.version2.music.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Hides the soft keyboard of the music library search.
 */
class KeyboardUtils {

    /** Hides the keyboard from whichever view of the activity holds the focus. */
    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: return
        forceCloseKeyboard(view)
    }

    fun forceCloseKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
