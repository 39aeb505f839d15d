/*
 * Gson target holding a root folder, a start URL, a list of default strings and a list of
 * ItemFrameModel entries; each missing key stays null.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FrameModel {
    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null

    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null

    @SerializedName("list_default")
    @Expose
    var listDefault: ArrayList<String>? = null

    /**
     * Read from the JSON key "list", not from the property name.
     */
    @SerializedName("list")
    @Expose
    var listItemFrame: ArrayList<ItemFrameModel>? = null
}
