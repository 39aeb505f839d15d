/*
 * Gson model of a template from getApiDataTextTemplate: a gradient colour, shadow, stroke and a
 * texture flag.
 */
package g3.version2.text.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TextTemplate {

    @SerializedName("color")
    @Expose
    var color: Color? = null

    /**
     * Stays false when the JSON omits the key.
     */
    @SerializedName("isTexture")
    @Expose
    var isTexture: Boolean = false

    @SerializedName("shadow")
    @Expose
    var shadow: Shadow? = null

    @SerializedName("stroke")
    @Expose
    var stroke: Stroke? = null

    var linkTexture: String = ""
}
