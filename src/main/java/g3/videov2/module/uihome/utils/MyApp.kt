/*
 * Builds the ExoPlayer disk cache: onCreate pairs an LRU evictor with a database provider and
 * stores a SimpleCache over the app cache's "media" folder in the companion field. Reading cache
 * before onCreate throws.
 */
package g3.videov2.module.uihome.utils

import android.content.Context
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

class MyApp {
    /**
     * 90 MiB, which is 94,371,840 bytes; once the cache goes past this, the least recently used
     * entries are evicted.
     */
    private val cacheSize: Long = 90 * 1024 * 1024 //exoplayer cache

    private lateinit var cacheEvictor: LeastRecentlyUsedCacheEvictor
    private lateinit var exoplayerDatabaseProvider: ExoDatabaseProvider

    fun onCreate(context: Context) {
        cacheEvictor = LeastRecentlyUsedCacheEvictor(cacheSize)
        exoplayerDatabaseProvider = ExoDatabaseProvider(context)

        cache = SimpleCache(
            File(context.cacheDir, "media"),
            cacheEvictor,
            exoplayerDatabaseProvider
        )
    }
    companion object {
        lateinit var cache: SimpleCache
        var isRelease: Boolean = false
        var sizeTemplateAds: Int = 5
    }
}
