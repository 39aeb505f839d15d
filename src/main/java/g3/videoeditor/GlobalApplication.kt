package g3.videoeditor

import android.app.Application
import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.notification.GlobalNotification
import com.orhanobut.hawk.Hawk
import g3.moduleadsmanager.AppOpenManager
import g3.videov2.module.uihome.utils.MyApp
import lib.mylibutils.UtilLibSharePrefKotlin
import zensaria.util.SCREEN
import zensaria.util.SharePrefUtils
import zensaria.util.T

/**
 * The application: sets up storage (Hawk, preferences), the player cache, the screen size, toasts,
 * remote config and the app-open ad manager before any activity starts.
 */
class GlobalApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Hawk.init(this).build()
        UtilLibSharePrefKotlin.init(this)
        SharePrefUtils.init(this)
        SCREEN.init(this)
        T.init(this)
        MyApp().onCreate(this)
        fetchRemoteConfig()
        AppOpenManager(this)
    }

    /** Sets RemoteConfigApp's values as the defaults, then fetches; isFetchRemote tells when it is done. */
    private fun fetchRemoteConfig() {
        FirebaseApp.initializeApp(this)
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val defaults = RemoteConfigApp()
        remoteConfig.setDefaultsAsync(
            mapOf<String, Any>(
                KEY_IS_REPLACE_OPEN_WITH_INTER to defaults.isReplaceOpenWithInter,
                KEY_ID_INTER_TO_REPLACE_OPEN to defaults.idInterToReplaceOpen,
                KEY_MAX_NOTIFICATION_PER_DAY to defaults.maxNotificationPerDay,
                KEY_BETWEEN_TIME_ONE_NOTIFICATION to defaults.betweenTimeOneNotification,
                KEY_HOUR_REPEAT_NOTIFICATION to defaults.hourRepeatNotification,
                KEY_IS_ACTIVE_NATIVE_NOTIFICATION to defaults.isActiveNativeNotification,
                KEY_ID_ADS_NATIVE_NOTIFICATION to defaults.idAdsNativeNotification,
                KEY_TIME_DELAY_BUTTON_CLOSE_NATIVE_NOTIFICATION to defaults.timeDelayButtonCloseNativeNotification
            )
        )
        remoteConfig.fetchAndActivate().addOnCompleteListener {
            GlobalNotification.hourRepeatNotification = getRemoteConfigApp(this).hourRepeatNotification
            isFetchRemote = true
        }
    }

    companion object {
        private const val KEY_IS_REPLACE_OPEN_WITH_INTER = "isReplaceOpenWithInter"
        private const val KEY_ID_INTER_TO_REPLACE_OPEN = "idInterToReplaceOpen"
        private const val KEY_MAX_NOTIFICATION_PER_DAY = "maxNotificationPerDay"
        private const val KEY_BETWEEN_TIME_ONE_NOTIFICATION = "betweenTimeOneNotification"
        private const val KEY_HOUR_REPEAT_NOTIFICATION = "hourRepeatNotification"
        private const val KEY_IS_ACTIVE_NATIVE_NOTIFICATION = "isActiveNativeNotification"
        private const val KEY_ID_ADS_NATIVE_NOTIFICATION = "idAdsNativeNotification"
        private const val KEY_TIME_DELAY_BUTTON_CLOSE_NATIVE_NOTIFICATION = "timeDelayButtonCloseNativeNotification"

        /** True once the remote config fetch has finished (whatever it brought). */
        @JvmStatic
        var isFetchRemote = false

        /** The app's remote settings: the fetched values, or RemoteConfigApp's defaults. */
        @JvmStatic
        fun getRemoteConfigApp(context: Context): RemoteConfigApp {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            return RemoteConfigApp(
                isReplaceOpenWithInter = remoteConfig.getBoolean(KEY_IS_REPLACE_OPEN_WITH_INTER),
                idInterToReplaceOpen = remoteConfig.getString(KEY_ID_INTER_TO_REPLACE_OPEN),
                maxNotificationPerDay = remoteConfig.getLong(KEY_MAX_NOTIFICATION_PER_DAY).toInt(),
                betweenTimeOneNotification = remoteConfig.getLong(KEY_BETWEEN_TIME_ONE_NOTIFICATION),
                hourRepeatNotification = remoteConfig.getString(KEY_HOUR_REPEAT_NOTIFICATION),
                isActiveNativeNotification = remoteConfig.getBoolean(KEY_IS_ACTIVE_NATIVE_NOTIFICATION),
                idAdsNativeNotification = remoteConfig.getString(KEY_ID_ADS_NATIVE_NOTIFICATION),
                timeDelayButtonCloseNativeNotification = remoteConfig.getLong(KEY_TIME_DELAY_BUTTON_CLOSE_NATIVE_NOTIFICATION)
            )
        }
    }
}
