package com.torbevex

import android.content.Intent
import android.content.pm.ShortcutManager
import android.provider.Settings
import android.view.View
import android.widget.RadioButton
import com.orhanobut.hawk.Hawk
import g3.videoeditor.AppStart
import g3.videoeditor.activity.SplashActivity
import g3.videov2.direct.activity.DirectUiHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The launcher shortcut "Uninstall": home publishes it, and home opened through it goes on to the survey. */
@RunWith(RobolectricTestRunner::class)
class UninstallShortcutTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Home reached from the launcher, then home started again as the published shortcut starts it, up to the survey. */
    private fun surveyFromShortcut(): WhyUninstallActivity {
        val home = AppStart.home()
        // opened from the launcher, home does not go to the survey
        val started = generateSequence { shadowOf(home).nextStartedActivity }.toList()
        assertTrue(started.none { it.component?.className == WhyUninstallActivity::class.java.name })
        val shortcut = home.getSystemService(ShortcutManager::class.java).dynamicShortcuts.single()
        assertEquals(app.getString(R.string.shortcut_uninstall), shortcut.shortLabel)
        assertEquals(DirectUiHomeActivity::class.java.name, shortcut.intent!!.component?.className)

        val fromShortcut = Robolectric.buildActivity(DirectUiHomeActivity::class.java, shortcut.intent).setup().get()
        AppStart.idle(11_000)
        return AppStart.follow(fromShortcut, WhyUninstallActivity::class.java)
    }

    @Test
    fun homeOpenedFromTheShortcutShowsTheSurveyWhichLeadsBackToTheMenu() {
        val survey = surveyFromShortcut()
        survey.onBackPressed()
        assertFalse(survey.isFinishing)

        survey.findViewById<RadioButton>(R.id.radioButtonManyAds).performClick()
        assertEquals(View.VISIBLE, survey.findViewById<View>(R.id.layoutChooseManyAds).visibility)
        assertEquals(View.GONE, survey.findViewById<View>(R.id.layoutChooseUninstall).visibility)
        assertTrue(survey.findViewById<View>(R.id.radioButtonOther).isEnabled)

        survey.findViewById<View>(R.id.btnContinueLimitedAds).performClick()
        assertEquals(DirectUiHomeActivity::class.java.name, shadowOf(survey).nextStartedActivity.component?.className)
        assertTrue(survey.isFinishing)
        assertEquals(true, Hawk.get<Boolean>("keyLimitedAds90s"))
    }

    @Test
    fun theSurveysOtherExits() {
        val survey = surveyFromShortcut()
        survey.findViewById<RadioButton>(R.id.radioButtonOther).performClick()
        assertEquals(View.VISIBLE, survey.findViewById<View>(R.id.layoutChooseUninstall).visibility)

        // "Keep the app" goes back to the start; "uninstall" opens the app's settings page after the ad step.
        survey.findViewById<View>(R.id.btnNoUninstall).performClick()
        assertEquals(SplashActivity::class.java.name, shadowOf(survey).nextStartedActivity.component?.className)
        survey.findViewById<View>(R.id.btnUninstall).performClick()
        val settings = shadowOf(survey).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)

        // Back hands over to the system's uninstall dialog for this app.
        survey.findViewById<View>(R.id.btnBack).performClick()
        val uninstall = AppStart.follow(survey, UninstallActivity::class.java)
        val delete = shadowOf(uninstall).nextStartedActivity
        assertEquals(Intent.ACTION_DELETE, delete.action)
        assertEquals("package:${app.packageName}", delete.dataString)
        assertTrue(uninstall.isFinishing && survey.isFinishing)
    }
}
