package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson model for one overlay category.
 */
class ItemOverlayModel {
    @SerializedName("folder")
    @Expose
    var folder: String? = null
}
