/*
 * Turns typing in a search EditText into template search results delivered through
 * OnChangeTextSearch. The watcher added by searchText either reports an empty result for blank
 * text, or queries the hosting UiHomeActivity's Firebase data on an IO thread and passes the list
 * to onSuccess on the main thread, while onCloseImage reports whether there is text to clear.
 */
package g3.videov2.module.uihome.template.search

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.EditText

import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.template.firebase.entities.TemplateData
import g3.videov2.module.uihome.template.view.SearchTemplate
import g3.videov2.module.uihome.utils.Constants

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.Normalizer
import java.util.ArrayList
import java.util.regex.Pattern

class RxSearchObservable(
    private val context: Context,
    val onChangeTextSearch: OnChangeTextSearch,
) {

    /**
     * Both callbacks run on the main thread: onSuccess gets the results, and onCloseImage gets
     * true while the box holds non-blank text and false once it is blank.
     */
    interface OnChangeTextSearch {
        fun onSuccess(listSearch: ArrayList<SearchTemplate.SearchData>)
        fun onCloseImage(isClose: Boolean)
    }

    private val listFeature = ArrayList<TemplateData>()
    /**
     * Each call adds another watcher, so calling it twice on the same EditText runs every search
     * twice.
     */
    fun searchText(edtSearch: EditText) {
        listFeature.clear()
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Changes made while Constants reports the keyboard hidden start no search and
                // leave earlier results and the clear icon as they were.
                if (!Constants.isVisibleKeyboard()) {
                    return //do nothing
                }
                // Whitespace-only text counts as empty, e.g. "  " clears the results just as ""
                // does.
                if (s!!.trim().isEmpty()) {
                    listSearch.clear()
                    onChangeTextSearch.onSuccess(listSearch)
                    onChangeTextSearch.onCloseImage(false)
                } else {
                    onChangeTextSearch.onCloseImage(true)
                    val query = s.toString()
                    // Search runs off the main thread; results are delivered back on the main thread
                    Observable.fromCallable {
                        // Each request fills its own list, which the callback gets; the shared
                        // listSearch is touched only on the main thread.
                        val result = ArrayList<SearchTemplate.SearchData>()
                        // A failure here, including the cast when the context is not a
                        // UiHomeActivity or any null in the chain, is printed, and an empty or
                        // partly filled list is still delivered.
                        try {
                            val firebaseData =
                                (context as UiHomeActivity).templateView!!.firebaseTemplateData!!.firebaseData
                            val list = firebaseData!!.searchData(query)
                            result.addAll(list!!)
                        } catch (e: Exception) {
                            print(e)
                        }
                        return@fromCallable result
                    }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // A result for text that has changed since is dropped.
                            if (query == edtSearch.text.toString()) {
                                onChangeTextSearch.onSuccess(it)
                            }
                        }

                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                Log.d("LOC_VP_SEARVH", "CharSequence")
            }
        })
    }

    /**
     * The same instance is cleared and passed to onSuccess for each blank query, so a receiver
     * that keeps it sees later clears.
     */
    internal val listSearch = ArrayList<SearchTemplate.SearchData>()
    private fun requestSearch(sb: String) {
    }


    // Strips diacritics and maps đ/Đ to "d"
    fun deAccent(str: String): String {
        // NFD splits an accented letter into its base letter plus combining marks, which the
        // pattern removes, e.g. "Việt" becomes "Viet"; đ has no decomposition, so it is replaced
        // explicitly, and uppercase Đ also becomes lowercase d.
        val nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD)
        val pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
        return pattern.matcher(nfdNormalizedString).replaceAll("").replace("đ", "d").replace("Đ", "d")
    }

}
