/*
 * Holds one device id, created empty or directly from an id.
 */
package g3.videov2.module.uihome.template.firebase.entities

import com.google.firebase.database.Exclude
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Favorite() {
    @SerializedName("deviceId")
    @Expose
    var deviceId: String? = null

    constructor(
        deviceId: String?
    ) : this() {
        this.deviceId = deviceId
    }

    @Exclude
    fun toMap(): Map<String, Any> {
        val result: MutableMap<String, Any> = HashMap()
        // The !! throws when deviceId is null, so set it before calling toMap.
        result["deviceId"] = deviceId!!
        return result
    }
}
