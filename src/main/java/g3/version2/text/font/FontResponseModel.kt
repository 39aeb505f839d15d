/*
 * Holds the Gson-mapped font response: the base cover link plus the font packs.
 */
package g3.version2.text.font

import com.google.gson.annotations.SerializedName

class FontResponseModel(
    @SerializedName("start_link")
    var start_link: String,

    @SerializedName("fontPacks")
    var arrayFont: ArrayList<FontItemModel>
) {

}
