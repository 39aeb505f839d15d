/*
 * Shows an uninstall-reason survey in which choosing a radio option reveals a matching follow-up
 * panel. Each panel's button logs a Firebase event and then either navigates to another screen or
 * opens the system details page for this app. The panels start hidden, and the other option stays
 * disabled until the many-ads or not-found choice is made. Three of the buttons store true under
 * the Hawk key keyLimitedAds90s. A native ad is loaded into layoutAds at the end of setup.
 */
package com.torbevex

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.orhanobut.hawk.Hawk
import com.torbevex.databinding.ActivityWhyUninstallBinding
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import lib.myfirebase.MyFirebase

class WhyUninstallActivity : AppCompatActivity() {
    private lateinit var binding: ActivityWhyUninstallBinding

    /**
     * Opens UninstallActivity and closes this screen; if the start throws
     * ActivityNotFoundException, finish is skipped and the user stays here.
     */
    private fun nextUninstall() {
        try {
           startActivity(Intent(this@WhyUninstallActivity, UninstallActivity::class.java))
            finish()
        } catch (e: ActivityNotFoundException) {
        }
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWhyUninstallBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // All three follow-up panels and the other option start off, so nothing is offered until a
        // reason is picked.
        binding.layoutChooseManyAds.visibility = View.GONE
        binding.layoutChooseNotFoundLiveWallpaper.visibility = View.GONE
        binding.layoutChooseUninstall.visibility = View.GONE
        binding.radioButtonOther.isEnabled = false

        // Each checked id makes exactly one panel visible; any id other than the first two,
        // including radioButtonOther, falls to the uninstall panel, and that branch leaves
        // radioButtonOther's enabled state as it was.
        binding.radioGroup.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.radioButtonManyAds) {
                binding.layoutChooseManyAds.visibility = View.VISIBLE
                binding.layoutChooseNotFoundLiveWallpaper.visibility = View.GONE
                binding.layoutChooseUninstall.visibility = View.GONE
                binding.radioButtonOther.isEnabled = true
            } else if (checkedId == R.id.radioButtonNotFound) {
                binding.layoutChooseNotFoundLiveWallpaper.visibility = View.VISIBLE
                binding.layoutChooseManyAds.visibility = View.GONE
                binding.layoutChooseUninstall.visibility = View.GONE
                binding.radioButtonOther.isEnabled = true
            } else {
                binding.layoutChooseUninstall.visibility = View.VISIBLE
                binding.layoutChooseManyAds.visibility = View.GONE
                binding.layoutChooseNotFoundLiveWallpaper.visibility = View.GONE
            }
        }

        binding.btnBack.setOnClickListener {
            nextUninstall()
        }

        binding.btnContinueLimitedAds.setOnClickListener {
            MyFirebase.sendEvent(this, ShortcutFirebaseEvent.WHY_UNINSTALL_CONTINUE_LIMITED_ADS)
            Hawk.put("keyLimitedAds90s", true)
            // If menuActivity is null, no navigation happens, but this screen still finishes.
            ShortcutGlobal.menuActivity?.let { it1 -> ShortcutGlobal.nextActivity(this, it1) }
            finish()
        }

        // Unlike the limited-ads button, this one and btnNoUninstall do not call finish.
        binding.btnContinuePicLiveWallpaper.setOnClickListener {
            MyFirebase.sendEvent(this, ShortcutFirebaseEvent.WHY_UNINSTALL_CONTINUE_PIC)
            Hawk.put("keyLimitedAds90s", true)
            ShortcutGlobal.menuActivity?.let { it1 -> ShortcutGlobal.nextActivity(this, it1) }
        }

        binding.btnNoUninstall.setOnClickListener {
            MyFirebase.sendEvent(this, ShortcutFirebaseEvent.WHY_UNINSTALL_NO_CONTINUE)
            Hawk.put("keyLimitedAds90s", true)
            ShortcutGlobal.introActivity?.let { it1 -> ShortcutGlobal.nextActivity(this, it1) }
        }

        binding.btnUninstall.setOnClickListener {
            MyFirebase.sendEvent(this, ShortcutFirebaseEvent.WHY_UNINSTALL_OPEN_SETTING)
            // Settings open only when the interstitial's callback runs.
            InstanceConnectLibWithAds.showInterstitial {
                openAppSettings()
            }
        }

        InstanceConnectLibWithAds.loadAdsNative(
            R.layout.admob_native_ad_180_layout,
            binding.layoutAds,
            InstanceConnectLibWithAds.native180
        )
    }

    fun openAppSettings() {
        // The package URI built from packageName targets this app's own details page; unlike
        // nextUninstall, a failed start is not caught here.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", packageName, null)
        }
        startActivity(intent)
    }
}
