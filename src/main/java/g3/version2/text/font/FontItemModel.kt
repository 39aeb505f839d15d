/*
 * Describes one downloadable font pack mapped from JSON by Gson; the two unannotated flags are set
 * locally and decide whether the adapter shows a progress bar or a download icon.
 */
package g3.version2.text.font

import com.google.gson.annotations.SerializedName

class FontItemModel(
    @SerializedName("md5Code")
    var md5Code: String,
    @SerializedName("nameZip")
    var nameZip: String,
    @SerializedName("stt")
    var stt: Int,
    @SerializedName("totalFonts")
    var totalFonts: Int,
    @SerializedName("nameThumgFont")
    var nameThumgFont:String,
    var isDownloaded:Boolean = false,
    var isStartDownload:Boolean = false
)
