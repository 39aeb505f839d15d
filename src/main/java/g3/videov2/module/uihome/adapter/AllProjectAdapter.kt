/*
 * Binds a list of HomeProject entries into cells with a square Glide-loaded thumbnail, a title, a
 * last-update line and a duration. One adapter-wide selection flag decides, on each bind, whether
 * a cell shows its pick icon and which border colour it gets from the item's isSelect value.
 * Setting the flag only stores it, so callers must notify the adapter before visible cells change.
 * A tap plays a scale animation and hands the item and its bind-time position to onItemClick 100
 * ms later on the main looper. A long press hands only the position to onLongTouchVideo.
 */
package g3.videov2.module.uihome.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.HomeProject
import g3.videov2.module.uihome.utils.UiHomeAppUtils

class AllProjectAdapter(
    private var mListData: ArrayList<HomeProject>,
    private var width: Int,
    private var onItemClick: (HomeProject, Int) -> Unit,
    private val onLongTouchVideo: (pos: Int) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The JvmName annotations rename the generated accessors so they do not clash on the JVM with
     * the explicit setSelected(Boolean) and isSelected() functions below.
     */
    var isSelected = false
        @JvmName("isSelectedMode") get
        @JvmName("setSelectedMode") set

    /**
     * Java-style setter that the fragments call to enter or leave selection mode.
     */
    fun setSelected(selected: Boolean) {
        isSelected = selected
    }

    fun isSelected(): Boolean = isSelected

    override fun getItemCount(): Int {
        return mListData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = mListData[position]
        when (holder) {
            is VideoHolder -> {
                // onCreateViewHolder only ever returns VideoHolder, so this branch runs for every
                // position.
                holder.container(model, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        return VideoHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_all_project_home, parent, false
            )
        )
    }

    inner class VideoHolder(val containerView: View) :
        RecyclerView.ViewHolder(
            containerView
        ) {

        /**
         * Each view is looked up once per holder, and the holder is then reused across binds.
         */
        var galleryItemProjectgThumb: RoundedImageView? =
            containerView.findViewById(R.id.galleryItemProjectgThumb) as RoundedImageView?
        var txtTitleProject: TextView? =
            containerView.findViewById(R.id.txtTitleProject) as TextView?
        var txtTimeUpdateProject: TextView? =
            containerView.findViewById(R.id.txtTimeUpdateProject) as TextView?
        var txtTimeVideo: TextView? =
            containerView.findViewById(R.id.txtTimeVideo) as TextView?
        var galleryItemVideoImgPick: ImageView? =
            containerView.findViewById(R.id.galleryItemVideoImgPick) as ImageView?

        private fun updateView(view: View, width: Int) {
            // Writes into the existing layout params with the same value for both sides, so the
            // thumbnail is square.
            view.layoutParams.width = width
            view.layoutParams.height = width
        }

        @SuppressLint("CheckResult")
        fun container(
            item: HomeProject,
            position: Int
        ) {
            // Square thumbnail sized to 2/9 of the adapter width
            val w = (width * 0.22222222F).toInt()
            // The !! makes this throw if item_all_project_home has no galleryItemProjectgThumb
            // view.
            updateView(galleryItemProjectgThumb!!, w)

            Glide.with(containerView.context)
                .load(item.path)
                .into(galleryItemProjectgThumb!!)

            txtTitleProject?.text = item.title
            // Joins the localized prefix and timeUpdate with a single space.
            txtTimeUpdateProject?.text =
                containerView.context.getString(R.string.Update_last_time) + " " + item.timeUpdate
            txtTimeVideo?.text = item.timeVideo

            // Every branch sets the border colour, and both outer branches set the pick icon's
            // visibility, so a recycled holder keeps no look from an earlier item.
            if (isSelected) {
                galleryItemVideoImgPick?.visibility = View.VISIBLE
                if (item.isSelect) {
                    galleryItemVideoImgPick?.setImageResource(R.drawable.gallery_ic_pick)
                    galleryItemProjectgThumb?.setBorderColor(Color.parseColor("#F6B9F5"))
                } else {
                    galleryItemVideoImgPick?.setImageResource(R.drawable.gallery_ic_un_pick)
                    galleryItemProjectgThumb?.setBorderColor(Color.parseColor("#1AFFFFFF"))
                }
            } else {
                galleryItemVideoImgPick?.visibility = View.GONE
                galleryItemProjectgThumb?.setBorderColor(Color.parseColor("#1AFFFFFF"))

            }

            // The click and long-click listeners are replaced on each bind, and each one captures
            // this bind's item and position.
            containerView.setOnClickListener {

                val animScale = UiHomeAppUtils()
                animScale.scaleWhenClick(itemView)

                val handler = Handler(Looper.getMainLooper())
                // The callback is posted 100 ms after the scale animation is started and runs on
                // the main thread.
                handler.postDelayed(
                    {
                        onItemClick.invoke(
                            item,
                            position
                        )
                    }, 100L
                )
            }

            containerView.setOnLongClickListener {
                onLongTouchVideo.invoke(position)
                // Returning true consumes the long press, so no click is delivered after it.
                return@setOnLongClickListener true
            }

        }

    }
}
