/*
 * Gson model of a bubble style from getApiDataBubble: colour and font strings plus nested shadow
 * and stroke, each null when absent.
 */
package g3.version2.text.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ModelTextBubble {
    @SerializedName("color")
    @Expose
    var color: String? = null

    @SerializedName("font")
    @Expose
    var font: String? = null

    @SerializedName("shadow")
    @Expose
    var shadow: ModelShadow? = null

    @SerializedName("stroke")
    @Expose
    var stroke: ModelStroke? = null
}
