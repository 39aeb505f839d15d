package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson model for one frame category: its folder, cover folder, title and the number of frames.
 */
class ItemFrameModel {
    @SerializedName("folder")
    @Expose
    var folder: String? = null

    @SerializedName("cover")
    @Expose
    var cover: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("name_vi")
    @Expose
    var nameVi: String? = null

    @SerializedName("index")
    @Expose
    var index = 0

    @SerializedName("total_image")
    @Expose
    var totalImage = 0

    /**
     * The number of pictures each frame of the category is made of, by frame position.
     */
    @SerializedName("list_total_number_of_item")
    @Expose
    var listTotalNumberOfItem: ArrayList<Int>? = null
}
