/*
 * Edits the selected music item in the timeline: fade-in, fade-out and volume sliders, plus a
 * horizontal list of voice effects. Each show rebinds the views, builds the effect list, attaches
 * the slider listeners and then loads the item's stored values into the controls. Slider moves
 * write straight into that item's itemViewData, so the selected music item in
 * managerCustomViewItemInTimeLine is the shared state. Picking an effect either restores the
 * item's default audio or renders a new mp3 in the background and swaps it into the timeline tab.
 */
package g3.version2.music.view

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import g3.module.cropmagic.utils.BaseRx
import g3.module.voicechanger.bridge.VoiceUtil
import g3.module.voicechanger.manager.ChangerManager
import g3.module.voicechanger.manager.ItemMusicEffect
import g3.version2.BaseUI
import g3.version2.music.adapter.EffectMusicAdapter
import g3.version2.music.data.MusicConfig
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil
import java.io.File
import kotlin.math.roundToInt

/**
 * The layout, txtTitle and btnApplyForAll used below come from BaseUI, which receives the
 * activity, parent layout and ids given here.
 */
class PopupAdjustmentMusic(
    private val mainEditorActivity: MainEditorActivity?,
    private val layoutParent: FrameLayout?, private val idTitle: Int, private val idLayout: Int
) :
    BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout) {
    override fun onCreate() {

    }

    val tag = "PopupStickerDelete"

    var seekBarFadeIn: SeekBar? = null
    var seekBarFadeOut: SeekBar? = null
    var txtVolume: TextView? = null
    var seekBarVolume: SeekBar? = null
    var txtProgressFadeIn: TextView? = null
    var txtProgressFadeOut: TextView? = null
    var rcViewEffectVoice: RecyclerView? = null
    private var mEffectAdapter: EffectMusicAdapter? = null
    private var managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine? = null
    /**
     * loadData must run before getData, because getData calls setPositionClick on mEffectAdapter,
     * which stays null until loadData creates it. Listeners are attached before getData, so the
     * progress values getData sets fire onProgressChanged and write the same values back.
     */
    override fun fillData() {
        managerCustomViewItemInTimeLine =
            mainEditorActivity?.managerMusic?.managerCustomViewItemInTimeLine
        rcViewEffectVoice = layout?.findViewById(R.id.rcViewEffectVoice)
        seekBarFadeIn = layout?.findViewById(R.id.seekBarFadeIn)
        seekBarFadeOut = layout?.findViewById(R.id.seekBarFadeOut)
        txtVolume = layout?.findViewById(R.id.txtVolume)
        seekBarVolume = layout?.findViewById(R.id.seekBarVolume)
        txtProgressFadeIn = layout?.findViewById(R.id.txtProgressFadeIn)
        txtProgressFadeOut = layout?.findViewById(R.id.txtProgressFadeOut)
        loadData()
        listener()
        getData()
    }

    private fun getData() {
        val customViewItemMusic =
            managerCustomViewItemInTimeLine?.getCustomViewItemMusic()
        // The !! throws if no music item is returned, so a music item must be available whenever
        // this popup is shown.
        val itemViewData = customViewItemMusic?.itemViewData!!
        seekBarFadeIn?.progress = itemViewData.durationFadeIn
        seekBarFadeOut?.progress = itemViewData.durationFadeOut
        // The volume is stored as a float factor and shown as a whole number, e.g. 0.75f gives 75;
        // the slider rounds while the text truncates.
        seekBarVolume?.progress = (itemViewData.volume * 100f).roundToInt()

        txtProgressFadeIn?.text = itemViewData.durationFadeIn.toString()
        txtProgressFadeOut?.text = itemViewData.durationFadeOut.toString()
        txtVolume?.text = (itemViewData.volume * 100f).toInt().toString()

        // Highlights the effect that was last applied to this item.
        mEffectAdapter?.setPositionClick(itemViewData.positionEffectVoice)

    }

    private fun listener() {
        seekBarFadeIn?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, progressChange: Int, p2: Boolean) {
                txtProgressFadeIn?.text = progressChange.toString()
                // Every change is written at once, with no separate apply step. The item is looked
                // up again on each call, so it goes to whichever music item is selected at that
                // moment.
                managerCustomViewItemInTimeLine?.getCustomViewItemMusic()?.itemViewData?.durationFadeIn =
                    progressChange
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {

            }

        })
        seekBarFadeOut?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, progressChange: Int, p2: Boolean) {
                txtProgressFadeOut?.text = progressChange.toString()
                managerCustomViewItemInTimeLine?.getCustomViewItemMusic()?.itemViewData?.durationFadeOut =
                    progressChange
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {

            }

        })
        seekBarVolume?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, progressChange: Int, p2: Boolean) {
                txtVolume?.text = progressChange.toString()
                // Converts the slider value back to a factor, e.g. 40 becomes 0.4f, so values are
                // kept in hundredths.
                managerCustomViewItemInTimeLine?.getCustomViewItemMusic()?.itemViewData?.volume =
                    progressChange.toFloat() / 100f
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {

            }

        })
    }

    /**
     * fillData runs after super.show on every show, so the views are rebound and the adapter is
     * rebuilt each time the popup opens.
     */
    override fun show() {
        super.show()
        fillData()
        txtTitle?.setText(R.string.adjust)
        btnApplyForAll?.visibility = View.GONE
    }


    /**
     * Needs a non-null mainEditorActivity because of the !! cast. The click callback is routed
     * through onItemEffectClick.
     */
    fun loadData() {
        val listVoiceChange =
            MusicConfig(mainEditorActivity!! as Activity).getListVoiceChange()
        mEffectAdapter = EffectMusicAdapter(listVoiceChange)
        val lm = LinearLayoutManager(mainEditorActivity, LinearLayoutManager.HORIZONTAL, false)
        rcViewEffectVoice?.layoutManager = lm
        rcViewEffectVoice?.adapter = mEffectAdapter
        mEffectAdapter!!.setCallback(object : EffectMusicAdapter.OnClickCallback {
            override fun onEffectClicked(effect: ItemMusicEffect, position: Int) {
                onItemEffectClick(effect, position)
            }

        })

    }

    /**
     * Pauses the preview first so playback does not run while the audio source changes.
     */
    private fun onItemEffectClick(effect: ItemMusicEffect, position: Int) {
        mainEditorActivity?.pausePreview(null, javaClass.simpleName)
        val itemAudio = managerCustomViewItemInTimeLine?.getCustomViewItemMusic()
        val isSelected = managerCustomViewItemInTimeLine?.idHashMapSelected!! >= 0
        // With no selected item, the method only shows a toast and changes nothing.
        if (!isSelected) {
            AppUtil.toast(R.string.toast_is_select_audio, mainEditorActivity!!)
            return
        }
        itemAudio?.itemViewData!!.positionEffectVoice = position
        // effectID 0 restores the item by passing pathDefault back as its audio, with no
        // conversion.
        if (effect.effectID == 0) {
            managerCustomViewItemInTimeLine?.replaceItemTab(
                itemAudio.itemViewData.pathDefault,
                itemAudio.itemViewData.pathDefault,
                itemAudio.itemViewData.nameMp3
            )
            return
        }
        mainEditorActivity?.showLoading()
        // The conversion is started inside the block given to ChangerManager and always reads
        // pathDefault, so effects are never applied on top of each other.
        ChangerManager(itemAudio.itemViewData.pathDefault) {
            // Convert the original audio with the chosen effect off the main thread
            BaseRx().observableCreate<String>(
                { emitter ->
                    val name =
                        System.currentTimeMillis().toString() + ".mp3"
                    val pathFolderHide = File(AppConfig.pathFolderHide)
                    // The hidden folder is created if it is missing, before record writes into it.
                    if (!pathFolderHide.exists()) {
                        pathFolderHide.mkdirs()
                    }
                    val pathOutVoice = AppConfig.pathFolderHide + "/voice_" + name
                    VoiceUtil.record(
                        itemAudio.itemViewData.pathDefault,
                        pathOutVoice,
                        effect.effectID
                    )
                    // The path is emitted only after VoiceUtil.record has returned.
                    emitter.onNext(pathOutVoice)
                },
                { pathOutVoice ->
                    AppUtil.delay(200) {
                        mainEditorActivity?.hideLoading()
                        managerCustomViewItemInTimeLine?.replaceItemTab(
                            pathOutVoice,
                            pathOutVoice,
                            itemAudio.itemViewData.nameMp3
                        )
                        mainEditorActivity?.rePlayPreview()
                    }
                },
                {
                    // On failure, the item keeps its previous audio; the user gets a toast and the
                    // preview resumes.
                    AppUtil.delay(200) {
                        mainEditorActivity?.hideLoading()
                        mainEditorActivity?.let { AppUtil.toast(R.string.something_went_wrong, it) }
                        mainEditorActivity?.rePlayPreview()
                    }
                })
        }
    }

    override fun onApplyForAll() {
        super.onApplyForAll()
    }

}
