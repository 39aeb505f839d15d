/*
 * Gson model for a dispersion asset set: a root folder, a start URL, an item total, the photo type
 * and the first index.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DispersionModel {
    @Expose
    @SerializedName("root_folder")
    var rootFolder: String? = null

    @Expose
    @SerializedName("start_url")
    var startUrl: String? = null

    @Expose
    @SerializedName("total")
    var total: Int = 0

    @Expose
    @SerializedName("type_photo")
    var typePhoto: String? = null

    /**
     * A missing key keeps the default of 1, not 0.
     */
    @Expose
    @SerializedName("index_start")
    var indexStart: Int = 1
}
