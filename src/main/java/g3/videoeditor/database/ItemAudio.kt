/*
 * Describes one audio track. The @Expose fields come from JSON, while the unannotated fields hold
 * the icon, ad type, favorite flag and download progress that app code sets. A Gson built with
 * excludeFieldsWithoutExposeAnnotation skips those fields, so they keep their initial values after
 * parsing.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemAudio {
    @SerializedName("key_id")
    @Expose
    var keyId: String? = null

    @SerializedName("audio_name")
    @Expose
    var audioName: String? = null

    @SerializedName("audio_url")
    @Expose
    var audioUrl: String? = null

    /**
     * Nullable boxed Int, so an absent duration reads as null rather than 0.
     */
    @SerializedName("duration")
    @Expose
    var duration: Int? = null

    @SerializedName("music_genre")
    @Expose
    var musicGenre: String? = null

    @SerializedName("music_mood")
    @Expose
    var musicMood: String? = null

    @SerializedName("music_premium")
    @Expose
    var musicPremium: Boolean? = null

    @SerializedName("music_watch_video")
    @Expose
    var musicWatchVideo: Boolean? = null

    var idResIcon = 0

    var typeAudio = TypeAudio.NONE

    var isFavorite = false

    var pathFileLocal = ""

    var isDownloaded = false

    var isStartDownload = false

    var percent = 0

    enum class TypeAudio {
        TYPE_ADS, NONE
    }
}
