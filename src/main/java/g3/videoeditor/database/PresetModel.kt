/*
 * Holds one preset category parsed from JSON by Gson, using the same keys as the overlay model
 * minus the nested list. The two Int counters stay 0 when their keys are absent.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PresetModel {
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
    var totalImage: Int = 0

    @SerializedName("type_photo")
    @Expose
    var type_photo: String? = null

    @SerializedName("index_start")
    @Expose
    var indexStart: Int = 0
}
