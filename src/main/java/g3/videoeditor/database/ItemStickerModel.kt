package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson model for one sticker set of a sticker list; the download and VIP fields are local state.
 */
class ItemStickerModel {
    @SerializedName("folder")
    @Expose
    var folder: String? = null

    @SerializedName("cover")
    @Expose
    var cover: String? = null

    /**
     * "Image" for png stickers; any other value is the draw mode of gif stickers.
     */
    @SerializedName("mode")
    @Expose
    var mode: String? = null

    @SerializedName("index")
    @Expose
    var index = 0

    @SerializedName("total_image")
    @Expose
    var totalImage = 0

    var isVip = false

    var isDownloaded = false

    var isStartDownload = false
}
