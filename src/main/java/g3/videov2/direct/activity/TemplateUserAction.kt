/*
 * Use-template callback that stores the unzipped path on the activity and logs a Firebase
 * use-template event. It then starts photo picking for that stored path.
 */
package g3.videov2.direct.activity

import android.app.Activity

import lib.myfirebase.MyFirebase

class TemplateUserAction(private val activity: DirectUiHomeActivity) : (String) -> Unit {
    override fun invoke(pathUnZip: String) {
        activity.pathTemplate = pathUnZip
        MyFirebase.sendEvent(activity as Activity, true, "CLICK_BUTTON_USE_TEMPLATE")
        activity.pickPhotoForTemplate(activity.pathTemplate)
    }
}
