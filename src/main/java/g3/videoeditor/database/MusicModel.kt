/*
 * Gson wrapper with a start URL, a root folder and an ArrayList of ItemMusicModel entries, whose
 * only annotated field is name.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MusicModel {
    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null

    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null

    @SerializedName("list")
    @Expose
    var list: ArrayList<ItemMusicModel>? = null
}
