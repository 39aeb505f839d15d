/*
 * A track whose name alone is annotated for JSON; the other fields carry the VIP flag, the
 * download link and the download state set in code.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemMusicModel {
    @SerializedName("name")
    @Expose
    var name: String? = null

    var isVip = false

    var linkDownloadMp3 = ""

    var pathFileLocal = ""

    var isDownloaded = false

    var percent = 0

    var isStartDownload = false
}
