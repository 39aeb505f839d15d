/*
 * Gson model of a text shadow: blur, a colour string and X and Y offsets, each null when the JSON
 * leaves it out.
 */
package g3.version2.text.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ModelShadow {
    @SerializedName("blur")
    @Expose
    var blur: Int? = null

    @SerializedName("color")
    @Expose
    var color: String? = null

    @SerializedName("deviationX")
    @Expose
    var deviationX: Int? = null

    @SerializedName("deviationY")
    @Expose
    var deviationY: Int? = null
}
