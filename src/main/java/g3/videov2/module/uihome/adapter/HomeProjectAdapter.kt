/*
 * Shows home-screen project tiles in a RecyclerView, with every size scaled from the width passed
 * in. Any item whose key and path are both empty is drawn as a smaller placeholder tile with a
 * fixed icon. VideoHolder.container chooses the tile style and loads the image with Glide. It also
 * attaches a touch-scale listener that hands the bound HomeProject to onItemClick.
 */
package g3.videov2.module.uihome.adapter

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.HomeProject

/**
 * width is the reference length, in pixels, from which every tile dimension is derived.
 */
class HomeProjectAdapter(
    private var mListData: ArrayList<HomeProject>,
    private var width : Int,
    private var onItemClick: (HomeProject) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return mListData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = mListData[position]

        // onCreateViewHolder only creates VideoHolder, so every row reaches container.
        if (holder is VideoHolder) {
            holder.container(model, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_project_home,
            parent, false
        )
        return VideoHolder(view)
    }

    inner class VideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val viewThumb: RelativeLayout = itemView.findViewById(R.id.viewThumb)
        val galleryItemProjectgThumb: RoundedImageView = itemView.findViewById(R.id.galleryItemProjectgThumb)
        val txtTitleProject: TextView = itemView.findViewById(R.id.txtTitleProject)
        val imgViewPlay: ImageView = itemView.findViewById(R.id.imgViewPlay)

        /**
         * Makes the view a square with side width by editing its existing layout params, so the
         * view must already have params from inflation.
         */
        private fun updateView(view: View, width: Int) {
            view.layoutParams.width = width
            view.layoutParams.height = width
        }

        fun container(item: HomeProject, position: Int) {
            // An item with neither key nor path is the "next" placeholder
            if (item.key.isEmpty() && item.path.isEmpty()){
                // The placeholder frame is narrower than a project tile. With width 900 it is
                // about 150 wide by 200 tall, with a 100 px square icon.
                viewThumb.layoutParams.width = (width * 0.16666667f).toInt()
                viewThumb.layoutParams.height = (width * 0.22222222f).toInt()
                updateView(galleryItemProjectgThumb,(width * 0.11111111f).toInt())

                Glide.with(itemView.context).load(
                    R.drawable.ic_next_item_project
                ).into(galleryItemProjectgThumb)

                // The else branch makes these visible again, which matters because holders are
                // recycled between both tile kinds.
                txtTitleProject.visibility = View.GONE
                imgViewPlay.visibility = View.GONE

            }else{
                // Project tiles are square, with both frame and image at 2/9 of width (about 200
                // px when width is 900).
                updateView(viewThumb,(width * 0.22222222f).toInt())
                updateView(galleryItemProjectgThumb,(width * 0.22222222f).toInt())

                Glide.with(itemView.context).load(item.path).into(galleryItemProjectgThumb)
                txtTitleProject.visibility = View.VISIBLE
                imgViewPlay.visibility = View.VISIBLE
                txtTitleProject.text = item.title
            }



            // The listener is set again on every bind, so it captures the current item and hands
            // back the whole HomeProject rather than a position.
            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                itemView,
                object : OnCustomClickListener{
                    override fun onCustomClick(v: View, event: MotionEvent) {
                        onItemClick(item)
                    }

                }
            )
        }
    }
}
