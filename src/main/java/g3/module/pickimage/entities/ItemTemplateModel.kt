/*
 * Mutable description of one template slot: its media type, crop rectangle, file paths, bitmap
 * size, lock flag, volume and start/end durations. clone() writes the whole object to JSON with
 * Gson and parses it back, so the copy gets its own Rect and fields rather than sharing this
 * instance's.
 */
package g3.module.pickimage.entities

import android.graphics.Rect

import com.google.gson.Gson

class ItemTemplateModel {

    var typeTemplateModel: TypeTemplateModel = TypeTemplateModel.NONE
    var isCrop: Boolean = false
    var rect: Rect = Rect(0, 0, 0, 0)
    var indexSticker: Int = -1
    var md5PathFileOld: String = ""
    var pathFile: String = ""
    var isLocked: Boolean = false
    var widthBitmap: Int = 0
    var heightBitmap: Int = 0
    var duration: Int = 0
    var volume: Float = 0f
    var durationEnd: Long = 0
    var durationStart: Long = 0
    var isPickDuration: Boolean = true

    // Deep copy through a JSON round trip
    fun clone(): ItemTemplateModel {
        val clone = Gson().toJson(this)
        return Gson().fromJson(clone, ItemTemplateModel::class.java)
    }
}
