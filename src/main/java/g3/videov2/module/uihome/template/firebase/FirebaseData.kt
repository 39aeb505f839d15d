/*
 * Loads a tree of template categories from a Firebase Realtime Database, keeps two in-memory
 * copies of it, caches it on the device with Hawk, writes favorite lists and counters back to
 * single item nodes, and searches the local copy by text. Items are addressed as
 * database/<category index>/listData/<item index>, and searchData reports exactly those two
 * indices in each SearchData for the push methods to reuse. The push and search methods work on
 * templateDataDefault, so readData must have delivered data first. The Hawk cache and the call
 * counter are stored under fixed keys, so they outlast this instance.
 */
package g3.videov2.module.uihome.template.firebase

import android.app.Activity
import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.orhanobut.hawk.Hawk
import g3.videov2.module.uihome.template.firebase.entities.Favorite
import g3.videov2.module.uihome.template.firebase.entities.Hashtag
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.template.firebase.entities.TemplateData
import g3.videov2.module.uihome.template.view.SearchTemplate.SearchData
import g3.videov2.module.uihome.utils.MyApp

class FirebaseData {
    private val tag = "FirebaseData"
    private val maxRequest = 10
    private val keyCacheFirebaseData = "KeyCacheFirebaseData123456789"
    private val keyCacheCountFirebaseData = "KeyCacheCountFirebaseData123456789"
    /**
     * Every read and write goes through this root reference, which init swaps for the test
     * database URL when MyApp.isRelease is false.
     */
    private var myRef: DatabaseReference = Firebase.database("https://template-db.example/").getReference("")
    var templateData: TemplateData? = null
    var templateDataDefault: TemplateData? = null

    init {
        if (!MyApp.isRelease)
            myRef = Firebase.database("https://template-db-test.example/").getReference("")
    }

    private fun isAddSearch(listSearch: ArrayList<SearchData>, titleData: String): Boolean {
        for (i in 0 until listSearch.size) {
            if (titleData == listSearch[i].nameTitle) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the first hashtag whose name contains the trimmed query, ignoring case, so " Love "
     * matches "#lovestory" and gives (true, "#lovestory"); an empty query matches the first
     * hashtag.
     */
    private fun isContainsHashTag(hashtag: List<Hashtag>, title: String): Pair<Boolean, String> {
        for (i in 0 until hashtag.size) {
            if (hashtag[i].name!!.lowercase().contains(title.trim().lowercase())) {
                return Pair(true, hashtag[i].name!!)
            }
        }
        return Pair(false, "")
    }

    /**
     * Replaces the whole favorite list stored at that item node with the given list; neither local
     * copy is changed.
     */
    fun pushDataFavorite(listFavorite: ArrayList<Favorite>, position: Int, positionCate: Int) {
        myRef.child("database")
            .child(positionCate.toString())
            .child("listData")
            .child(position.toString())
            .child("favorite")
            .setValue(listFavorite)
    }

    fun pushDownloadData(position: Int, positionCate: Int) {
        val reference = myRef.child("database")
            .child(positionCate.toString())
            .child("listData")
            .child(position.toString())
            .child("download")
        // The safe calls only skip the local update, so the server increment below still runs when
        // the category, item or count is missing locally.
        val template = templateDataDefault?.database?.get(positionCate)
        val listData = template?.listData?.get(position)
        // The local templateDataDefault count is incremented, and the server field is incremented
        // in place by one.
        listData?.download = template?.listData?.get(position)?.download?.plus(1)
        reference.setValue(ServerValue.increment(1))
    }

    fun pushViewData(position: Int, positionCate: Int) {
        val reference = myRef.child("database")
            .child(positionCate.toString())
            .child("listData")
            .child(position.toString())
            .child("view")
        val template = templateDataDefault?.database?.get(positionCate)
        // Any missing category or item aborts the write silently; the server count is incremented
        // in place by one.
        try {
            // Only templateDataDefault is updated; templateData is a separate object and keeps its
            // old count.
            template!!.listData?.get(position)!!.view = template.listData?.get(position)!!.view?.plus(1)
            reference.setValue(ServerValue.increment(1))
        } catch (e: Exception) {
        }
    }

    /**
     * Cached data, if any, is delivered synchronously before the server is consulted. The server
     * is read whenever no cache exists, and otherwise on one call in every maxRequest (10): the
     * counter runs 0 (query), 1..9, then 10 wraps back to 0.
     */
    fun readData(
        activity: Activity,
        success: (templateData: TemplateData) -> Unit,
        onError: () -> Unit
    ) {
        Log.d(tag, "Call readData")
        // Lets the asynchronous listener know whether the cache already answered, so success runs
        // once per call.
        var isCalledOnSuccess = false
        if (!Hawk.isBuilt()) {
            Hawk.init(activity).build()
        }
        (Hawk.get<TemplateData>(keyCacheFirebaseData, null))?.let { cache ->
            templateData = cache.clone()
            templateDataDefault = cache.clone()
            success(templateData!!)
            isCalledOnSuccess = true
            Log.d(tag, "Read data from cache")
        }

        // The server is queried when no cache exists or the call counter wraps back to 0
        val cacheCount = Hawk.get<Int>(keyCacheCountFirebaseData, 0)
        // Example: with a cache and a stored count of 3, no query is made and 4 is stored; with a
        // stored count of 9, 0 is stored, so the next call queries. Without a cache, the query
        // runs whatever the count is.
        if (cacheCount == 0 || !isCalledOnSuccess) {
            // The listener fires once and rewrites the Hawk cache.
            myRef.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    Log.d(tag, "addListenerForSingleValueEvent cache data")
                    // The cache is overwritten with whatever the snapshot maps to, before the
                    // isCalledOnSuccess check.
                    Hawk.put(keyCacheFirebaseData, dataSnapshot.getValue(TemplateData::class.java))
                    // When the cache already answered, server data only refreshes the cache and is
                    // not shown until a later call. With no cache, success runs with the server
                    // data.
                    if (!isCalledOnSuccess) {
                        templateData = dataSnapshot.getValue(TemplateData::class.java)
                        templateDataDefault = dataSnapshot.getValue(TemplateData::class.java)
                        success(templateData!!)
                        Log.d(tag, "addListenerForSingleValueEvent call success")
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    Log.e(tag, "onCancelled error.message = ${error.message}")
                    Log.e(tag, "onCancelled error.code  = ${error.code}")
                    Log.e(tag, "onCancelled error.details  = ${error.details}")
                    // onError runs even when cached data was already passed to success.
                    onError()
                }
            })
        }
        // The counter advances as soon as the listener is registered, whatever the server later
        // answers.
        var newCacheCount = cacheCount + 1
        if (newCacheCount >= maxRequest) {
            newCacheCount = 0
        }
        Hawk.put(keyCacheCountFirebaseData, newCacheCount)
        Log.d(tag, "Set cacheCount = $newCacheCount")
    }

    /**
     * Each call builds and returns a new list, so searches on the io thread and the main thread
     * never share one.
     */
    fun searchData(title: String): ArrayList<SearchData> {
        val listSearch = arrayListOf<SearchData>()
        // When the first category is named "All", the scan starts at index 1 and skips it.
        val index = if (templateDataDefault?.database?.get(0)?.nameFolder == "All") {
            1
        } else {
            0
        }
        // Requires templateDataDefault with its database and listData loaded, because the non-null
        // assertions throw otherwise.
        for (k in index until templateDataDefault?.database?.size!!) {
            for (j in 0 until templateDataDefault!!.database!![k].listData!!.size) {
                val listData = templateDataDefault!!.database!![k].listData!![j]
                // The description is tried first, and a hashtag match then replaces the shown
                // text. Example: for the query "cat" on an item with the description "Cute cat"
                // and the hashtag "#catlove", tempS ends as "#catlove".
                var tempS = if (listData.description!!.lowercase().contains(title.trim().lowercase())) {
                    templateDataDefault!!.database!![k].listData!![j].description!!
                } else {
                    ""
                }
                val hashtagTemp = isContainsHashTag(listData.hashtag!!, title.trim())
                if (hashtagTemp.first) {
                    tempS = hashtagTemp.second
                }
                if (tempS.isNotEmpty()) {
                    // Writes the category name into the shared item in templateDataDefault, not
                    // into a copy.
                    templateDataDefault!!.database!![k].listData!![j].nameFolder = templateDataDefault!!.database!![k].nameFolder.toString()
                    // Each result carries the folder name, the category index k, the item index j,
                    // the matched text, 0, TYPE_ITEM and the item itself.
                    listSearch.add(
                        SearchData(
                            templateDataDefault!!.database!![k].nameFolder.toString(),
                            k,
                            j,
                            tempS,
                            0,
                            ListDatum.TypeTemplate.TYPE_ITEM,
                            listData
                        )
                    )
                }
            }
        }
        return listSearch
    }
}
