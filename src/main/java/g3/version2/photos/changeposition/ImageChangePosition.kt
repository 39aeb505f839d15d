/*
 * Shows a panel where the user reorders the editor's photos by dragging them in a horizontal list,
 * then hands the new order to onChangeSuccess. Tapping btnImagePosition opens the panel and loads
 * the photo controller's list into a fresh ChangePhotoAdapter, and showListImage swaps in a new
 * ItemTouchHelper so drags started from the adapter move items. Apply passes the adapter's data to
 * the callback and hides the panel; back, and isBackContinue, only hide it.
 */
package g3.version2.photos.changeposition

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.version2.photos.ItemPhoto
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

import lib.myfirebase.MyFirebase
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class ImageChangePosition(
    private val mainEditorActivity: MainEditorActivity,
    private val onChangeSuccess: (ArrayList<ItemPhoto>) -> Unit
) {
    var llViewChangePositionImage: LinearLayout = mainEditorActivity.findViewById<LinearLayout>(R.id.llViewChangePositionImage)

    var btnImagePosition: LinearLayout = mainEditorActivity.findViewById<LinearLayout>(R.id.btnImagePosition)
    var rcViewChangeItemPhoto: RecyclerView = mainEditorActivity.findViewById<RecyclerView>(R.id.rcViewChangeItemPhoto)
    /**
     * Replaced on each showListImage call; the apply handler reads it at click time, so it applies
     * the most recently shown list.
     */
    private var sampleAdapter: ChangePhotoAdapter? = null
    /**
     * Kept so the previous helper can be detached before a new one is attached.
     */
    private var itemTouchHelper: ItemTouchHelper? = null


    var imgApplyChangePosition: ImageView = mainEditorActivity.findViewById<ImageView>(R.id.imgApplyChangePosition)
    var imgBackChangePosition: ImageView = mainEditorActivity.findViewById<ImageView>(R.id.imgBackChangePosition)



    init {
        // Consume clicks so views underneath the panel are not clicked
        llViewChangePositionImage.setOnClickListener { print(false) }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnImagePosition, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                llViewChangePositionImage.visibility = View.VISIBLE
                // If any link in this chain is null, the panel still opens but its list is not
                // reloaded.
                mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.listItemPhoto?.let {
                    showListImage(it)
                }
            }
        })
    }

    private fun listener() {
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(imgApplyChangePosition, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                // If the list was never shown, sampleAdapter is null and nothing is applied, but
                // the panel is hidden either way.
                sampleAdapter?.getData()?.let { onChangeSuccess.invoke(it) }
                hide()
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(imgBackChangePosition, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                hide()
            }
        })
    }


    fun hide() {
        llViewChangePositionImage.visibility = View.GONE
    }

    /**
     * Returning false means this back press was used to close the open panel; true means the panel
     * was already hidden.
     */
    fun isBackContinue(): Boolean {
        if (llViewChangePositionImage.visibility == View.VISIBLE) {
            hide()
            return false
        }
        return true
    }

    fun showListImage(listPhoto:ArrayList<ItemPhoto>) {
        MyFirebase.sendEvent(
            mainEditorActivity,
            true,
            "CLICK_BUTTON_POSITION"
        )
        // A new adapter on each call, so an unapplied earlier reorder is dropped and the list
        // starts again from listPhoto.
        val adapter = ChangePhotoAdapter().also { sampleAdapter = it }
        rcViewChangeItemPhoto.layoutManager = LinearLayoutManager(mainEditorActivity, LinearLayoutManager.HORIZONTAL, false)
        rcViewChangeItemPhoto.adapter = adapter
        adapter.updateData(listPhoto)

        val mItemTouchHelper = ItemTouchHelper(ItemDragCallback())
        mainEditorActivity.pausePreview(null, "${mItemTouchHelper.javaClass.name} ItemTouchHelper onStartDrag")
        sampleAdapter?.setOnStartDrag { viewHolder -> mItemTouchHelper.startDrag(viewHolder) }
        // Detaches the previous helper so only one ItemTouchHelper handles gestures on this
        // RecyclerView.
        itemTouchHelper?.attachToRecyclerView(null)
        itemTouchHelper = mItemTouchHelper
        mItemTouchHelper.attachToRecyclerView(rcViewChangeItemPhoto)
        listener()
    }

}
