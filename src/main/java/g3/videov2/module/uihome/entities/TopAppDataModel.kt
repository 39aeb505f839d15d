/*
 * Gson fills these read-only fields from one app entry's JSON, matching keys through the
 * SerializedName annotations, so the properties can be renamed without changing the keys.
 */
package g3.videov2.module.uihome.entities

import com.google.gson.annotations.SerializedName

class TopAppDataModel(
    @SerializedName("name_vi") val topAppNameVi: String,
    @SerializedName("name_en") val topAppNameEn: String,
    @SerializedName("url_icon") val topAppUrlIcon: String,
    @SerializedName("url_update_app") val topAppUrlUpdateApp: String,
    @SerializedName("package_name") val topAppPackageName: String
)
