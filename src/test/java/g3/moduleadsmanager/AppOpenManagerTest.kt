package g3.moduleadsmanager

import android.view.View
import g3.videoeditor.AppStart
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.tutorial.ManagerSplash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The app-open ad: the application sets up its manager, and home's countdown asks it before the intro (no ad here). */
@RunWith(RobolectricTestRunner::class)
class AppOpenManagerTest {
    @Test
    fun homeAsksTheAppOpenManagerAndGoesOnToTheIntroWithoutAnAd() {
        val splash = AppStart.launcher()
        val manager = AppOpenManager.getInstance()
        assertNotNull(manager)

        val loads = ShadowLog.getLogsForTag("AppOpenManager").count { it.msg.startsWith("fetchAd") }
        val home = AppStart.follow(splash, DirectUiHomeActivity::class.java)
        val overlay = home.findViewById<ManagerSplash>(R.id.manageTutorial)
        AppStart.idle(11_000)
        // at the end of home's countdown it asked the manager for its ad: it had none, so it loads again and home goes on
        assertTrue(ShadowLog.getLogsForTag("AppOpenManager").count { it.msg.startsWith("fetchAd") } > loads)
        assertFalse(manager!!.isAdAvailable())
        assertFalse(AdsManager.getInstance().isAdsFullScreenShowing)
        assertEquals(View.VISIBLE, overlay.layoutIntroSplash!!.visibility)
        assertEquals(View.GONE, overlay.layoutLoadingSplash!!.visibility)
    }
}
