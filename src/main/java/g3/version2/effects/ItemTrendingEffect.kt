/*
 * Holds one trending-effect entry for Gson. Each field maps to the JSON key in its
 * @SerializedName, and missing string fields stay empty while type stays null.
 */
package g3.version2.effects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemTrendingEffect {

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("name_en")
    @Expose
    var nameEn: String = ""

    @SerializedName("name_vi")
    @Expose
    var nameVi: String = ""

    @SerializedName("folder")
    @Expose
    var folder: String = ""

    @SerializedName("cover")
    @Expose
    var cover: String = ""

    @SerializedName("type_define_effect")
    @Expose
    var typeDefineEffect: String = ""

}
