/*
 * Shows music effects as icons in a RecyclerView and keeps one row selected. Each bind attaches a
 * touch handler to the row. Touching a row that is not selected moves the selection through
 * setPositionClick, which redraws the old and new rows, and then reports the effect to the
 * callback. The selected row gets the selected drawable and the others get the normal one.
 */
package g3.version2.music.adapter

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import g3.module.voicechanger.manager.ItemMusicEffect
import g3.videoeditor.R
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class EffectMusicAdapter(private val listEffect: ArrayList<ItemMusicEffect>) :
    RecyclerView.Adapter<EffectMusicAdapter.ItemHolder>() {
    /**
     * Index of the selected row; -1 means no row shows the selected icon.
     */
    private var checkColorPosition = -1

    /**
     * Must be set, for example through setCallback, before any row is touched, because the touch
     * handler asserts it is non-null.
     */
    var mEffectCallback: OnClickCallback? = null

    var widthScreen = 0

    var withNew = 0f

    override fun getItemCount(): Int {
        return listEffect.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.container(listEffect[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {

        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.aa_item_effect,parent,false)

        // Read each time a holder is created; withNew is 0.1111 of the screen width, so 1080 px
        // gives about 119.99.
        val displayMetrics = DisplayMetrics()
        val wm = parent.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(displayMetrics)
        widthScreen = displayMetrics.widthPixels
        withNew = (widthScreen * 0.1111).toFloat()

                return ItemHolder(itemView).apply {
            itemView.findViewById<View>(R.id.llRootViewItemEffectVoice)
        }
    }

    interface OnClickCallback {
        fun onEffectClicked(effect: ItemMusicEffect, position: Int)
    }

    fun setCallback(effectItemCallback: EffectMusicAdapter.OnClickCallback) {
        mEffectCallback = effectItemCallback
    }

    /**
     * Redraws the old row first so it rebinds with its normal icon, then the new row so it shows
     * the selected icon.
     */
    fun setPositionClick(position: Int) {
        notifyItemChanged(checkColorPosition)
        checkColorPosition = position
        notifyItemChanged(position)
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val ivItemEffectIcon: ImageView = itemView.findViewById(R.id.ivItemEffectIcon)

        /**
         * Registered again on every bind, capturing the position at bind time, which the handler
         * then reports.
         */
        private fun  listener(item: ItemMusicEffect, position: Int)  {
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(itemView, object : OnCustomClickListener {
                    override fun OnCustomClick(v: View, event: MotionEvent) {
                        // Touching the row that is already selected is ignored, so the callback
                        // fires only when the selection changes.
                        if (checkColorPosition != position) {
                            setPositionClick(position)
                            mEffectCallback!!.onEffectClicked(item, position)
                        }
                    }
                })
        }

        fun container(item: ItemMusicEffect, position: Int) {
            listener(item, position)

            if (checkColorPosition == position) {
                Glide.with(itemView.context)
                    .load(item.drawableResourceSelected)
                    .into(ivItemEffectIcon)
            } else {
                Glide.with(itemView.context)
                    .load(item.drawableResource)
                    .into(ivItemEffectIcon)
            }
        }
    }

}
