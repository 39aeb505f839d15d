package lib.admob

import com.google.android.gms.ads.nativead.NativeAdView
import g3.videoeditor.AppStart
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.tutorial.ManagerSplash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The AdMob loaders as home reaches them. No interstitial is loaded here (ad stand-in), so each intro
 * page holds its "next" button for its full wait and the last page closes the intro at once; home then
 * hands its ad slot to the native cache, which has no ad to put in it.
 */
@RunWith(RobolectricTestRunner::class)
class HomeAdsTest {
    @Test
    fun withoutAnInterstitialEachIntroPageWaitsAndTheHomeSlotStaysEmpty() {
        val home = AppStart.follow(AppStart.launcher(), DirectUiHomeActivity::class.java)
        val overlay = home.findViewById<ManagerSplash>(R.id.manageTutorial)
        AppStart.idle(11_000)
        assertFalse(MyAdMob.isAdMobInterstitialLoaded())
        val pager = overlay.viewPagerIntroSplash!!
        val next = overlay.btnNextIntroSplash!!
        for (page in 1..5) {
            next.performClick()
            AppStart.idle()
            assertEquals(page, pager.currentItem)
            assertEquals(0.4f, next.alpha)
            // half way through the page's 1 s wait a tap is ignored
            AppStart.idle(500)
            next.performClick()
            AppStart.idle()
            assertEquals(page, pager.currentItem)
            AppStart.idle(600)
            assertEquals(1f, next.alpha)
        }
        next.performClick()
        AppStart.idle()
        assertFalse(overlay.isShowView())

        // back on the home tab the cache re-shows its ad in home's slot: it has none
        home.findViewById<android.view.View>(R.id.llTemplateBottom).performClick()
        AppStart.idle()
        home.findViewById<android.view.View>(R.id.uiHomeLayoutHomeBottomBar).performClick()
        AppStart.idle()
        assertEquals("TAB_HOME", home.mTabSelect)
        val slot = home.uiHomeLayoutAds!!
        assertTrue((0 until slot.childCount).none { slot.getChildAt(it) is NativeAdView })
    }
}
