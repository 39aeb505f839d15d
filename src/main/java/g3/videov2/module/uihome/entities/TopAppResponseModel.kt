/*
 * Top-level response whose list_app JSON array Gson deserializes into TopAppDataModel entries.
 */
package g3.videov2.module.uihome.entities

import com.google.gson.annotations.SerializedName

class TopAppResponseModel(
    @SerializedName("list_app") val listApp: ArrayList<TopAppDataModel>
)
