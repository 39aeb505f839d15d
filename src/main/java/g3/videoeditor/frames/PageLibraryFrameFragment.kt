/*
 * Shows one page of library frames as a 5-column grid of square thumbnails and reports which one
 * the user picks. The host must call init before the view is created; if any of its three values
 * is missing, onViewCreated returns early, no adapter is built and notifyData does nothing. A tap
 * hands the frame's folder data either to MainEditorActivity's frameLibraryView callback or, in
 * any other host, back to the caller as an activity result. The static
 * LibraryFrameActivity.pageOld and positionOld carry the last pick so the grid can scroll back to
 * it once.
 */
package g3.videoeditor.frames

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.videoeditor.R
import g3.videoeditor.activity.LibraryFrameActivity
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.database.FrameModel
import g3.videoeditor.database.ItemFrameModel
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil

class PageLibraryFrameFragment : Fragment(R.layout.fragment_library_frame) {
    private var itemFrameModel: ItemFrameModel? = null
    private var frameModel:FrameModel? = null
    private var positionPage:Int? = null
     var pageFrameAdapter: PageFrameAdapter? = null

    /**
     * Delivers the pick: the same five values go either as intent extras keyed by their parameter
     * names or, in the same order, as arguments to callBackFinish.
     */
    private fun finishAndResult(
        startUrl: String,
        rootFolder: String,
        cate: String,
        folder: String,
        total: Int
    ) {
        val host = activity
        if (host !is MainEditorActivity) {
            // Inside LibraryFrameActivity the choice goes back to the caller as the result.
            host?.setResult(Activity.RESULT_OK, Intent().putExtra("startUrl", startUrl).putExtra("rootFolder", rootFolder)
                .putExtra("cate", cate).putExtra("folder", folder).putExtra("total", total))
            host?.finish()
            return
        }
        host.frameLibraryView.callBackFinish.invoke(
            startUrl,
            rootFolder,
            cate,
            folder,
            total
        )
    }
    /**
     * True when init has not supplied all three values.
     */
    private fun isPropertyNull(): Boolean {
        if (frameModel == null){return true}
        if (itemFrameModel == null){return true}
        if (positionPage == null){return true}
        return false
    }
    fun init(frameModel: FrameModel,
             itemFrameModel: ItemFrameModel,
             positionPage: Int){
        this.frameModel = frameModel
         this.itemFrameModel = itemFrameModel
         this.positionPage = positionPage
    }
    fun notifyData(){
        pageFrameAdapter?.notifyDataSetChanged()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isPropertyNull())return
        if (activity == null)return
        // Each cell is about 15.3% of the screen width and square, e.g. a 1080 px wide screen
        // gives 165 px.
        val widthItem = (AppUtil.getWidthScreen(requireActivity()) * 0.1527777778f)
        val heightItem = widthItem
        pageFrameAdapter = PageFrameAdapter(requireActivity(),itemFrameModel!!,frameModel!!,widthItem,heightItem, positionPage!!)
        pageFrameAdapter!!.setOnItemClick(object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {

                val cate = frameModel!!.startUrl!!
                val rootFolder = frameModel!!.rootFolder!!
                val folder = itemFrameModel!!.folder.toString()
                val item = (position+1).toString()
                val length = itemFrameModel!!.listTotalNumberOfItem!!.get(position)
                // Arguments are positional: the item folder fills the cate slot and the 1-based
                // item number string, e.g. "3" for position 2, fills the folder slot; total is
                // that item's count from listTotalNumberOfItem.
                finishAndResult(cate, rootFolder, folder, item, length)
                LibraryFrameActivity.positionOld = position
            }
        })
        val rcv = view.findViewById<RecyclerView>(R.id.recyclerViewPageFrame)
        rcv.adapter = pageFrameAdapter
        rcv.layoutManager = GridLayoutManager(requireActivity(),5)
        val pageOld = LibraryFrameActivity.pageOld
        // Scrolls back to the stored item only when this page is the stored page, then resets
        // positionOld to -1 so it happens once.
        if (positionPage != null && pageOld == positionPage && LibraryFrameActivity.positionOld != -1){
            rcv?.scrollToPosition(LibraryFrameActivity.positionOld)
            LibraryFrameActivity.positionOld = -1
        }
    }

}
