/*
 * Gson fills each field from the JSON key in its @SerializedName. @Expose marks the fields Gson
 * keeps when it skips unmarked ones. A missing key leaves the strings null and totalImage 0.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson model for one exposure category of the exposure library.
 */
class ItemExposureModel {
    @SerializedName("folder")
    @Expose
    var folder: String? = null

    @SerializedName("cover")
    @Expose
    var cover: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("name_vi")
    @Expose
    var nameVi: String? = null

    @SerializedName("total_image")
    @Expose
    var totalImage = 0
}
