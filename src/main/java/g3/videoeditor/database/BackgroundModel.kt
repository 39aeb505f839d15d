/*
 * Gson model for a background library response: thumbnail and zip link parts, category and folder
 * lists, a start link and the photo type.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BackgroundModel {
    @Expose
    @SerializedName("center_link_thumb")
    var centerLinkThumb: String? = null

    @Expose
    @SerializedName("center_link_zip")
    var centerLinkZip: String? = null

    @Expose
    @SerializedName("list_cate")
    var listCate: List<ListCate>? = null

    @Expose
    @SerializedName("list_folder")
    var listFolder: List<ListFolder>? = null

    @Expose
    @SerializedName("start_link")
    var startLink: String? = null

    @Expose
    @SerializedName("type_photo")
    var typePhoto: String? = null
}
