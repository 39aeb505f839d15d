package g3.version2.text.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Stroke of a text template from the API: its width and its colour as an unparsed string, each
 * null when missing from the JSON.
 */
class Stroke {
    @SerializedName("color")
    @Expose
    var color: String? = null

    @SerializedName("width")
    @Expose
    var width: Int? = null
}
