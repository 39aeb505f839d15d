/*
 * Folder entry parsed from JSON, with event and folder names, type strings and index and count
 * values. Every field is nullable, so each missing key reads as null.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListFolder {
    @SerializedName("event_name")
    @Expose
    var eventName: String? = null

    @SerializedName("name_en")
    @Expose
    var nameEn: String? = null

    @SerializedName("name_folder")
    @Expose
    var nameFolder: String? = null

    /**
     * Int? here, unlike the Int fields ItemPresetLibraryModel uses for the same keys, so callers
     * must handle null before doing arithmetic.
     */
    @SerializedName("start_index")
    @Expose
    var startIndex: Int? = null

    @SerializedName("start_preview_index")
    @Expose
    var startPreviewIndex: Int? = null

    @SerializedName("thumb_folder")
    @Expose
    var thumbFolder: String? = null

    @SerializedName("total_file")
    @Expose
    var totalFile: Int? = null

    @SerializedName("total_preview")
    @Expose
    var totalPreview: Int? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("type_preview")
    @Expose
    var typePreview: String? = null

    @SerializedName("name_vi")
    @Expose
    var nameVi: String? = null
}
