package g3.videov2.module.uihome.template.location.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer of the IP-country lookup: the two-letter country code of the caller's address.
 */
class IpLocation {
    @SerializedName("countryCode2")
    @Expose
    var countryCode2: String? = null
}
