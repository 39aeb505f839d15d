/*
 * Gson model of one trending entry: two name fields, a key, a folder and a type string, each null
 * when absent from the JSON.
 */
package g3.version2.photos.transition.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListTrending {
    /**
     * Uses the same name_En and name_Vi casing as ListDatum, not the lowercase keys in
     * ListDefault.
     */
    @SerializedName("name_En")
    @Expose
    var nameEn: String? = null

    @SerializedName("name_Vi")
    @Expose
    var nameVi: String? = null

    @SerializedName("key")
    @Expose
    var key: String? = null

    @SerializedName("name_folder")
    @Expose
    var nameFolder: String? = null

    @SerializedName("type_transition")
    @Expose
    var typeTransition: String? = null
}
