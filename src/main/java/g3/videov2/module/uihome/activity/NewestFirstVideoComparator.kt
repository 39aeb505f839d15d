/*
 * Swaps the arguments to lastModified compareTo, so a file at 200 sorts before one at 100.
 */
package g3.videov2.module.uihome.activity

import java.io.File

/** Sắp video mới nhất trên. */
internal object NewestFirstVideoComparator : (File, File) -> Int {
    override fun invoke(a: File, b: File): Int {
        return b.lastModified().compareTo(a.lastModified())
    }
}
