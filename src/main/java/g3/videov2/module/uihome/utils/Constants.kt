/*
 * Holds in-memory VIP and keyboard-visibility flags, which start false in each process, plus
 * shared string keys. It also has stateless helpers for dp-to-pixel conversion, compact count
 * formatting and finding a Favorite by deviceId.
 */
package g3.videov2.module.uihome.utils

import android.content.Context
import g3.videov2.module.uihome.template.firebase.entities.Favorite
import java.text.DecimalFormat
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow

object Constants  {
    private var isVip: Boolean = false
    private var isVisibleKeyboard : Boolean = false
    fun isVip() = isVip
    fun isVisibleKeyboard() = isVisibleKeyboard
    fun setVisibleKeyboard(isVisible: Boolean) {
        isVisibleKeyboard = isVisible
    }
    fun setVip1(isVip : Boolean) {
        Constants.isVip = isVip
    }

    const val VIP = "VIP"
    const val FREE = "FREE"
    const val ADS = "ADS"

    const val FAVORITE = "favorite"
    const val DOWNLOAD = "download"
    const val VIEW = "view"

    const val ALL_TEM = "All"

    const val LIST_DATA = "listData"
    const val DATABASE = "database"

    const val CACHE_VIDEO_TUTORIAL = "CACHE_VIDEO_TUTORIAL"
    const val CACHE_VIDEO_TMP = "CACHE_VIDEO_TMP"


    fun convertDpToPixel(dp: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        // Android's baseline density is 160 dpi, so at 480 dpi the factor is 3 and 10 dp gives 30
        // px.
        val px = dp * (metrics.densityDpi / 160f)
        return px
    }

    fun format(number: Long): String {
        val formatter = DecimalFormat("##")
        val formatter1 = DecimalFormat("##.#")
        val suffix: String
        // Anything below 1000, including zero and negatives, keeps base 1.0 and no suffix.
        val base = when (number) {
            in 1000..999999 -> {
                suffix = "K"
                1000.0
            }
            in 1000000..999999999 -> {
                suffix = "M"
                1000000.0
            }
            in 1000000000..Long.MAX_VALUE -> {
                suffix = "B"
                1000000000.0
            }
            else -> {
                System.out.print("The number is Too big > T or TOO small < K")
                suffix = ""
                1.0
            }
        }
        // Rounding to a whole number picks the pattern: 25000 gives "25", which has two digits, so
        // the result is "25K". 1500 gives one digit, so one decimal is kept and the result is
        // "1.5K".
        return if (formatter.format(number / base).length >= 2) {
            val last = number / base
            formatter.format(last) + suffix
        } else {
            val last = formatter1.format(number / base)
            last + suffix
        }
    }

    fun isDeviceAndroid(
        id: String,
        listId: List<Favorite>?,
        onCheckSuccess: (position: Int) -> Unit
    ) : Boolean{
        // A null or empty list returns false without calling the callback; otherwise only the
        // first matching index is reported.
        if (listId == null) return false
        for (item in listId.indices){
            if (id == listId[item].deviceId) {
                onCheckSuccess(item)
                return true
            }
        }
        return false
    }

    fun prettyCount(number: Int): String {
        val suffix = charArrayOf(' ', 'k', 'M', 'B', 'T', 'P', 'E')
        val numValue = number.toDouble()
        val value = floor(log10(numValue)).toInt()
        val base = value / 3
        // For 1234, value is 3 and base is 1, so 1.234 becomes "1.2k". Zero and negatives get a
        // non-finite or NaN log10 and are printed whole.
        return if (value >= 3 && base < suffix.size) {
            DecimalFormat("#0.0").format(numValue / 10.0.pow((base * 3).toDouble())) + suffix[base]
        } else {
            DecimalFormat("#,##0").format(number)
        }
    }
}
