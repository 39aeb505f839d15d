/*
 * Extends the image picker so each total-video callback consults a stored counter to decide
 * whether to send an analytics event about unsupported videos. After base setup, it loads a small
 * native ad into the picker's ad container. The image limit comes from stored settings.
 */
package g3.videoeditor.activity

import android.os.Bundle
import android.widget.LinearLayout

import com.orhanobut.hawk.Hawk

import g3.module.pickimage.activity.PickImageActivity
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.MyEventFirebase
import g3.videoeditor.R
import g3.videov2.module.uihome.entities.SettingModel

import lib.myfirebase.MyFirebase
import lib.mylibutils.MyLog

class MainPickImageActivity : PickImageActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The callback is registered before super.onCreate, so it is already set when the base
        // setup runs.
        setOnTotalVideoChange {
            MyLog.d("MainPickImageActivity", "countVideoNotSupport = $countVideoNotSupport ")
            if (!Hawk.isBuilt()) {
                Hawk.init(this).build()
            }
            // The stored counter cycles from 0 to maxCount; the event is only sent when it is 0.
            countForNewUser = Hawk.get<Int>(key, 0)
            if (countForNewUser == 0) {
                val event = MyEventFirebase.getEventName(
                    200,
                    20,
                    countVideoNotSupport,
                    "TOTAL_VIDEO_NOT_SUPPORT_%s"
                )
                MyLog.d("MainPickImageActivity", "event = ${event} ")
                MyFirebase.sendEvent(this, event)
            }
            // With maxCount 5, the stored value runs 1, 2, 3, 4, 5, then 0, so the event is sent
            // on one callback in every six.
            countForNewUser += 1
            if (countForNewUser > maxCount) {
                countForNewUser = 0
            }
            Hawk.put(key, countForNewUser)
        }
        super.onCreate(savedInstanceState)
        InstanceConnectLibWithAds.loadAdsNative(
            this.findViewById<LinearLayout>(
                R.id.pickImageLayoutAds
            ), InstanceConnectLibWithAds.nativeSmall
        )
    }

    override fun setRemoteConfigImportVideo() {
    }

    override fun setMaxImage() {
        val model = SettingModel(this)
        Hawk.init(this).build()
        // If nothing is stored under HAWK_SETTING, a freshly built SettingModel supplies the
        // default total.
        val settingModel = Hawk.get<SettingModel>("HAWK_SETTING", model)
        mMaxImage = settingModel.mTotalImage
    }

    val maxCount = 5
    var countForNewUser = 0
    val key = "countForNewUserSendEventVideo"
}
