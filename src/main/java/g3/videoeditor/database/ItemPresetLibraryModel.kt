/*
 * Flat Gson record for one preset entry: names and descriptions in two variants, folder names,
 * type strings, a color string, and integer indexes and counts.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemPresetLibraryModel {
    @SerializedName("mode")
    @Expose
    var mode: String? = null

    @SerializedName("description_en")
    @Expose
    var descriptionEn: String? = null

    @SerializedName("event_name")
    @Expose
    var eventName: String? = null

    /**
     * Kept as raw text; nothing here parses it into a color value.
     */
    @SerializedName("color")
    @Expose
    var color: String? = null

    @SerializedName("name_folder")
    @Expose
    var nameFolder: String? = null

    @SerializedName("name_en")
    @Expose
    var nameEn: String? = null

    /**
     * The four Int fields are non-null and start at 0, so an absent key cannot be told apart from
     * an explicit 0; ListFolder uses Int? for the same keys instead.
     */
    @SerializedName("start_index")
    @Expose
    var startIndex = 0

    @SerializedName("start_preview_index")
    @Expose
    var startPreviewIndex = 0

    @SerializedName("thumb_folder")
    @Expose
    var thumbFolder: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("type_preview")
    @Expose
    var typePreview: String? = null

    @SerializedName("description_vi")
    @Expose
    var descriptionVi: String? = null

    @SerializedName("default_alpha")
    @Expose
    var defaultAlpha = 0

    @SerializedName("name_vi")
    @Expose
    var nameVi: String? = null

    @SerializedName("total_file")
    @Expose
    var totalFile = 0

    @SerializedName("total_preview")
    @Expose
    var totalPreview = 0
}
