/*
 * Gson model of one entry in TextStyle.listData: an icon, names under the name_En and name_Vi
 * keys, folder and JSON names and a total, each null when the JSON omits it.
 */
package g3.version2.text.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListDatumTemplate {
    @SerializedName("icon")
    @Expose
    var icon: String? = null

    @SerializedName("name_En")
    @Expose
    var nameEn: String? = null

    @SerializedName("name_Folder")
    @Expose
    var nameFolder: String? = null

    @SerializedName("name_json")
    @Expose
    var nameJson: String? = null

    @SerializedName("name_Vi")
    @Expose
    var nameVi: String? = null

    @SerializedName("total")
    @Expose
    var total: Int? = null
}
