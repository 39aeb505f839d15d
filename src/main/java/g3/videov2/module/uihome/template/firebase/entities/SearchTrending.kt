package g3.videov2.module.uihome.template.firebase.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One trending search word from the template database; the empty constructor lets the database and
 * Gson build it.
 */
class SearchTrending {
    @SerializedName("name")
    @Expose
    var name: String? = null
}
