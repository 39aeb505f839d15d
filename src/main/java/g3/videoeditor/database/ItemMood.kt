/*
 * One mood inside an ItemGenre, carrying its ItemAudio list along with its names, thumbnail and
 * flags.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemMood {
    @SerializedName("list_audio")
    @Expose
    var listAudio: List<ItemAudio>? = null

    @SerializedName("mood_name_en")
    @Expose
    var moodNameEn: String? = null

    @SerializedName("mood_name_vi")
    @Expose
    var moodNameVi: String? = null

    /**
     * Each Boolean? field here stays null when its key is absent.
     */
    @SerializedName("mood_premium")
    @Expose
    var moodPremium: Boolean? = null

    @SerializedName("mood_thumbnail")
    @Expose
    var moodThumbnail: String? = null

    /**
     * Taken from JSON as given and not computed from listAudio.
     */
    @SerializedName("mood_total_track")
    @Expose
    var moodTotalTrack: Int? = null

    @SerializedName("mood_watch_video")
    @Expose
    var moodWatchVideo: Boolean? = null
}
