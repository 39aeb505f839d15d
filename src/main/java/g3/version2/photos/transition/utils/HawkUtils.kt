/*
 * Mirrors a list stored in Hawk under the key folderCache. addCacheItem and both remove methods
 * write the whole list back to Hawk. addAllDataCache only replaces the list in memory. The
 * name-and-key methods cast each element to FavoriteTransition and throw on any other type.
 * listAllDataCache hands out the live list.
 */
package g3.version2.photos.transition.utils

import com.orhanobut.hawk.Hawk

import g3.version2.photos.transition.entities.FavoriteTransition

class HawkUtils<T>(private val folderCache: String) {

    private var listDataCache: ArrayList<T> = arrayListOf()

    val listAllDataCache: ArrayList<T> get() = listDataCache

    init {
        listDataCache = Hawk.get(folderCache, ArrayList())
    }

    fun addAllDataCache(list: ArrayList<T>) {
        listDataCache.clear()
        listDataCache.addAll(list)
    }

    fun addCacheItem(item: T) {
        // Newest first; duplicates are not checked.
        listDataCache.add(0, item)
        Hawk.put(folderCache, listDataCache)
    }

    fun isItemExist(item: T): Boolean {
        listDataCache.forEach { curObject ->
            if (curObject == item) return true
        }
        return false
    }

    fun isItemExist(name: String, key: String): Boolean {
        listDataCache.forEach { `object` ->
            val item = `object` as FavoriteTransition
            if (item.name == name && key == item.keyItem) return true
        }
        return false
    }

    fun removeItem(item: T) {
        for (`object` in listDataCache) {
            if (`object` == item) {
                // The break is needed because continuing to iterate after a removal would throw
                // ConcurrentModificationException. Only the first equal element is removed.
                listDataCache.remove(item)
                Hawk.put(folderCache, listDataCache)
                break
            }
        }
    }

    fun removeItemItemDataTransition(name: String, key: String) {
        for (`object` in listDataCache) {
            val item = `object` as FavoriteTransition
            if (item.name == name && key == item.keyItem) {
                // Same pattern: only the first match by name and key is removed, then the loop
                // stops.
                listDataCache.remove(`object`)
                Hawk.put(folderCache, listDataCache)
                break
            }
        }
    }

}
