/*
 * Gson record mapping the JSON keys cate, name_en and name_vi to three nullable strings, each null
 * when absent.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListCate {
    @SerializedName("cate")
    @Expose
    var cate: String? = null

    @SerializedName("name_en")
    @Expose
    var nameEn: String? = null

    @SerializedName("name_vi")
    @Expose
    var nameVi: String? = null
}
