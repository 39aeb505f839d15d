/*
 * Gson model of the shadow inside TextTemplate, with blur, colour and X and Y offsets under the
 * same JSON keys as ModelShadow.
 */
package g3.version2.text.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Shadow {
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
