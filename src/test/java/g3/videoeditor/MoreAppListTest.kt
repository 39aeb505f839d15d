/*
 * Checks how often the stored more-apps list is fetched again from the local content server. The
 * list and a start counter are kept in shared preferences. After the launcher's first fetch, the
 * test calls ControlMoreApp directly six times.
 */
package g3.videoeditor

import com.google.gson.Gson
import lib.contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import zensaria.util.SharePrefUtils

/** The more-apps list the launcher keeps (see database.MoreAppsTest) is fetched again only on every sixth start. */
@RunWith(RobolectricTestRunner::class)
class MoreAppListTest {
    private val keyData = "KEY_SAVE_DATA_MORE_APP"
    private val keyCount = "KEY_SAVE_COUNT_REQUEST_UPDATE_LIST_MORE_APP"

    @Before
    fun start() {
        ContentServer.start()
    }

    @After
    fun stop() = ContentServer.stop()

    private fun awaitList(): String {
        var waited = 0
        // Polls at most 100 times, 20 ms apart with idling, while the stored list is absent or is
        // the empty-list marker. It then returns whatever is stored.
        while (SharePrefUtils.getString(keyData, "").let { it.isEmpty() || it == "{\"list_app\":[]}" } && waited++ < 100) {
            Thread.sleep(20)
            AppStart.idle()
        }
        return SharePrefUtils.getString(keyData, "")
    }

    @Test
    fun aCachedListIsFetchedAgainOnlyOnTheSixthStart() {
        val splash = AppStart.launcher()
        awaitList()
        // The empty list written here is a marker: calls that reuse the cache leave it in place,
        // and only a real fetch replaces it.
        SharePrefUtils.putString(keyData, "{\"list_app\":[]}")
        for (start in 1..5) {
            ControlMoreApp.requestUpdateListMoreApp(splash)
            AppStart.idle()
            assertEquals(start, SharePrefUtils.getInt(keyCount, -1))
        }
        assertEquals("{\"list_app\":[]}", SharePrefUtils.getString(keyData, ""))
        // The sixth call starts the fetch that replaces the marker.
        ControlMoreApp.requestUpdateListMoreApp(splash)
        assertTrue(Gson().fromJson(awaitList(), ListMoreApp::class.java).list_app.isNotEmpty())
        // The counter is reset to 0 after the fetch.
        assertEquals(0, SharePrefUtils.getInt(keyCount, -1))
    }
}
