/*
 * Feeds a RecyclerView with one cell per thumbnail bitmap and paints each bitmap as a horizontally
 * repeating background. The constructor copies the given bitmaps into listBitmapThumb, and that
 * list's size sets the item count. onCreateViewHolder inflates a cell and caches its two views in
 * ViewHolderInAdapter. onBindViewHolder then sizes the cell from CustomTimelineVideo values and
 * sets the tiled drawable.
 */
package g3.version2.photos

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import g3.version2.CustomTimelineVideo
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.AppConfig

class BgViewAdapter(
    mainEditorActivity: MainEditorActivity,
    widthItemParam: Int,
    heightViewParam: Int,
    private val listBitmapThumbParam: ArrayList<Bitmap>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mainEditorActivity: MainEditorActivity
    /**
     * This is a separate list filled in init, so later changes to the constructor's list do not
     * show here, while the Bitmap objects themselves are shared.
     */
    var listBitmapThumb: ArrayList<Bitmap> = ArrayList()
    var widthItem: Int
    var heightView: Int
    override fun getItemCount(): Int {
        return listBitmapThumb.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is ViewHolderInAdapter) {
            if (position < listBitmapThumb.size) {
                // Recomputed on every bind, replacing the constructor value: with widthOneFrame 10
                // and FPS_FRAME 30, each cell is 300 px wide.
                widthItem =
                    CustomTimelineVideo.widthOneFrame * AppConfig.FPS_FRAME
                holder.rootView.getLayoutParams().width = widthItem
                holder.rootView.getLayoutParams().height =
                    CustomTimelineVideo.defineHeightItemPhoto
                val bitmap: Bitmap? = listBitmapThumb.get(position)

                if (bitmap != null) {
                    val shape =
                        Rect(
                            0,
                            0,
                            150,
                            50
                        )
                    val drawable = BitmapDrawable(mainEditorActivity.getResources(), bitmap)
                    // Repeats the bitmap along x so a narrow thumbnail fills the whole cell width,
                    // while y keeps its default tile mode.
                    drawable.setTileModeX(Shader.TileMode.REPEAT)
                    val paint: Paint? = drawable.getPaint()
                    if (paint != null) {
                        paint.setColor(-0xffff01)
                    }

                    drawable.setBounds(shape)
                    holder.imageView.setBackground(drawable)
                    holder.imageView.invalidate()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderInAdapter {
        // attachToRoot is false because the RecyclerView adds the cell to itself.
        val view: View = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_bg_view_clip, parent, false)
        return ViewHolderInAdapter(view)
    }

    class ViewHolderInAdapter(view: View) : RecyclerView.ViewHolder(view) {
        val rootView: LinearLayout
        val imageView: ImageView

        /**
         * Looks the views up once per holder so that binding avoids repeated findViewById calls.
         */
        init {
            rootView = view.findViewById<LinearLayout>(R.id.rootView)
            imageView = view.findViewById<ImageView>(R.id.imageView)
        }
    }

    init {
        this.mainEditorActivity = mainEditorActivity
        this.widthItem = widthItemParam
        this.heightView = heightViewParam
        listBitmapThumb.addAll(listBitmapThumbParam)
    }
}
