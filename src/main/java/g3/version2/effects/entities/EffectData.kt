/*
 * Gson model for an effect catalog: a start link plus a list of effect groups, read from their
 * SerializedName keys and defaulting to empty.
 */
package g3.version2.effects.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import kotlin.String

class EffectData {
    @SerializedName("start_link")
    @Expose
    var startLink: String = ""

    @SerializedName("list_data")
    @Expose
    var listDataEffects: ArrayList<ItemDataEffect> = arrayListOf()
}
