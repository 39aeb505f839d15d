/*
 * Shows a full-screen, cancelable dialog that lets the user pick moods from a vertical list built
 * from listData. initView wires Close and Apply to OnCustomClick and attaches a FilterMoodAdapter,
 * which holds the current selection in its listFilterMoodSelect. On Apply, an empty selection
 * shows a message and leaves the dialog open. Otherwise the selection replaces the contents of the
 * shared LibraryMusicActivity.listFilterMoodSelect, onApply runs and the dialog closes. Close
 * dismisses without copying anything.
 */
package g3.videoeditor.popup

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import g3.videoeditor.R
import g3.videoeditor.activity.LibraryMusicActivity
import g3.videoeditor.apdapter.FilterMoodAdapter
import g3.videoeditor.myinterface.OnItemClickSticker
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import zensaria.util.T
import zensaria.util.UtilDialog

class PopupFilterMood(private val activity: Activity, private val listData: List<String>, private val onApply:()->Unit) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {

    /**
     * This is created in initView, and OnCustomClick dereferences it with !!. That holds because
     * the buttons get their listener in the same initView call.
     */
    var filterMoodAdapter: FilterMoodAdapter?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_filter_mood)

        initView()
    }

    private fun initView() {
        val btnClose = findViewById<RelativeLayout>(R.id.btnClosePopupFilterMood)
        val btnApply = findViewById<RelativeLayout>(R.id.btnApplyPopupFilterMood)

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerViewListFilterMood)

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnClose, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnApply, this)

        filterMoodAdapter = FilterMoodAdapter(activity, listData)
        filterMoodAdapter?.setOnItemClick(object : OnItemClickSticker{
            override fun OnItemClick(position: Int) {
            }
        })
        recyclerView.adapter = filterMoodAdapter
        // VERTICAL with reverseLayout false lays the items out top to bottom in listData order.
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
    }

    override fun OnCustomClick(view: View?, event: MotionEvent?) {
        when(view!!.id){
            R.id.btnApplyPopupFilterMood->{
                // With nothing ticked, size is 0, so the empty-selection string is shown and the
                // dialog stays open for another try.
                if(filterMoodAdapter!!.listFilterMoodSelect.size == 0){
                    T.show(R.string.message_list_filter_mood_empty)
                }else{
                    // Clearing before addAll replaces rather than merges, so picking two moods
                    // after an earlier apply of three leaves exactly those two in the shared list.
                    LibraryMusicActivity.listFilterMoodSelect.clear()
                    LibraryMusicActivity.listFilterMoodSelect.addAll(filterMoodAdapter!!.listFilterMoodSelect)
                    // onApply runs after the shared list is updated, so the caller can read the
                    // new selection from it.
                    onApply()
                    dismiss()
                }
            }
            R.id.btnClosePopupFilterMood->{
                dismiss()
            }
        }
    }
}
