/*
 * Maps a sticker category from JSON via Gson with the same keys as the sky model. Its list is
 * typed as java.util.ArrayList, so Gson builds that concrete class for it.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class StickerModel {
    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null

    @SerializedName("end_url")
    @Expose
    var endUrl: String? = null

    @SerializedName("center_url_cover")
    @Expose
    var centerUrlCover: String? = null

    @SerializedName("center_url_zip")
    @Expose
    var centerUrlZip: String? = null

    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null

    @SerializedName("list")
    @Expose
    var list: ArrayList<ItemStickerModel>? = null
}
