/*
 * Orders files by lastModified descending, so the latest-modified file sorts first.
 */
package g3.videov2.module.uihome.activity

import java.io.File

/** Newest-first music comparator. */
internal object NewestFirstMusicComparator : (File, File) -> Int {
    override fun invoke(a: File, b: File): Int {
        return b.lastModified().compareTo(a.lastModified())
    }
}
