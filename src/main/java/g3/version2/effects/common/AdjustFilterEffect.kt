/*
 * Ties a seek bar to a blue tint that is drawn over a canvas in OVERLAY mode. attachViewTo creates
 * a fresh model and wires the seek bar. User drags write a converted value into the model, and
 * releasing the bar replays the item's preview. drawFilterIntoCanvas reads the model on each call,
 * so drawing reflects the latest drag.
 */
package g3.version2.effects.common

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.videoeditor.R
import g3.videoeditor.util.AppUtil

class AdjustFilterEffect {
    var filterEffectModel: AdjustFilterEffectModel? = null
    private var seekBarFilter: SeekBar? = null
    private var txtPercentFilter: TextView? = null
    private val colorBlue = Color.parseColor("#5fa4e5")

    /**
     * The current value becomes the tint's alpha over the fixed blue RGB: 255 gives opaque blue
     * and 0 gives fully transparent. Before attachViewTo the colour is 0.
     */
    private fun getCurrentFilterColor(): Int{
        if (filterEffectModel != null){
            return Color.argb(filterEffectModel!!.filterCurrent.toInt(), Color.red(colorBlue),
                Color.green(colorBlue), Color.blue(colorBlue)
            )
        }else{
            return 0
        }
    }

    fun attachViewTo(viewAdjust: View?, effectItem: BaseBitmapTmpItemEffect){
        filterEffectModel = AdjustFilterEffectModel()
        seekBarFilter = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercentFilter = viewAdjust?.findViewById(R.id.txtPercentFilter)

        seekBarFilter?.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, isUser: Boolean) {
                // The isUser check keeps the progress set in code by attachViewTo and onReset from
                // writing back into the model.
                if (isUser && filterEffectModel != null)
                {
                    filterEffectModel!!.filterCurrent = AppUtil.percentageToValueInRange(progress, filterEffectModel!!.minFilter, filterEffectModel!!.maxFilter, true)

                    txtPercentFilter?.text = progress.toString()

                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The preview replays once on release instead of on every progress step.
                effectItem.playPreview(effectItem)
            }
        })
        // The model value is mapped back to a percentage so the bar and label start in sync with
        // it.
        val textFilterPer = AppUtil.valueToPercentageInRange(filterEffectModel!!.filterCurrent, filterEffectModel!!.minFilter, filterEffectModel!!.maxFilter)
        seekBarFilter?.progress = textFilterPer
        txtPercentFilter?.text = textFilterPer.toString()
    }

    fun drawFilterIntoCanvas(canvasInputTmp: Canvas?){
        canvasInputTmp?.drawColor(getCurrentFilterColor(), PorterDuff.Mode.OVERLAY)
    }

    /**
     * Reset restores the default value and pushes it to the bar and label; it does nothing before
     * attachViewTo.
     */
    fun onReset(){
        if (filterEffectModel != null)
        {
            filterEffectModel!!.filterCurrent = filterEffectModel!!.defaultFilter
            val textFilterPer = AppUtil.valueToPercentageInRange(filterEffectModel!!.filterCurrent, filterEffectModel!!.minFilter, filterEffectModel!!.maxFilter)
            seekBarFilter?.progress = textFilterPer
            txtPercentFilter?.text = textFilterPer.toString()
        }
    }
}
