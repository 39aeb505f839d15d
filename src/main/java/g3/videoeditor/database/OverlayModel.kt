/*
 * Holds one overlay category read from JSON through Gson, each property bound to the snake_case
 * key in its @SerializedName annotation. Keys missing from the JSON leave the null or zero
 * defaults set here.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OverlayModel {
    @SerializedName("end_url")
    @Expose
    var endUrl: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("name_vi")
    @Expose
    var nameVi: String? = null

    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null

    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null

    @SerializedName("total_image")
    @Expose
    var totalImage = 0

    @SerializedName("type_photo")
    @Expose
    var type_photo: String? = null

    @SerializedName("index_start")
    @Expose
    var indexStart = 0

    /**
     * Nested entries of the category; this stays null, not empty, when the JSON has no "list" key.
     */
    @SerializedName("list")
    @Expose
    var list: List<ItemOverlayModel>? = null
}
