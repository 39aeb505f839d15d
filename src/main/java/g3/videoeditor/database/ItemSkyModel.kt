package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson model for one sky clip; the download and VIP fields are local state.
 */
class ItemSkyModel {
    @SerializedName("folder")
    @Expose
    var folder: String? = null

    @SerializedName("cover")
    @Expose
    var cover: String? = null

    @SerializedName("index")
    @Expose
    var index = 0

    var isVip = false

    var isDownloaded = false

    var isStartDownload = false
}
