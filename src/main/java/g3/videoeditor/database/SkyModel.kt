/*
 * Maps one sky category from JSON via Gson: URL pieces, a root folder and the nested item list.
 * Each of these is left null when its key is missing.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SkyModel {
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
    var list: List<ItemSkyModel>? = null
}
