/*
 * Root of the music library JSON: start and end URL strings, a root folder, paired genre and mood
 * name lists, and a DataLibraryMusic payload.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LibraryMusicModel {
    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null

    @SerializedName("end_url")
    @Expose
    var endUrl: String? = null

    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null

    @SerializedName("list_genre_en")
    @Expose
    var listGenreEn: List<String>? = null

    @SerializedName("list_genre_vi")
    @Expose
    var listGenreVi: List<String>? = null

    /**
     * Only this list is declared as ArrayList; the other lists are typed as read-only List.
     */
    @SerializedName("list_mood_en")
    @Expose
    var listMoodEn: ArrayList<String>? = null

    @SerializedName("list_mood_vi")
    @Expose
    var listMoodVi: List<String>? = null

    @SerializedName("data")
    @Expose
    var data: DataLibraryMusic? = null
}
