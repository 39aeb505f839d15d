/*
 * Gson root model that holds the default and trending lists, plus start_url and root_folder
 * strings.
 */
package g3.version2.photos.transition.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TransitionsData {
    @SerializedName("list_default")
    @Expose
    var listDefault: List<ListDefault>? = null

    /**
     * This key is camelCase listTrending while list_default is snake_case; both must match the
     * JSON exactly.
     */
    @SerializedName("listTrending")
    @Expose
    var listTrending: List<ListTrending>? = null

    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null

    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null
}
