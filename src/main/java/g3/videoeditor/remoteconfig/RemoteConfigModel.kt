/*
 * Holds remote configuration values that Gson maps by the @SerializedName keys. The initializers
 * give each value its default when a key is missing.
 */
package g3.videoeditor.remoteconfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RemoteConfigModel {
    @SerializedName("isImportVideo")
    @Expose
    var isImportVideo:Boolean = true

    @SerializedName("resolutionDefault")
    @Expose
    var resolutionDefault:Int = 720


    @SerializedName("tabDefault")
    @Expose
    var tabDefault:String  = "TAB_HOME"

    @SerializedName("afterNTimeToShowAds")
    @Expose
    var afterNTimeToShowAds:Int = 10

}
