/*
 * Gson model of a text style list: template entries, a texture name and a start_url string, each
 * nullable.
 */
package g3.version2.text.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TextStyle {
    @SerializedName("listData")
    @Expose
    var listData: List<ListDatumTemplate>? = null

    @SerializedName("name_texture")
    @Expose
    var nameTexture: String? = null

    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null
}
