/*
 * Gson model of a text outline that stores its colour as a hex string for JSON and converts it to
 * and from Android colour ints; width starts at ItemSticker.DEFAULT_STROKE and colour at black.
 */
package g3.version2.text.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import g3.videoeditor.sticker.ItemSticker

class ModelStroke {
    @SerializedName("width")
    @Expose
    var width: Float = ItemSticker.DEFAULT_STROKE

    @SerializedName("color")
    @Expose
    private var color = "#000000"

    /**
     * An empty string yields black; any other value goes to Color.parseColor, which throws for a
     * string it cannot parse.
     */
    fun getColor(): Int {
        return if (color.isNotEmpty()) {
            android.graphics.Color.parseColor(color)
        } else {
            android.graphics.Color.BLACK
        }
    }

    fun setColor(colorParam: Int) {
        // Alpha is dropped: 0x80FF0000 masks to 0xFF0000 and is stored as "#FF0000".
        this.color = String.format("#%06X", 0xFFFFFF and colorParam)
    }

    /**
     * An empty string is ignored and the previous colour kept.
     */
    fun setColor(colorParam: String) {
        if (colorParam.isNotEmpty()) {
            this.color = colorParam
        }
    }

    var indexPositionInAdapter = -1

    fun clone(): ModelStroke {
        val modelStroke = ModelStroke()
        modelStroke.color = this.color
        modelStroke.width = this.width
        modelStroke.indexPositionInAdapter = this.indexPositionInAdapter
        return modelStroke
    }
}
