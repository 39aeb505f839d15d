/*
 * Orders media items by their modified value, ascending.
 */
package g3.module.pickimage.activity

import g3.videov2.module.medialoader.bean.MediaItem

class ModifiedComparator : Comparator<MediaItem> {
    override fun compare(first: MediaItem, second: MediaItem): Int {
        // compareValues places null before any non-null value.
        return compareValues(first.modified, second.modified)
    }
}
