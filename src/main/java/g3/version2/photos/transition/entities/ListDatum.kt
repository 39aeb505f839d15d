/*
 * Gson model of one transition entry, with two name fields, a key and a type string, each left
 * null when its JSON key is missing.
 */
package g3.version2.photos.transition.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListDatum {
    /**
     * These JSON keys use the capitalized forms name_En and name_Vi, and Gson matches names
     * exactly.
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

    @SerializedName("type_transition")
    @Expose
    var typeTransition: String? = null
}
