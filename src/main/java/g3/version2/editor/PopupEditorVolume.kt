package g3.version2.editor

import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.BaseUI
import g3.version2.music.CustomViewItemMusic
import g3.version2.photos.ItemPhoto
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

class PopupEditorVolume(private val mainEditorActivity: MainEditorActivity, private val layoutParent: FrameLayout, private val idTitle: Int, private val idLayout: Int) :
    BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout) {
    val tag = "PopupEditorVolume"
    var txtVolume: TextView? = null
    var seekBarVolume: SeekBar? = null
    var itemPhoto: ItemPhoto? = null
    private fun listener() {
        // Lắng nghe - Listen
        seekBarVolume?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Runs for programmatic changes too, so setting progress in fillData also pushes the
            // stored volume back to the player.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                txtVolume?.text = "$progress"
                // Seekbar progress is a percentage, so 50 becomes a volume of 0.5 and 100 becomes
                // 1.0.
                val volume = progress.toFloat()/100.0f

                // Lấy idItemMusic gán cho itemPhoto này - Get idItemMusic assigned to this itemPhoto
                itemPhoto?.let {
                    val idItemMusic = mainEditorActivity.managerMusic?.managerCustomViewItemInTimeLine?.getIdHashMapItemMusicFollowItemClip(it)
                    // Nothing is written when no music item is linked to this clip, though the
                    // label still updates.
                    idItemMusic?.let { id ->
                        val itemMusic = mainEditorActivity.managerMusic?.managerCustomViewItemInTimeLine?.getItem(id) as CustomViewItemMusic
                        // The same value goes to the clip data, the linked music item and its live
                        // player, so they stay in step while dragging.
                        itemPhoto?.itemPhotoData?.itemVideoData?.volume = volume
                        itemMusic.itemViewData.volume = volume
                        itemMusic.mediaPlayer?.setVolume(volume, volume)
                    }

                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }


    override fun onCreate() {

    }

    override fun onApplyForAll() {
        super.onApplyForAll()
    }

    override fun fillData() {
        txtVolume = layout?.findViewById(R.id.txtVolume)
        seekBarVolume = layout?.findViewById(R.id.seekBarVolume)
        // The listener is attached again on every show, replacing the previous one.
        listener()

        // Lấy thông tin cua item photo dang click - Get information of the item photo that is clicked
        itemPhoto = mainEditorActivity.customViewMain?.managerPhotos?.controllerPhotos?.itemClipCurrent

        itemPhoto?.let {
            // Lấy idItemMusic gán cho itemPhoto này - Get idItemMusic assigned to this itemPhoto
            val idItemMusic = mainEditorActivity.managerMusic?.managerCustomViewItemInTimeLine?.getIdHashMapItemMusicFollowItemClip(it)
            // Without a linked music item the slider shows the clip's own volume; with one it
            // shows the music's below (setting the clip's here would write it onto the music).
            if (idItemMusic == null) {
                seekBarVolume?.progress = (it.itemPhotoData.itemVideoData.volume*100).toInt()
            }
            idItemMusic?.let { id ->
                val itemMusic = mainEditorActivity.managerMusic?.managerCustomViewItemInTimeLine?.getItem(id) as CustomViewItemMusic
                // Converts the stored 0..1 volume back to seekbar units, for example 0.35 gives
                // 35.
                val volume = (itemMusic.itemViewData.volume*100).toInt()
                seekBarVolume?.progress = volume
            }

        }

    }

    override fun show() {
        super.show()
        fillData()
        txtTitle?.setText(R.string.volume)
        // Volume is set per clip only, so the apply-for-all button is hidden.
        btnApplyForAll?.visibility = View.GONE
    }

}
