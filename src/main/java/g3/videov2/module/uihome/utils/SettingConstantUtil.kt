/*
 * Holds a fixed brightness progress value and checks whether the default locale's language is
 * "vi", ignoring case.
 */
package g3.videov2.module.uihome.utils

import java.util.Locale

object SettingConstantUtil {
    const val VALUE_PROGRESS_BRIGHTNESS = 60
    private fun getCurrentLocale(): String {
        return Locale.getDefault().language
    }
    fun isLocaleVn(): Boolean {
        return getCurrentLocale().equals("vi", ignoreCase = true)
    }
}
