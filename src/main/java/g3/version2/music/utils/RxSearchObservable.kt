/*
 * Filters a list of ItemAudio by the text typed into an EditText, matching names
 * case-insensitively with accents stripped. searchText copies the source list into listFeature and
 * attaches a TextWatcher. On each text change the watcher reports whether the field is empty, then
 * filters on the io scheduler. The filter refills the shared listSearch and delivers a copy to
 * onSuccess on the main thread. Each call to searchText adds another watcher to the same field.
 */
package g3.version2.music.utils

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import g3.videoeditor.database.ItemAudio

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.Normalizer
import java.util.regex.Pattern

/**
 * Holds the searchable items in listFeature and the latest matches in listSearch, which is rebuilt
 * on every keystroke.
 */
class RxSearchObservable(private val context: Context, private val onChangeTextSearch: OnChangeTextSearch) {
    private val listSearch = ArrayList<ItemAudio>()
    private val listFeature = ArrayList<ItemAudio>()

    /**
     * Linear scan using equals, so requestSearch adds each matching item to listSearch once even
     * if listFeature holds duplicates.
     */
    private fun checkExit(item: ItemAudio): Boolean {
        if (listSearch.isEmpty()) {
            return false
        } else {
            var j = 0
            val size = listSearch.size
            while (j < size) {
                try {
                    if (item == listSearch[j]) {
                        return true
                    }
                } catch (e: IndexOutOfBoundsException) {
                    return false
                }
                j++
            }
            return false
        }
    }

    private fun requestSearch(sb: String) {
        val size = listFeature.size
        var i = 0
        while (i < size) {
            // The query arrives already deAccented, so both sides are compared without marks; for
            // example, typing "cafe" matches "Café".
            val name = deAccent(listFeature[i].audioName!!)
            if (name.contains(sb, true) || name.uppercase().contains(sb.uppercase())) {
                if (!checkExit(listFeature[i])) {
                    listSearch.add(listFeature[i])
                }
            }
            i++
        }
    }

    fun deAccent(str: String?): String {
        // Decomposes to NFD, removes combining marks, then maps đ and Đ to "d" because those
        // letters do not decompose; "Đức" becomes "duc".
        val nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD)
        val pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
        val nfdString = pattern.matcher(nfdNormalizedString).replaceAll("")
        return nfdString.replace("\u0111", "d").replace("\u0110", "d")
    }

    fun searchText(edtSearch: EditText, list: ArrayList<ItemAudio>) {
        listFeature.clear()
        listFeature.addAll(list)
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An empty field reports true to onCloseImage, and any text reports false.
                if (s!!.isEmpty()) {
                    onChangeTextSearch.onCloseImage(true)
                } else {
                    onChangeTextSearch.onCloseImage(false)
                }
                // Filtering runs on the io scheduler and the result is delivered on the main
                // thread; listSearch is reused, cleared and refilled under its lock, and a copy is delivered.
                Observable.fromCallable {
                    synchronized(listSearch) {
                    listSearch.apply {
                        try {
                            clear()
                            // Whitespace-only text counts as blank and restores the full list
                            // instead of filtering.
                            if (s.toString().trim().isEmpty()) {
                                listSearch.addAll(listFeature)
                            } else {
                                requestSearch(deAccent(s.toString()))
                            }
                        } catch (ex: Exception) {
                            print(ex)
                        }
                    }
                    // Returns a copy so the list handed to onSuccess is not cleared by the next
                    // search.
                    ArrayList(listSearch)
                    }
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    onChangeTextSearch.onSuccess(it)
                }
            }
        })
    }

    /**
     * Callbacks to the caller: onCloseImage reports whether the search text is empty, and
     * onSuccess receives each filtered result on the main thread.
     */
    interface OnChangeTextSearch {
        fun onCloseImage(isClose: Boolean)

        fun onSuccess(listSearch: ArrayList<ItemAudio>)
    }
}
