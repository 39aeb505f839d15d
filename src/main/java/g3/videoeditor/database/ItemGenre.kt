/*
 * One genre entry in a nested music catalog, with names, a thumbnail and premium and watch-video
 * flags, plus an ItemMood list that in turn holds ItemAudio tracks.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemGenre {
    @SerializedName("genre_name_en")
    @Expose
    var genreNameEn: String? = null

    @SerializedName("genre_name_vi")
    @Expose
    var genreNameVi: String? = null

    /**
     * Boolean? so a missing key gives null, which differs from an explicit false.
     */
    @SerializedName("genre_premium")
    @Expose
    var genrePremium: Boolean? = null

    @SerializedName("genre_thumbnail")
    @Expose
    var genreThumbnail: String? = null

    @SerializedName("genre_watch_video")
    @Expose
    var genreWatchVideo: Boolean? = null

    @SerializedName("list_mood")
    @Expose
    var listMood: List<ItemMood>? = null
}
