/*
 * Gson wrapper holding the music library's list of genres.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DataLibraryMusic {
    @Expose
    @SerializedName("list_genre")
    var listGenre: List<ItemGenre>? = null
}
