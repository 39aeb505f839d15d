/*
 * Starts the app from its launcher through AppStart. It checks that home is reached with the
 * tutorial hidden and the three bottom tabs, the selected-tab marker and the create-video area
 * visible.
 */
package g3.videoeditor

import android.view.View
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.tutorial.ManagerSplash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherReachesHomeWithItsTabs() {
        val home = AppStart.home()
        assertTrue(home.application is GlobalApplication)
        assertFalse(home.findViewById<ManagerSplash>(R.id.manageTutorial).isShowView())
        for (tab in intArrayOf(R.id.uiHomeLayoutHomeBottomBar, R.id.llTemplateBottom, R.id.llGalleryBottom)) {
            assertEquals(View.VISIBLE, home.findViewById<View>(tab).visibility)
        }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.uiHomeLayoutHomeBottomBarSelected).visibility)
        // isShown also needs every ancestor to be visible, unlike the visibility checks above.
        assertTrue(home.findViewById<View>(R.id.uiHomeBgCreateVideo).isShown)
    }
}
