/*
 * Gson model of a default group: display names, an icon, a folder, a file count, a type and a
 * nested list of ListDatum entries.
 */
package g3.version2.photos.transition.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListDefault {
    /**
     * Keys here are lowercase name_vi and name_en, unlike the name_En and name_Vi used in
     * ListDatum.
     */
    @SerializedName("name_vi")
    @Expose
    var nameVi: String? = null

    @SerializedName("name_en")
    @Expose
    var nameEn: String? = null

    @SerializedName("icon")
    @Expose
    var icon: String? = null

    @SerializedName("name_folder")
    @Expose
    var nameFolder: String? = null

    /**
     * A nullable Int, so a missing totalFile stays null rather than becoming zero.
     */
    @SerializedName("totalFile")
    @Expose
    var totalFile: Int? = null

    @SerializedName("type_transition")
    @Expose
    var typeTransition: String? = null

    @SerializedName("listData")
    @Expose
    var listData: List<ListDatum>? = null
}
