/*
 * Default settings: no save path, 30 images, and quality 720, whose label is read from string
 * resources once at construction.
 */
package g3.videov2.module.uihome.entities

import android.content.Context

import g3.videov2.module.uihome.R

class SettingModel(context: Context) {

    var mPathSave: String? = null

    var mTotalImage = 30

    var mQuality = 720

    var mQualityText: String = context.getString(R.string.setting_string_720p)
}
