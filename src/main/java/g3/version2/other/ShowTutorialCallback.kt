/*
 * A tutorial callback that does nothing; the view passed in is ignored.
 */
package g3.version2.other

import android.view.View

internal object ShowTutorialCallback : (View) -> Unit {
    override fun invoke(view: View) {
    }
}
