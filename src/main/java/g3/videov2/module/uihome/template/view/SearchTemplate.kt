/*
 * Runs a full-screen search overlay for templates, with trending terms, saved past queries, live
 * title suggestions while typing, and a two-column result grid with ad slots mixed in. show(true)
 * focuses the field, binds the saved-query list and reloads trending terms. While the user types,
 * RxSearchObservable watches the field and its onSuccess fills listTitle with suggestions.
 * Choosing a trending term, saved query or suggestion, or pressing Go, calls getDataSearch. That
 * method saves the query, pulls results from the host UiHomeActivity, and has initAdapterFrame
 * insert ad placeholders through loadAds before binding the grid. The host must be a
 * UiHomeActivity whose template data is already loaded.
 */
package g3.videov2.module.uihome.template.view

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.template.adapter.DataTemplateSearchAdapter
import g3.videov2.module.uihome.template.adapter.SearchTemplateAdapter
import g3.videov2.module.uihome.template.adapter.TitleCacheSearchAdapter
import g3.videov2.module.uihome.template.adapter.TitleSearchAdapter
import g3.videov2.module.uihome.template.cache.HawkUtils
import g3.videov2.module.uihome.template.firebase.FirebaseData
import g3.videov2.module.uihome.template.firebase.entities.Database
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.template.firebase.entities.SearchTrending
import g3.videov2.module.uihome.template.search.RxSearchObservable
import g3.videov2.module.uihome.utils.KeyboardUtils

class SearchTemplate : FrameLayout {
    lateinit var rcViewSearchTrending: RecyclerView
    lateinit var rlViewSearchTmp: RelativeLayout
    lateinit var llViewSearch: LinearLayout
    lateinit var edtSearchHd: EditText
    lateinit var imgCloseSearch: ImageView
    lateinit var llViewSearchTrending: LinearLayout
    lateinit var rcViewSearchCache: RecyclerView
    lateinit var rcViewDataSearch: RecyclerView
    lateinit var rcViewTitleSearch: RecyclerView
    lateinit var imgBackSearchTemplate: ImageView
    private var searchTemplateAdapter: SearchTemplateAdapter? = null
    private var dataTemplateAdapter: DataTemplateSearchAdapter? = null
    private var titleSearchAdapter: TitleSearchAdapter? = null
    private var titleCacheSearchAdapter: TitleCacheSearchAdapter? = null
    private var rxSearchObservable: RxSearchObservable? = null
    var viewAds1: LinearLayout? = null
    var viewAds2: LinearLayout? = null
    /**
     * Holds the current results. After loadAds runs it also holds ad placeholder entries, so index
     * positions here differ from those in the ad-free list.
     */
    private val listSearch: ArrayList<SearchData> = arrayListOf()
    /**
     * Snapshot of the results taken before ad placeholders are inserted. Item clicks receive a
     * copy of it.
     */
    private val listSearchDefault: ArrayList<SearchData> = arrayListOf()

    /**
     * Describes one result row or one ad placeholder. loadAds sets indexNoAds to the row's
     * position in the ad-free list and mutates the shared instance in place.
     */
    data class SearchData(
            val nameFolder: String = "",
            val catePosition: Int = 0,
            val positionListData: Int = 0,
            val nameTitle: String = "",
            var indexNoAds: Int = 0,
            var typeItem: ListDatum.TypeTemplate = ListDatum.TypeTemplate.TYPE_ITEM,
            var listDatum: ListDatum? = null)

    /**
     * Backs the suggestion adapter by reference. initAdapterSearch rewrites it in place, so the
     * adapter sees every change.
     */
    private val listTitle: ArrayList<SearchData> = arrayListOf()

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    /**
     * Views must be bound before onCreate, because searchView attaches the text watcher to
     * edtSearchHd.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.search_view_tmp, this, true)
        rcViewSearchTrending = findViewById(R.id.rcViewSearchTrending)
        imgCloseSearch = findViewById(R.id.imgCloseSearch)
        edtSearchHd = findViewById(R.id.edtSearchHd)
        rlViewSearchTmp = findViewById(R.id.rlViewSearchTmp)
        llViewSearch = findViewById(R.id.llViewSearch)
        rcViewTitleSearch = findViewById(R.id.rcViewTitleSearch)
        imgBackSearchTemplate = findViewById(R.id.imgBackSearchTemplate)
        rcViewDataSearch = findViewById(R.id.rcViewDataSearch)
        llViewSearchTrending = findViewById(R.id.llViewSearchTrending)
        rcViewSearchCache = findViewById(R.id.rcViewSearchCache)
        onCreate()
        listener()
    }

    /**
     * Runs on every show(true) and replaces the trending adapter with a new one. The failure
     * callback is empty, so on failure the previous list stays on screen.
     */
    private fun getData(activity: Activity) {
        val firebaseData = FirebaseData()
        firebaseData.readData(activity, {

            // Exceptions thrown by getDataSearch are caught and printed here, so a failed lookup
            // leaves the screen unchanged instead of crashing.
            searchTemplateAdapter = SearchTemplateAdapter(it.searchTrending as ArrayList<SearchTrending>, onClick = {
                try {
                    getDataSearch(it)
                } catch (e: java.lang.Exception) {
                    print(e)
                }
            })
            rcViewSearchTrending.adapter = searchTemplateAdapter
            rcViewSearchTrending.layoutManager = GridLayoutManager(context, 2)
        }, {

        })
    }

    /**
     * Trimmed, non-blank titles are saved to the search cache. The field text is written 400 ms
     * later on the field's own queue, after the result grid has been rebuilt.
     */
    fun getDataSearch(title: String) {
        if (title.trim().isNotEmpty()) {
            hawkUtils.addCacheItemIsExist(title.trim())
        }
        imgCloseSearch.visibility = View.VISIBLE
        Handler().postDelayed({
            edtSearchHd.post {
                edtSearchHd.setText(title)
            }
        }, 400)
        showViewTitle(false)
        listSearch.clear()
        // The host must be UiHomeActivity. A null anywhere in this chain makes list null, and the
        // !! below throws; every caller in this class catches that exception.
        val list = ((context as UiHomeActivity).templateView?.firebaseTemplateData?.firebaseData?.searchData(title))
        listSearch.addAll(list!!)
        listTitle.clear()
        listTitle.addAll(listSearch)
        rcViewDataSearch.scrollTo(0,0)
        initAdapterFrame()
        hideSoftKeyboard(edtSearchHd)
    }

    private fun hideKeyboard(view: View) {
        val imm = (context as Activity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)

    }


    /**
     * Hides the keyboard through four window tokens: the field, the currently focused view if
     * there is one, the decor view and the content view. Whichever of them owns the input method
     * gets closed.
     */
    private fun hideSoftKeyboard(editText: EditText) {
        val currentFocus = (context as Activity).currentFocus
        hideKeyboard(editText)
        if (currentFocus != null) {
            hideKeyboard(currentFocus)
        }
        val decorView = (context as Activity).window!!.decorView
        hideKeyboard(decorView)
        val view = (context as Activity).findViewById<View>(android.R.id.content)
        hideKeyboard(view)

    }
    /**
     * loadAds runs before the copy is made, so listSearch already contains ad placeholders and
     * listSearchDefault holds the ad-free snapshot. The !! on templateData and database throws if
     * the template data has not loaded yet.
     */
    private fun initAdapterFrame() {
        rcViewDataSearch.setHasFixedSize(true)
        rcViewDataSearch.layoutManager =
                StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        loadAds()
        val databases: ArrayList<Database> = arrayListOf()
        databases.addAll((context as UiHomeActivity).templateView?.templateData!!.database!!)
        val searchItems: ArrayList<SearchData> = arrayListOf()
        searchItems.addAll(listSearch)
        dataTemplateAdapter = DataTemplateSearchAdapter(
                startLink = "${(context as UiHomeActivity).templateView?.templateData!!.startLink}",
                database = databases,
                listSearch = searchItems,
                onItemClick = {
                    if (listSearch.isNotEmpty()) {
                        // The click handler receives a fresh copy of the ad-free results, so the
                        // adapter's list never exposes placeholder entries to the listener.
                        val listSearchItem: ArrayList<SearchData> = arrayListOf()
                        listSearchItem.addAll(listSearchDefault)
                        Log.d("LOC_VP_PO", "it=${it}")
                        (context as UiHomeActivity).templateView?.templateListener?.onClickItem(it, true, listSearchItem)
                    }
                })
        // Only viewAds2 is checked. viewAds1!! relies on setViewAds having set both views
        // together.
        if (viewAds2 != null) {
            dataTemplateAdapter?.setViewAds(viewAds1!!, viewAds2!!)
        }
        // Drops view holders cached from the previous adapter before the new one is attached.
        rcViewDataSearch.recycledViewPool.clear()
        rcViewDataSearch.adapter = dataTemplateAdapter
        onShowResultSearchTemplate()

    }
    /**
     * Called after each result grid is bound. The default does nothing.
     */
    var onShowResultSearchTemplate:()-> Unit = {}
    private fun initAdapterSearch() {
        // Keep only the first entry for each title
        val unique = HashSet<String>()
        // Example: the titles A, B, A, C become A, B, C, because HashSet.add returns false for a
        // repeated title.
        val listUniq: ArrayList<SearchData> = arrayListOf()
        for (item in listTitle) {
            if (unique.add(item.nameTitle)) {
                listUniq.add(item)
            }
        }
        listTitle.clear()
        listTitle.addAll(listUniq)
        // The adapter is created only once over listTitle. Later calls just notify it of the
        // in-place change.
        if (titleSearchAdapter == null) {
            titleSearchAdapter = TitleSearchAdapter(listTitle, onClick = {
                try {
                    getDataSearch(it)
                } catch (e: java.lang.Exception) {
                    print(e)
                }
            })
            rcViewTitleSearch.adapter = titleSearchAdapter
            rcViewTitleSearch.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        } else {
            titleSearchAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Stores past queries under CACHE_SEARCH_TITLE. addCacheItemIsExist and removeItem update it,
     * and the cache adapter reads listAllDataCache from it.
     */
    private var hawkUtils = HawkUtils<String>(CACHE_SEARCH_TITLE)
    /**
     * Result list with ad placeholders, rebuilt on each loadAds call.
     */
    val listItem = arrayListOf<SearchData>()
    /**
     * Created once over the cache's list. Later calls only notify it, so saved queries added since
     * the last show appear.
     */
    private fun initAdapterSearchCache() {
        if (titleCacheSearchAdapter == null) {
            titleCacheSearchAdapter = TitleCacheSearchAdapter(hawkUtils.listAllDataCache, onClick = {
                try {
                    getDataSearch(it)
                } catch (e: java.lang.Exception) {
                    print(e)
                }
            }, onClickClose = {
                hawkUtils.removeItem(it)
            })
            rcViewSearchCache.adapter = titleCacheSearchAdapter
            rcViewSearchCache.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        } else {
            titleCacheSearchAdapter?.notifyDataSetChanged()
        }
    }


    private fun listener() {
        // Clears the query and hides the close icon itself.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(imgCloseSearch, object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                edtSearchHd.setText("")
                imgCloseSearch.visibility = View.GONE
            }
        })

        // Setting a click listener makes these containers clickable, so taps on the overlay are
        // consumed here rather than reaching the views behind it.
        rlViewSearchTmp.setOnClickListener {
            print(false)
        }
        llViewSearch.setOnClickListener {
            print(false)
        }

        // Hides the overlay and empties the results, then notifies both adapters so they stop
        // showing stale rows.
        imgBackSearchTemplate.setOnClickListener {
            show(false)
            listSearch.clear()
            titleSearchAdapter?.notifyDataSetChanged()
            dataTemplateAdapter?.notifyDataSetChanged()
        }
        // Searches only on the Go action. Returning false leaves the event to the editor's default
        // handling.
        edtSearchHd.setOnEditorActionListener { textView, i, _ ->
            if (i == EditorInfo.IME_ACTION_GO) {
                try {
                    getDataSearch(edtSearchHd.text.toString())
                } catch (e: java.lang.Exception) {
                    print(e)
                }
            }

            false

        }


    }

    private fun onCreate() {
        searchView()
    }

    private fun searchView() {
        // onCloseImage(false) resets to the trending view by hiding the close icon, the
        // suggestions and the grid. onSuccess switches to the suggestion list and refills both
        // lists from the returned data.
        rxSearchObservable = RxSearchObservable(context, object : RxSearchObservable.OnChangeTextSearch {
            override fun onCloseImage(isClose: Boolean) {
                if (!isClose) {
                    imgCloseSearch.visibility = View.GONE
                    rcViewTitleSearch.visibility = View.GONE
                    rcViewDataSearch.visibility = View.GONE
                    llViewSearchTrending.visibility = View.VISIBLE
                } else {
                    imgCloseSearch.visibility = View.VISIBLE
                }
            }

            override fun onSuccess(listData: ArrayList<SearchData>) {
                showViewTitle(true)
                listSearch.clear()
                listSearch.addAll(listData)
                listTitle.clear()
                listTitle.addAll(listSearch)
                Log.d("LOC_VP_SEARCH", "size=${listSearch.size}")
                initAdapterSearch()
            }
        })
        rxSearchObservable?.searchText(edtSearchHd)
    }

    /**
     * true shows suggestions and hides the grid, and false does the reverse. The trending block is
     * hidden in both cases.
     */
    private fun showViewTitle(isShow : Boolean) {
        rcViewTitleSearch.visibility = if(isShow)  View.VISIBLE else View.GONE
        rcViewDataSearch.visibility = if(isShow) View.GONE else View.VISIBLE
        llViewSearchTrending.visibility = if(isShow) View.GONE else View.GONE
    }

    /**
     * The overlay counts as open whenever llViewSearch is visible.
     */
    fun isShow(): Boolean {
        return llViewSearch.visibility == View.VISIBLE
    }

    fun loadAds() {

        listSearchDefault.clear()
        listSearchDefault.addAll(listSearch)
        listItem.clear()
        val listData: ArrayList<SearchData> = arrayListOf()
        listData.addAll(listSearch)
        // Ad slots go before the second item and then before every sixth item after it
        var itemCount = 0
        var check = false
        // Example with 14 results: a placeholder goes in before indices 1, 7 and 13, giving 17
        // entries. With 0 or 1 results no placeholder is added, since index 1 is never reached.
        for (index in 0 until listData.size) {
            if (index == 1) {
                listItem.add(SearchTemplate.SearchData(typeItem = ListDatum.TypeTemplate.TYPE_ADS))
                check = true
            }
            if (check) {
                itemCount += 1
            }
            // itemCount starts at 1 on index 1 and reaches 7 six items later. Resetting it to 1
            // keeps the same six-item spacing for the next slot.
            if (itemCount == 7) {
                listItem.add(SearchTemplate.SearchData(typeItem = ListDatum.TypeTemplate.TYPE_ADS))
                itemCount = 1
            }
            val search = listData[index]
            search.indexNoAds = index
            Log.d("LOC_VP_INDEX", "index=${search.indexNoAds}")
            Log.d("LOC_VP_INDEX", "i=${index}")
            listItem.add(search)
        }
        // listSearch is replaced by the ad-mixed list. Calling this again on the same data would
        // snapshot placeholders into listSearchDefault, which is why getDataSearch refills
        // listSearch first.
        listSearch.clear()
        listSearch.addAll(listItem)
    }

    /**
     * Both arguments are cast to LinearLayout, so passing any other ViewGroup throws
     * ClassCastException.
     */
    fun setViewAds(viewAds1: ViewGroup, viewAds2: ViewGroup) {
        this.viewAds1 = (viewAds1 as LinearLayout)
        this.viewAds2 = (viewAds2 as LinearLayout)
    }

    companion object {
        const val CACHE_SEARCH_TITLE = "CACHE_SEARCH_TITLE"
    }

    /**
     * Opening the overlay toggles the keyboard, focuses the field, refreshes saved queries and
     * reloads trending terms. Closing it hides the overlay, forces the keyboard shut and clears
     * the field.
     */
    fun show(isShow: Boolean) {
        if (isShow) {
            llViewSearch.visibility = View.VISIBLE
            llViewSearchTrending.visibility = View.VISIBLE
            KeyboardUtils.toggleKeyboardVisibility(context)
            edtSearchHd.isFocusable = true
            edtSearchHd.isFocusableInTouchMode = true
            edtSearchHd.requestFocus()
            initAdapterSearchCache()
            getData(context as Activity)
        } else {
            llViewSearch.visibility = View.GONE
            KeyboardUtils.forceCloseKeyboard(edtSearchHd)
            edtSearchHd.setText("")
        }
    }
}
