/*
 * Checks, under Robolectric, that starting the app against the content server makes the splash
 * screen store the more-apps list as JSON in shared preferences and then finish. It also checks
 * that the home screen lists only the listed apps that are not installed, and that tapping one
 * opens its store page. One package is installed before AppStart.home so the home list has an app
 * to leave out. The test polls with waitFor rather than assuming the results are ready when
 * AppStart.home returns.
 */
package g3.videoeditor.database

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import g3.videoeditor.AppStart
import g3.videoeditor.ListMoreApp
import g3.videoeditor.activity.SplashActivity
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.TopAppResponseModel
import lib.contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zensaria.util.SharePrefUtils

/** The more-apps list from the content server: kept by the splash screen, shown on the home screen. */
@RunWith(RobolectricTestRunner::class)
class MoreAppsTest {
    @Before
    fun start() {
        // The server is started before every test and stopped after it in stop, so each test gets
        // its own server run.
        ContentServer.start()
    }

    @After
    fun stop() = ContentServer.stop()

    @Test
    fun theSplashKeepsTheListAndHomeOffersTheAppsNotInstalled() {
        // One of the two listed apps is already on the device.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.example.musicplayer" })
        var splash: SplashActivity? = null
        // AppStart.home hands each activity it reaches to the lambda and returns the home screen.
        // Only the splash is kept, so that its finishing can be checked once home is up.
        val home = AppStart.home { if (it is SplashActivity) splash = it }

        // An empty default means the key has not been written yet, so polling for a non-empty
        // value waits for the splash.
        waitFor("the splash kept the list") { SharePrefUtils.getString("KEY_SAVE_DATA_MORE_APP", "").isNotEmpty() }
        val kept = Gson().fromJson(SharePrefUtils.getString("KEY_SAVE_DATA_MORE_APP", ""), ListMoreApp::class.java)
        // Both listed apps are kept here, the installed one too, so the installed one is left out
        // only on home.
        assertEquals(listOf("Photo Collage", "Music Player"), kept.list_app.map { it.name_en })
        // The -1 default tells a missing key apart from a stored 0.
        assertEquals(0, SharePrefUtils.getInt("KEY_SAVE_COUNT_REQUEST_UPDATE_LIST_MORE_APP", -1))
        // If no splash was ever seen, splash is null and assertEquals(true, null) fails.
        assertEquals(true, splash?.isFinishing)

        waitFor("home shows the apps") { home.uiHomeLayoutTopApp!!.visibility == View.VISIBLE }
        val apps = home.uiHomeRvTopApp!!
        // Two apps are listed and com.example.musicplayer is installed, so one remains: 2 - 1 = 1.
        assertEquals(1, apps.adapter!!.itemCount)
        val app = apps.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Photo Collage", app.findViewById<TextView>(R.id.topAppTvName).text.toString())
        // The fetched list is stored whole, its reload count started.
        assertEquals(2, Hawk.get<TopAppResponseModel>("HAWK_TOP_APP_DATA").listApp.size)
        assertEquals(1, Hawk.get<Int>("HAWK_TOP_APP_RELOAD"))

        // A tap opens the app's store page.
        app.findViewById<View>(R.id.topAppRootLayout).performClick()
        // nextStartedActivity removes and returns the intent the click started.
        val store = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.example.photocollage", store.dataString)
    }

    /**
     * Checks done, then sleeps 20 ms and idles the app for 100 ms. So it polls about every 120 ms
     * until 15 s of real time pass, then fails with the message naming what.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            // The check runs before any sleep, so a condition already true returns at once with no
            // idling.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out: $what")
            Thread.sleep(20)
            AppStart.idle(100)
        }
    }
}
