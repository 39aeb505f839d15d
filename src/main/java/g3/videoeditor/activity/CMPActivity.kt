/*
 * Gathers user consent through Google's User Messaging Platform and then moves on to the splash
 * screen. onCreate asks for a consent status update. If that succeeds, it loads and shows the
 * consent form when one is required; if it fails, the app moves on anyway. Every path that
 * continues ends in initializeMobileAdsSdk, which uses a flag so the splash screen starts at most
 * once, even though both the check at the end of onCreate and the later callbacks can call it.
 */
package g3.videoeditor.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

import g3.videoeditor.R
import g3.videoeditor.util.UtilActivity

class CMPActivity : AppCompatActivity() {
    /**
     * This is set on the first call, so a later call returns early and does not start a second
     * splash activity.
     */
    private var isInitializeMobileAdsSdk = false
    private val TAG = "DebugCMPActivity"

    private var consentInformation: ConsentInformation? = null
    private fun initializeMobileAdsSdk() {
        Log.d(TAG, "Call initializeMobileAdsSdk")
        if (isInitializeMobileAdsSdk) {
            return
        }
        // The flag is set before the activity starts, so a repeated call stops at the early
        // return.
        isInitializeMobileAdsSdk = true
        startActivity(Intent(this, SplashActivity::class.java))
        // finish takes this screen off the back stack, so Back from the splash screen does not
        // return here.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilActivity.requestFullScreen(this@CMPActivity)
        setContentView(R.layout.activity_cmp)

        val debugSettings = ConsentDebugSettings.Builder(this)
            .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
            .addTestDeviceHashedId("DC029E12F7DCC522894B438BD36CFAB8")
            .addTestDeviceHashedId("97D07647F41C8A6B586FACCA4B6E27E8")
            .addTestDeviceHashedId("C3DBA3A12C8651357ABB0E553D4AA31C")
            .build()


        val params = ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        Log.d(TAG, "Init")
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        // The callbacks passed here run after onCreate has returned, so the check below this block
        // runs first.
        consentInformation?.let { consentInformation ->
            consentInformation.requestConsentInfoUpdate(
                this,
                params,
                {
                    Log.d(TAG, "loadAndShowConsentFormIfRequired")
                    // This only runs when the status update succeeds. The error is null when the
                    // form is dismissed or not needed.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(this) { loadAndShowError ->
                        Log.d(TAG, "loadAndShowError")
                        Log.d(
                            TAG, String.format(
                                "%s: %s",
                                loadAndShowError?.errorCode,
                                loadAndShowError?.message
                            )
                        )
                        // A form error moves on like a failed consent update; otherwise the user
                        // stays on this screen until ads can be requested.
                        if (loadAndShowError != null ||
                            this@CMPActivity.consentInformation?.canRequestAds() == true
                        ) {
                            initializeMobileAdsSdk()
                        }
                    }
                },
                { requestConsentError ->
                    Log.d(TAG, "requestConsentError")
                    Log.d(
                        TAG,
                        String.format("%s: %s", requestConsentError.errorCode, requestConsentError.message)
                    )
                    // A failed status update still moves on, just like a form error.
                    initializeMobileAdsSdk()
                }
            )
        }

        // Consent gathered in a previous session may already allow ads
        if (consentInformation?.canRequestAds() == true) {
            // If this runs here, the callback that arrives later hits the flag and does nothing.
            initializeMobileAdsSdk()
        }

    }
}
