/*
 * Wraps Firebase Remote Config setup and Firebase Analytics logging in static helpers.
 * initFirebaseRemote sets the fetch interval and defaults, then fetches, activates and passes one
 * string value to an OnFetch callback tied to the activity. The sendEvent overloads and
 * setUserProperty share a global isRelease switch, and nothing is logged while it is false. Each
 * logging call posts to the UI thread and turns spaces and dots in the name into underscores. An
 * empty name is not logged and only produces an error log.
 */
package lib.myfirebase

import android.app.Activity
import android.os.Bundle

import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import lib.mylibutils.MyLog

class MyFirebase {
    companion object {
        const val TAG: String = "MyFirebase"
        /**
         * Every logging method reads this global gate, so setting it to false stops all analytics
         * calls. The sendEvent overloads that take an isRelease parameter also need that parameter
         * to be true.
         */
        var isRelease: Boolean = true

        @JvmStatic
        fun initFirebaseRemote(
            activity: Activity, remoteConfigDefaults: Int, keyRemote: String, isTest: Boolean,
            onFetch: OnFetch
        ) {
            // Gets the analytics instance once during init, but the returned object is not kept.
            FirebaseAnalytics.getInstance(activity)
            val mFirebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            var cacheExpiration: Int

            // isTest shortens the minimum fetch interval, so changed values are fetched within a
            // minute instead of once a day.
            if (isTest) {
                cacheExpiration = 60 // 1 minute in seconds.
            } else {
                cacheExpiration = 86400 // 1 day in seconds.

            }

            val data =
                FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(
                    cacheExpiration.toLong()
                ).build()

            mFirebaseRemoteConfig.setConfigSettingsAsync(data)

            // remoteConfigDefaults is an XML resource id holding default values, used for keys
            // that have no fetched value.
            mFirebaseRemoteConfig.setDefaultsAsync(remoteConfigDefaults)

            MyFirebase.fetchFirebaseRemote(activity, keyRemote, onFetch)
        }

        @JvmStatic
        private fun fetchFirebaseRemote(activity: Activity, keyRemote: String, onFetch: OnFetch) {
            val mFirebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            // Passing the activity scopes the listener to it, so the callback is dropped once the
            // activity stops.
            mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(activity) { task: Task<Boolean> ->
                if (task.isSuccessful) {
                    val updated: Boolean? = task.result

                    // A true result means newly fetched values were activated. False means
                    // values were already active from cache; both deliver the stored key's
                    // data.
                    if (updated != null) {
                        // Reads the activated value for keyRemote, or the XML default when no
                        // value was fetched for it.
                        val data = mFirebaseRemoteConfig.getString(keyRemote)
                        onFetch.OnSuccess(data)
                        MyLog.e(TAG, "fetchFirebaseRemote data = " + data)
                    } else {
                        MyLog.e(TAG, "fetchFirebaseRemote updated = null")
                        onFetch.OnFail()
                    }
                } else {
                    MyLog.e(TAG, "fetchFirebaseRemote task.isSuccessful = false")
                    onFetch.OnFail()

                }
            }
        }
        @JvmStatic
        fun sendEvent(activity: Activity, eventName: String) {
            if (MyFirebase.isRelease.not()) {
                return
            }
            activity.runOnUiThread {
                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
                val bundle = Bundle()
                if (eventName.isNotEmpty()) {
                    // For example, "Open main.screen" becomes "Open_main_screen", which is used as
                    // the event name and as both the key and the value of its single parameter.
                    val key = eventName.replace(" ", "_").replace(".", "_")
                    bundle.putString(key, key)
                    mFirebaseAnalytics.logEvent(key, bundle)
                    MyLog.d(TAG, "eventName = $key")
                } else {
                    MyLog.e(TAG, "MyFirebase sendEvent error: eventName empty")
                }
            }
        }
        @JvmStatic
        fun sendEvent(activity: Activity, isRelease: Boolean = true, eventName: String) {
            // Logs only when both this call's isRelease and the global flag are true, and
            // otherwise returns without any log.
            if (isRelease && MyFirebase.isRelease) {
                activity.runOnUiThread {
                    val mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
                    val bundle = Bundle()
                    if (eventName.isNotEmpty()) {
                        val key = eventName.replace(" ", "_").replace(".","_")
                        bundle.putString(key, key)
                        mFirebaseAnalytics.logEvent(key, bundle)
                        MyLog.d(TAG, "eventName = $key")
                    } else {
                        MyLog.e(TAG, "MyFirebase sendEvent error: eventName empty")
                    }
                }
            }
        }
        @JvmStatic
        fun sendEvent(activity: Activity, isRelease: Boolean = true, eventName: String, bundle: Bundle) {
            if (isRelease && MyFirebase.isRelease) {
                activity.runOnUiThread {
                    val mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
                    if (eventName.isNotEmpty()) {
                        val key = eventName.replace(" ", "_").replace(".","_")
                        // Logs the caller's bundle as given, without the name-derived parameter
                        // that the other overloads add.
                        mFirebaseAnalytics.logEvent(key, bundle)
                        MyLog.d(TAG, "eventName = $key")
                    } else {
                        MyLog.e(TAG, "MyFirebase sendEvent error: eventName empty")
                    }
                }
            }
        }
        @JvmStatic
        fun setUserProperty(activity: Activity, propertyUser: String, value: String) {
            if (MyFirebase.isRelease.not()) {
                return
            }
            activity.runOnUiThread {
                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
                if (propertyUser.isNotEmpty()) {
                    // Uses the same name sanitising as the event helpers, this time for a user
                    // property, and passes value unchanged.
                    val key = propertyUser.replace(" ", "_").replace(".","_")
                    mFirebaseAnalytics.setUserProperty(key, value)
                    MyLog.d(TAG, "setUserProperty = $key")
                } else {
                    MyLog.e(TAG, "MyFirebase setUserProperty error: propertyUser empty")
                }
            }
        }
    }
}
