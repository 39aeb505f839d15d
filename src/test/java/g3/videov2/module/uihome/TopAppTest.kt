package g3.videov2.module.uihome

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import g3.videoeditor.AppStart
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.module.uihome.entities.TopAppDataModel
import g3.videov2.module.uihome.entities.TopAppResponseModel
import lib.contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The home screen's more-apps strip: its stored copy and the reload count that decides when it is
 * fetched again (the first fetch, the installed filter and the store link: database.MoreAppsTest).
 */
@RunWith(RobolectricTestRunner::class)
class TopAppTest {
    @Before fun start() { ContentServer.start() }
    @After fun stop() {
        AppStart.idle(50)
        ContentServer.stop()
    }

    private fun names(home: DirectUiHomeActivity): List<String> {
        val strip = home.findViewById<RecyclerView>(R.id.uiHomeRvTopApp)
        val end = System.currentTimeMillis() + 30_000
        while (strip.adapter == null && System.currentTimeMillis() < end) { Thread.sleep(20); AppStart.idle() }
        strip.measure(0, 0); strip.layout(0, 0, 4000, 1000)
        return (0 until strip.adapter!!.itemCount).map {
            strip.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.topAppTvName).text.toString()
        }
    }

    /** Home started with [reload] as the stored reload count and a stored one-app list. */
    private fun homeWithStoredList(reload: Int): DirectUiHomeActivity {
        val stored = TopAppResponseModel(arrayListOf(TopAppDataModel("", "Stored App", "", "", "com.example.stored")))
        return AppStart.home { activity ->
            if (activity !is DirectUiHomeActivity) {
                Hawk.put("HAWK_TOP_APP_DATA", stored)
                Hawk.put("HAWK_TOP_APP_RELOAD", reload)
            }
        }
    }

    @Test
    fun storedListIsShownWhileItsReloadCountRuns() {
        assertEquals(listOf("Stored App"), names(homeWithStoredList(5)))
        assertEquals(6, Hawk.get<Int>("HAWK_TOP_APP_RELOAD"))
    }

    @Test
    fun storedListIsFetchedAgainWhenItsReloadCountIsZero() {
        assertEquals(listOf("Photo Collage", "Music Player"), names(homeWithStoredList(0)))
    }
}
