/*
 * Shows a short toast with the given message in the given context.
 */
package g3.module.pickimage.utils

import android.content.Context
import android.widget.Toast

object PickImageUtils {
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
