/*
 * Drives the settings dialog opened from home's menu icon under Robolectric. A click on a row
 * opens one of three things: a bottom sheet found as a DialogFragment by tag, a
 * ListFolderSaveDialog, or a PopupConfirmGoOut that must be confirmed before the app is left.
 * After each apply, the tests check both the dialog's labels and the SettingModel stored in Hawk
 * under HAWK_SETTING. The helpers idle after clicks because dialogs and sheets show only once
 * queued work has run.
 */
package g3.videov2.module.uihome

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.orhanobut.hawk.Hawk
import com.zeugmasolutions.localehelper.currentLocale
import g3.videoeditor.AppConfig
import g3.videoeditor.AppStart
import g3.videoeditor.InApp
import g3.videoeditor.popup.PopupConfirmGoOut
import g3.videoeditor.popup.PopupVip
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.module.uihome.dialog.ListFolderSaveDialog
import g3.videov2.module.uihome.dialog.SettingDialog
import g3.videov2.module.uihome.entities.SettingModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import lib.contentserver.ContentServer
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingTest {
    /** The content server stands in for the hosts home reads (more apps, templates). */
    @Before fun start() { ContentServer.start() }

    /** Runs the frames the screens still have queued, so none is left for the next test's start. */
    @After fun stop() {
        AppStart.idle(50)
        // Stopped after the idle, so work run by that idle can still reach the server.
        ContentServer.stop()
    }


    /**
     * Casts the latest dialog, so the cast fails if any other dialog showed after the menu click.
     */
    private fun openSettings(home: DirectUiHomeActivity): SettingDialog {
        home.findViewById<View>(R.id.uiHomeImgMenu).performClick()
        AppStart.idle()
        return ShadowDialog.getLatestDialog() as SettingDialog
    }

    /**
     * Idles first, because a DialogFragment is shown through a queued transaction; it returns the
     * sheet dialog's decor view so its views can be found by id. The tag must match the one the
     * row shows the sheet under.
     */
    private fun sheet(home: DirectUiHomeActivity, tag: String): View {
        AppStart.idle()
        return (home.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!.window!!.decorView
    }

    /**
     * Presses apply on the latest confirm popup and checks that it closed; callers ignore the
     * result and read the started intent from home's shadow.
     */
    private fun confirmGoOut(): Intent? {
        AppStart.idle()
        val confirm = ShadowDialog.getLatestDialog() as PopupConfirmGoOut
        confirm.findViewById<View>(g3.videoeditor.R.id.btnApplyPopupConfirmGoOut).performClick()
        AppStart.idle()
        assertFalse(confirm.isShowing)
        return null
    }

    @Test
    fun qualityAndNumberOfImagesAreStored() {
        val home = AppStart.home()
        val settings = openSettings(home)
        settings.findViewById<View>(R.id.uiSettingLayoutQualityEffect).performClick()
        val quality = sheet(home, "qualityeffect")
        quality.findViewById<View>(R.id.uiSettingLayout1080).performClick()
        quality.findViewById<View>(R.id.uiSettingLanguageImgApplyQualityEffect).performClick()
        AppStart.idle()
        assertEquals("1080p", settings.findViewById<TextView>(R.id.uiSettingTvEffectSelect).text.toString())
        // The label shows "1080p", while the stored value is the bare number 1080.
        assertEquals(1080, Hawk.get<SettingModel>("HAWK_SETTING").mQuality)

        settings.findViewById<View>(R.id.uiSetingLayoutNumberOfImage).performClick()
        val number = sheet(home, "numberofimage")
        val bar = number.findViewById<SeekBar>(R.id.uiSettingSeekBar)
        // The sheet opens at 30.
        assertEquals(30, bar.progress)
        bar.progress = 0
        // Progress 0 is shown as 1 rather than 0, while 12 below is applied and stored as 12.
        assertEquals("1", number.findViewById<TextView>(R.id.uiSettingTvSelectSeekBar).text.toString())
        bar.progress = 12
        number.findViewById<View>(R.id.uiSettingLanguageImgApplyNumberOfImage).performClick()
        AppStart.idle()
        assertEquals("12", settings.findViewById<TextView>(R.id.uiSettingTvNumberOfImage).text.toString())
        val stored = Hawk.get<SettingModel>("HAWK_SETTING")
        assertEquals(12, stored.mTotalImage)
        // The quality applied earlier survives, so applying one sheet keeps the other stored
        // fields.
        assertEquals(1080, stored.mQuality)
    }

    @Test
    fun saveFolderCreatesAndSelectsNewFolder() {
        val home = AppStart.home()
        val settings = openSettings(home)
        settings.findViewById<View>(R.id.uiSettingLayoutSaveLocation).performClick()
        AppStart.idle()
        val folders = ShadowDialog.getLatestDialog() as ListFolderSaveDialog
        folders.findViewById<View>(R.id.uiSettingImgCreateFolder).performClick()
        // Creating with an empty name only shows the no-name toast.
        folders.findViewById<View>(R.id.uiSettingTvCreateNewFolder).performClick()
        AppStart.idle()
        assertEquals(home.getString(R.string.setting_no_name_folder), ShadowToast.getTextOfLatestToast())
        folders.findViewById<EditText>(R.id.uiSettingEditTextCreateFolder).setText("MyClips")
        folders.findViewById<View>(R.id.uiSettingTvCreateNewFolder).performClick()
        // The new folder is made under the dialog's mPathOnly and selected at once.
        val dir = File(folders.mPathOnly, "MyClips")
        assertTrue(dir.isDirectory)
        assertEquals(dir.absolutePath, folders.findViewById<TextView>(R.id.uiSettingTvPathSelect).text.toString())
        folders.findViewById<View>(R.id.uiSettingTvSaveToThisFolder).performClick()
        AppStart.idle()
        assertFalse(folders.isShowing)
        // Saving the folder updates four places: AppConfig, home's field, the stored setting and
        // the settings label.
        assertEquals(dir.absolutePath, AppConfig.fullPathFolderGalleryApp)
        assertEquals(dir.absolutePath, home.mPathGalleryVideo)
        assertEquals(dir.absolutePath, Hawk.get<SettingModel>("HAWK_SETTING").mPathSave)
        assertEquals(dir.absolutePath, settings.findViewById<TextView>(R.id.uiSettingTvSaveFolder).text.toString())
    }

    @Test
    fun restoreFeedbackShareUpdatePolicyAndPremium() {
        val home = AppStart.home()
        val shadow = shadowOf(home)
        val settings = openSettings(home)

        settings.findViewById<View>(R.id.uiSettingLayoutRestore).performClick()
        AppStart.idle()
        assertEquals(home.getString(g3.videoeditor.R.string.message_restore_vip_fail), ShadowToast.getTextOfLatestToast())
        assertFalse(InApp.isVip)

        settings.findViewById<View>(R.id.uiSettingLayoutSendFeedback).performClick()
        val mail = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(home.getString(g3.videoeditor.R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])

        settings.findViewById<View>(R.id.uiSettingLayoutShareApp).performClick()
        val share = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val sent = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(home.packageName))

        settings.findViewById<View>(R.id.uiSettingLayoutCheckForUpdate).performClick()
        confirmGoOut()
        assertEquals("market://details?id=" + home.packageName, shadow.nextStartedActivity.dataString)

        settings.findViewById<View>(R.id.uiSettingPrivatePolicy).performClick()
        confirmGoOut()
        assertEquals(home.getString(g3.videoeditor.R.string.url_privacy_policy), shadow.nextStartedActivity.dataString)

        settings.findViewById<View>(R.id.uiSettingLayoutGetPremium).performClick()
        // Premium needs more idle time than the other rows before its popup shows.
        AppStart.idle(300)
        assertFalse(settings.isShowing)
        assertTrue(ShadowDialog.getShownDialogs().any { it is PopupVip })
    }

    @Test
    fun languageRestartsHomeInVietnamese() {
        val home = AppStart.home()
        val settings = openSettings(home)
        assertEquals(home.getString(R.string.setting_string_english), settings.findViewById<TextView>(R.id.uiSettingTvLanguage).text.toString())
        settings.findViewById<View>(R.id.uiSettingLayoutLanguage).performClick()
        val language = sheet(home, "language")
        language.findViewById<View>(R.id.uiSettingLanguageRbVn).performClick()
        language.findViewById<View>(R.id.uiSettingLanguageImgApply).performClick()
        AppStart.idle()
        assertFalse(settings.isShowing)
        assertEquals("vi", home.currentLocale.language)
        assertTrue(home.isFinishing)
        assertEquals(DirectUiHomeActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
