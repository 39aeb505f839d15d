/*
 * Describes a preset library read from JSON through Gson: link pieces, folder names, a photo type
 * and the nested folder list. Every string defaults to null and keeps that value when its key is
 * absent.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PresetLibraryModel {

    @SerializedName("start_link")
    @Expose
    var startLink: String? = null

    @SerializedName("start_link_preview")
    @Expose
    var startLinkPreview: String? = null

    @SerializedName("end_link")
    @Expose
    var endLink: String? = null

    @SerializedName("center_link_zip")
    @Expose
    var centerLinkZip: String? = null

    @SerializedName("center_link_thumb")
    @Expose
    var centerLinkThumb: String? = null

    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null

    @SerializedName("thumb_folder")
    @Expose
    var thumbFolder: String? = null

    @SerializedName("zip_folder")
    @Expose
    var zipFolder: String? = null

    @SerializedName("type_photo")
    @Expose
    var typePhoto: String? = null

    /**
     * The property name differs from its JSON key "list_folder". Only the annotation decides which
     * key fills it, so renaming the property leaves parsing unchanged, while editing the
     * annotation does not.
     */
    @SerializedName("list_folder")
    @Expose
    var listItemPresetLibraryModel: List<ItemPresetLibraryModel>? = null
}
