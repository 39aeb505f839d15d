package g3.videoeditor.util

import android.graphics.Bitmap

/**
 * A cache of decoded bitmaps shared by the items that use the same file: single bitmaps and
 * frame lists, each keyed by its path or uri. Removing an entry only drops it from the pool; the
 * items still drawing it keep their references.
 */
class BitmapPoolPro {
    private val mapOne = HashMap<String, Bitmap>()
    private val mapList = HashMap<String, ArrayList<Bitmap>>()

    @Synchronized
    fun getOne(key: String): Bitmap? {
        val bitmap = mapOne[key] ?: return null
        if (bitmap.isRecycled) {
            mapOne.remove(key)
            return null
        }
        return bitmap
    }

    @Synchronized
    fun putOne(key: String, bitmap: Bitmap) {
        mapOne[key] = bitmap
    }

    @Synchronized
    fun removeOne(key: String) {
        mapOne.remove(key)
    }

    @Synchronized
    fun isCache(key: String): Boolean {
        return mapList.containsKey(key) || mapOne.containsKey(key)
    }

    @Synchronized
    fun getList(key: String): ArrayList<Bitmap>? {
        val list = mapList[key] ?: return null
        if (list.any { it.isRecycled }) {
            mapList.remove(key)
            return null
        }
        return list
    }

    @Synchronized
    fun putList(key: String, list: ArrayList<Bitmap>) {
        mapList[key] = list
    }

    @Synchronized
    fun removeList(key: String) {
        mapList.remove(key)
    }

    @Synchronized
    fun release() {
        mapOne.clear()
        mapList.clear()
    }
}
