package g3.videov2.module.uihome.template.firebase.entities

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TemplateData {
    @SerializedName("database")
    @Expose
    var database: List<Database>? = null

    @SerializedName("startLink")
    @Expose
    var startLink: String? = null

    @SerializedName("searchTrending")
    @Expose
    var searchTrending: List<SearchTrending>? = null

    fun clone_2(): TemplateData {
        val jsonData = Gson().toJson(this)
        return Gson().fromJson(jsonData, TemplateData::class.java)
    }
}
