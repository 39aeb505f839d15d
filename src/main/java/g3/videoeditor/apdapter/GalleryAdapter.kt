/*
 * Shows the files found in one folder as cards, each with a still frame and its last-modified
 * date, and lets the user open or delete each card. loadData scans the folder on a background
 * coroutine, both at construction and on every resume, then replaces listFiles on the UI thread
 * and notifies the adapter. For non-VIP users, init builds one native ad view, and each bind of
 * position 1 moves it into that holder's ad slot. The three-dot button opens a delete popup that
 * calls deleteItem, which removes the file from disk and from the list and fires the empty-list
 * listener when nothing is left.
 */
package g3.videoeditor.apdapter

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.InApp
import g3.videoeditor.R
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.popup.PopupDelete
import java.io.File
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import zensaria.util.T

class GalleryAdapter(
    private val activity: Activity,
    private val pathFolderParam: String,
    private val widthItem: Int,
    private val heightItem: Int
) : RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {

    /**
     * The folder loadData scans; it is copied from pathFolderParam in init, and a later assignment
     * only takes effect on the next resume().
     */
    var pathFolder = ""

    /**
     * Backs every position lookup; loadData replaces it whole on the UI thread, and deleteItem
     * shrinks it in place.
     */
    private var listFiles = ArrayList<File>()
    var onItemClick: OnItemClickSticker? = null
    /**
     * One ad container shared by all holders, or null for VIP users; a View can have only one
     * parent, so onBindViewHolder detaches it before adding it elsewhere.
     */
    var layoutAds: LinearLayout? = null
    /**
     * Invoked when a deletion leaves the list empty; it is lateinit and may never be assigned,
     * which deleteItem checks before calling it.
     */
    lateinit var galleryAdapterShowTabCreateNowGalleryListener: () -> Unit

    init {
        this.pathFolder = pathFolderParam
        if (!InApp.isVip()) {
            layoutAds = LinearLayout(activity)

            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutAds?.orientation = LinearLayout.VERTICAL
            layoutAds?.layoutParams = params
            // The ad is requested once here, not on each bind, so rebinding position 1 reuses this
            // same container.
            InstanceConnectLibWithAds.loadAdsNative(
                layoutAds,
                InstanceConnectLibWithAds.nativeSmall
            )
        }
        loadData()
    }

    /**
     * Negative indices, indices at or past the size, and any call on an empty list are ignored.
     * The entry is removed only when File.delete returns true; otherwise the card stays and the
     * failure message is shown. Example: with 3 files, a successful delete at position 2 leaves
     * size 2.
     */
    internal fun deleteItem(positionNeedDelete: Int) {

        if (positionNeedDelete > -1 && listFiles.size != 0 && positionNeedDelete < listFiles.size) {
            val inFile = listFiles[positionNeedDelete]
            val isDelete = inFile.delete()
            Log.d("GalleryAdapter", "isDelete = $isDelete")
            if (isDelete) {
                listFiles.removeAt(positionNeedDelete)
                notifyDataSetChanged()

                // Without the isInitialized guard, calling the listener before it is assigned
                // would throw UninitializedPropertyAccessException.
                if (listFiles.size == 0 && ::galleryAdapterShowTabCreateNowGalleryListener.isInitialized) {
                    galleryAdapterShowTabCreateNowGalleryListener.invoke()
                }
            } else {
                T.show(R.string.message_delete_fail)
            }
        }
    }

    private fun loadData() {

        // The scan runs off the main thread into a separate list; listFiles is replaced and the
        // adapter notified together on the UI thread.
        GlobalScope.launch {
            val newFiles = ArrayList<File>()

            val fileFolder = File(pathFolder)

            if (fileFolder.isDirectory) {
                // listFiles() returns null when the folder can't be read, and isNullOrEmpty treats
                // that the same as an empty folder, so the adapter shows no items; a path that is
                // not a directory also yields an empty list.
                val arrFile = fileFolder.listFiles()
                if (!arrFile.isNullOrEmpty()) {
                    newFiles.addAll(arrFile)
                }
            }

            // This reverses whatever order File.listFiles returned, which the platform does not
            // guarantee, so the result is not a date sort.
            newFiles.reverse()

            activity.runOnUiThread {
                listFiles = newFiles
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return listFiles.size
    }

    fun getPathByPosition(position: Int): String {
        return listFiles[position].path
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // Taps on the card report the position captured at bind time; with no onItemClick set,
        // taps do nothing.
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(
            viewHolder.rootView,
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View, event: MotionEvent) {
                    if (onItemClick != null) {
                        onItemClick?.OnItemClick(position)
                    }
                }
            })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            viewHolder.btnThreeDot,
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View, event: MotionEvent) {
                    MyLog.d("GalleryAdapter", "click btnThreeDot")
                    // deleteItem(position) is passed to the popup as a callback, so nothing is
                    // deleted until the popup invokes it.
                    PopupDelete(activity,
                        activity,
                        { deleteItem(position) }
                    ).show()
                }
            })

        // Every card is forced to the size given to the constructor, overriding the size set in
        // the layout XML.
        viewHolder.rootView.apply {
            layoutParams.width = widthItem
            layoutParams.height = heightItem
        }

        // RequestOptions.frame takes microseconds, so Glide decodes the frame 100 µs into each
        // file as a bitmap thumbnail.
        val requestOptions = RequestOptions().frame(100)
        Glide.with(activity)
            .asBitmap()
            .load(listFiles[position].path)
            .apply(requestOptions)
            .into(viewHolder.imageView)

        // Only the holder bound at position 1 shows the ad card; every other bind sets it to GONE,
        // which also covers recycled holders.
        if (position == 1 && layoutAds != null && !InApp.isVip()) {
            viewHolder.cardViewAds.visibility = View.VISIBLE

            viewHolder.layoutAds.removeAllViews()

            // Clearing the old parent detaches the ad view, along with anything else in that
            // container, so addView does not throw IllegalStateException for a child that already
            // has a parent.
            val parent = layoutAds?.parent
            parent?.let {
                (parent as ViewGroup).removeAllViews()
            }
            viewHolder.layoutAds.addView(layoutAds)
        } else {
            viewHolder.cardViewAds.visibility = View.GONE
        }

        val file = File(listFiles[position].path)
        // lastModified returns 0 for a file that no longer exists, which formats as the epoch date
        // in the default locale.
        val lastModDate = Date(file.lastModified())
        val dateFormat = DateFormat.getDateTimeInstance()

        viewHolder.txtDate.text = dateFormat.format(lastModDate)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(viewGroup.context)
        val view = layoutInflater.inflate(R.layout.item_gallery, viewGroup, false)
        return ViewHolder(view)
    }

    /**
     * Rescans the folder so that files added or deleted outside this adapter show up.
     */
    fun resume() {
        loadData()
    }

    class ViewHolder
    constructor(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        // The `as` casts throw if an id is missing from item_gallery or points to a view of
        // another type.
        val rootView = view.findViewById(R.id.rootView) as CardView
        val txtDate = view.findViewById(R.id.txtDate) as TextView
        val btnThreeDot = view.findViewById(R.id.btnThreeDot) as LinearLayout
        val imageView = view.findViewById(R.id.imageView) as ImageView
        val layoutAds = view.findViewById(R.id.layoutAds) as LinearLayout
        val cardViewAds = view.findViewById(R.id.cardViewAds) as CardView
    }

}
