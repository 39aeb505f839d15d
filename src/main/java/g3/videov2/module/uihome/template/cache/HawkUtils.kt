/*
 * Keeps a list of items stored in Hawk under the key folderCache, loaded on creation. The list is
 * newest first because every insert goes to index 0. Add and remove calls write the whole list
 * back to Hawk.
 */
package g3.videov2.module.uihome.template.cache

import com.orhanobut.hawk.Hawk

class HawkUtils<T>(private val folderCache: String) {

    private var listDataCache = ArrayList<T>()

    init {
        listDataCache = Hawk.get(folderCache, arrayListOf<T>())
    }

    val listAllDataCache: ArrayList<T> get() = listDataCache

    fun addAllDataCache(list: ArrayList<T>) {
        listDataCache.clear()
        listDataCache.addAll(list)
    }

    fun addCacheItem(item: T) {
        listDataCache.add(0, item)
        Hawk.put(folderCache, listDataCache)
    }

    fun addCacheItemIsExist(item: T) {
        // Moves an existing equal item to the front instead of storing it twice.
        if (isItemExist(item)) removeItem(item)
        listDataCache.add(0, item)
        Hawk.put(folderCache, listDataCache)
    }
    fun getListNumberDataCache(number : Int) : ArrayList<T>{
          val list = arrayListOf<T>()
        for (i in 0 until number) {
            if (i <= number) {
                try {
                    list.add(listDataCache[i])
                }catch ( e  : Exception)
                {
                    // Reading past the end throws, so with three cached items and number 5 the
                    // first three are returned. A number of 0 gives an empty list.
                    return list
                }

            }
        }
        return list
    }

    fun isItemExist(item: T): Boolean {
        for (it in listDataCache) {
            if (it == item) return true
        }
        return false
    }
    fun removeItem(item: T) {
        for (it in listDataCache) {
            if (it == item) {
                listDataCache.remove(item)
                Hawk.put(folderCache, listDataCache)
                // Stopping right after the removal keeps the loop from going on over the changed
                // list.
                break
            }
        }
    }

    fun updateList() {
        // Replaces the list object, so a list taken earlier from listAllDataCache keeps its old
        // contents.
        listDataCache = Hawk.get(folderCache, arrayListOf())
    }
}
