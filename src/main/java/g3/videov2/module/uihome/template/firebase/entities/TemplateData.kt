/*
 * Root of the parsed template payload, holding the category list, a start link and trending
 * searches.
 */
package g3.videov2.module.uihome.template.firebase.entities

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import lib.contentserver.ContentUrl

class TemplateData {
    @SerializedName("database")
    @Expose
    var database: List<Database>? = null

    @SerializedName("startLink")
    @Expose
    var startLink: String? = null
        get() = field?.let { ContentUrl.map(it) }

    @SerializedName("searchTrending")
    @Expose
    var searchTrending: List<SearchTrending>? = null

    /**
     * Makes a deep copy through a Gson round trip.
     */
    fun clone(): TemplateData {
        val jsonData = Gson().toJson(this)
        return Gson().fromJson(jsonData, TemplateData::class.java)
    }
}
