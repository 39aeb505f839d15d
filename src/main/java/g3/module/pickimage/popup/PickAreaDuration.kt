/*
 * Builds and shows a dialog for choosing the start of a fixed-length range within a video. show
 * reads the video's length through a MediaMetadataRetriever that stays open while the dialog is
 * up. It sizes the seek bar so that progress equals the start in milliseconds. On every change it
 * writes the range into the item, updates the label and shows the nearest sync frame. The
 * retriever is released when the dialog is dismissed.
 */
package g3.module.pickimage.popup

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaMetadataRetriever
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import g3.module.pickimage.R
import g3.module.pickimage.adapter.DetailMediaAdapter
import g3.module.pickimage.entities.ItemTemplateModel

/**
 * Picks which part of a video fills a template slot: a window as long as the slot (duration, in
 * ms) slides over the video. durationStart and durationEnd are in microseconds, as the callers
 * set them. Done hands the item with the chosen range to onDone; cancel, back or a tap outside
 * calls onCancel.
 */
class PickAreaDuration(
    private val context: Context,
    private val activity: Activity,
    private val onDone: (ItemTemplateModel) -> Unit,
    private val onCancel: () -> Unit
) {
    /**
     * The most recently shown dialog; each call to show replaces it.
     */
    private var dialog: Dialog? = null

    fun show(itemTemplateModel: ItemTemplateModel) {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_pick_area_duration, null)
        val imgFrame = view.findViewById<ImageView>(R.id.imgPickAreaFrame)
        val tvRange = view.findViewById<TextView>(R.id.tvPickAreaRange)
        val seekBar = view.findViewById<SeekBar>(R.id.seekBarPickArea)
        val btnCancel = view.findViewById<TextView>(R.id.btnPickAreaCancel)
        val btnDone = view.findViewById<TextView>(R.id.btnPickAreaDone)

        val retriever = MediaMetadataRetriever()
        // An unreadable file or a missing duration gives 0, which makes the seek bar max 0 and
        // pins the start at 0.
        val durationVideoMs = try {
            retriever.setDataSource(itemTemplateModel.pathFile)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            0L
        }
        val durationAreaMs = itemTemplateModel.duration.toLong()
        // Max is the latest start that still fits the slot. A 10 000 ms video with a 3 000 ms slot
        // gives max 7 000; a slot longer than the video gives 0.
        seekBar.max = (durationVideoMs - durationAreaMs).coerceAtLeast(0L).toInt()
        // durationStart is in microseconds, so dividing by 1000 gives the progress in ms. SeekBar
        // clamps any value above max.
        seekBar.progress = (itemTemplateModel.durationStart / 1000).toInt()

        fun showRange(startMs: Long) {
            // This writes into the passed item itself, so moving the bar changes the item even if
            // the dialog is later cancelled.
            itemTemplateModel.durationStart = startMs * 1000
            itemTemplateModel.durationEnd = (startMs + durationAreaMs) * 1000
            // The label uses whole seconds. A start of 7 500 ms with a 3 000 ms slot passes 7 and
            // 10 to convertLongDurationToText.
            tvRange.text = String.format(
                "%s - %s",
                DetailMediaAdapter.convertLongDurationToText((startMs / 1000).toInt()),
                DetailMediaAdapter.convertLongDurationToText(((startMs + durationAreaMs) / 1000).toInt())
            )
            val frame = try {
                // The time is in microseconds. CLOSEST_SYNC returns the nearest key frame, which
                // can sit a little away from the chosen start.
                retriever.getFrameAtTime(startMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            } catch (e: Exception) {
                null
            }
            // If no frame is returned, the previous image stays in place.
            if (frame != null) imgFrame.setImageBitmap(frame)
        }
        // Runs once before the listener is attached, so the label, the frame and the item's range
        // (clamped start included) match the starting position.
        showRange(seekBar.progress.toLong())

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // This fires for changes made in code as well as by the user, and each change
                // decodes a frame on this thread.
                showRange(progress.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        val dialog = Dialog(activity)
        this.dialog = dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Cancel fires only for back and for taps outside the dialog. The cancel button calls
        // dismiss instead, so it calls onCancel itself.
        dialog.setOnCancelListener { onCancel() }
        // Every way of closing goes through dismiss, so the retriever is released here whichever
        // way the dialog closes.
        dialog.setOnDismissListener { retriever.release() }
        btnCancel.setOnClickListener {
            dialog.dismiss()
            onCancel()
        }
        btnDone.setOnClickListener {
            dialog.dismiss()
            // The item already holds the range written by the last showRange call.
            onDone(itemTemplateModel)
        }
        dialog.show()
    }
}
