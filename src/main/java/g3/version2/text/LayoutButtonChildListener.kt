/*
 * Routes child-button taps by id. Only id 8 acts, by hiding the layout, and every other id is
 * ignored.
 */
package g3.version2.text

import android.view.View

internal class LayoutButtonChildListener(
    private val text: ManagerText
) : (View, Int) -> Unit {
    override fun invoke(view: View, childId: Int) {
        when (childId) {
            8 -> {
                text.hideLayout()
            }
        }
    }
}
