/*
 * Gson model for one effect group in the catalog: English and Vietnamese names, folder, cover,
 * image count, its effects and an optional type. Each is read from its SerializedName key, and
 * strings default to empty.
 */
package g3.version2.effects.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import g3.version2.effects.ItemTrendingEffect
import java.util.ArrayList
import kotlin.String

class ItemDataEffect {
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

    @SerializedName("totalImage")
    @Expose
    var totalImage: Int = 0

    @SerializedName("list_data")
    @Expose
    var listData: ArrayList<ItemTrendingEffect> = arrayListOf()

    @SerializedName("type")
    @Expose
    var type: String? = null

    /**
     * Has no Expose or SerializedName, so a Gson set to require Expose skips it; null until
     * assigned.
     */
    var listTypeDefineEffect: ArrayList<String>? = null

    /**
     * Also unannotated, so it is not read from catalog JSON under that setting; starts empty.
     */
    var listPositionDownload: ArrayList<String> = arrayListOf()
}
