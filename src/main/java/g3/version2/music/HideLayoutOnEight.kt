/*
 * Visibility listener that hides the music layout only when the reported visibility is GONE;
 * VISIBLE and INVISIBLE are ignored.
 */
package g3.version2.music

import android.view.View

internal class HideLayoutOnEight(
    private val music: ManagerMusic
) : (View, Int) -> Unit {

    override fun invoke(view: View, visibility: Int) {
        if (visibility == View.GONE) {
            music.hideLayout()
        }
    }
}
