/*
 * Gson model describing one bubble asset set: its base link, mask and bubble names, how many
 * bubbles there are, font and frame folders, a JSON name and a cover.
 */
package g3.videoeditor.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BubbleModel {

    @Expose
    @SerializedName("start_link")
    var start_link:String? = null
    @Expose
    @SerializedName("nameMask")
    var nameMask:String? =null
    @Expose
    @SerializedName("nameBubble")
    var nameBubble:String? =null
    /**
     * Gson builds through the no-argument constructor, so a missing key leaves this at 0.
     */
    @Expose
    @SerializedName("totalBubble")
    var totalBubble:Int = 0
    @Expose
    @SerializedName("folderFrame")
    var folderFrame:String? =null
    @Expose
    @SerializedName("folderFont")
    var folderFont:String? =null
    @Expose
    @SerializedName("nameJson")
    var nameJson:String? =null
    @Expose
    @SerializedName("cover")
    var cover: String? = null
}
