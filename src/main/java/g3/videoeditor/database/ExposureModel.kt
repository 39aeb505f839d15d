/*
 * Holds one Gson-mapped JSON record: URL and folder strings, two names, a start index, an image
 * count and an optional list of ItemExposureModel entries. Absent keys leave the strings and the
 * list null and both counters at 0.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ExposureModel {
    @SerializedName("type_photo")
    @Expose
    var type_photo: String? = null

    @SerializedName("end_url")
    @Expose
    var endUrl: String? = null

    @SerializedName("index_start")
    @Expose
    var indexStart = 0

    @SerializedName("list")
    @Expose
    var list: List<ItemExposureModel>? = null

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
}
