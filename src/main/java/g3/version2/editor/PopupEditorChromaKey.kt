/*
 * Runs the chroma-key panel of the editor: a choose-color tab, an intensity tab, a shadow tab, a
 * back button and a reset button. Picking intensity or shadow highlights that tab and shows its
 * seek bar. Letting go of a seek bar turns its 0..100 progress into a float and passes it to the
 * OnIntensityAndShadow listener, and setData converts stored floats back into progress. onCreate
 * must run first, because it binds the view fields that later methods force-unwrap or cast. Back,
 * from the button or from the system via isBackContinue, resets the views, hides the panel and
 * calls the activity's hideViewChromaKey.
 */
package g3.version2.editor

import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import g3.version2.BaseUI
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import lib.myfirebase.MyFirebase
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PopupEditorChromaKey(
    private val mainEditorActivity: MainEditorActivity,
    private val layoutParent: FrameLayout,
    idTitle: Int,
    idLayout: Int
) : BaseUI(
    mainEditorActivity,
    layoutParent,
    idTitle,
    idLayout
), OnCustomClickListener, SeekBar.OnSeekBarChangeListener {
    val tag: String = "PopupEditorChromaKey"

    var editorChromaKeyBtnBack: ImageView? = null
    var editorChromaKeyBtnReset: LinearLayout? = null
    var editorChromaKeyLayoutChooseColor: LinearLayout? = null
    var editorChromaKeyLayoutIntensity: LinearLayout? = null
    var editorChromaKeyLayoutShadow: LinearLayout? = null
    var editorChromaKeyLayoutSeek: LinearLayout? = null
    var editorChromaKeySeekIntensity: SeekBar? = null
    var editorChromaKeySeekShadow: SeekBar? = null
    var editorChromaKeyTvSeek: TextView? = null

    /**
     * Receives the intensity, shadow and reset callbacks; while it is null, seek releases and
     * reset only change this panel's own views.
     */
    var mOnIntensityAndShadow: OnIntensityAndShadow? = null

    /**
     * Tint for the icon and label of each tab that is not selected; colorSelected marks the active
     * tab.
     */
    val colorUnselected = Color.parseColor("#FFFFFF")
    val colorSelected = Color.parseColor("#F6B9F5")
    interface OnIntensityAndShadow {
        fun onIntensity(intensity: Float)
        fun onShadow(shadow: Float)
        fun onReset()
    }


    override fun fillData() {
    }

    override fun onCreate() {
        editorChromaKeyBtnBack = layout?.findViewById(R.id.editorChromaKeyBtnBack)
        editorChromaKeyBtnReset = layout?.findViewById(R.id.editorChromaKeyBtnReset)
        editorChromaKeyLayoutChooseColor = layout?.findViewById(R.id.editorChromaKeyLayoutChooseColor)
        editorChromaKeyLayoutIntensity = layout?.findViewById(R.id.editorChromaKeyLayoutIntensity)
        editorChromaKeyLayoutShadow = layout?.findViewById(R.id.editorChromaKeyLayoutShadow)
        editorChromaKeyLayoutSeek = layout?.findViewById(R.id.editorChromaKeyLayoutSeek)
        editorChromaKeySeekIntensity = layout?.findViewById(R.id.editorChromaKeySeekIntensity)
        // Both seek bars share this class as listener, so onStopTrackingTouch tells them apart by
        // identity.
        editorChromaKeySeekIntensity?.setOnSeekBarChangeListener(this)
        editorChromaKeySeekShadow = layout?.findViewById(R.id.editorChromaKeySeekShadow)
        editorChromaKeySeekShadow?.setOnSeekBarChangeListener(this)
        editorChromaKeyTvSeek = layout?.findViewById(R.id.editorChromaKeyTvSeek)

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(editorChromaKeyLayoutChooseColor!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(editorChromaKeyLayoutIntensity!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(editorChromaKeyLayoutShadow!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(editorChromaKeyBtnBack!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(editorChromaKeyBtnReset!!, this)

        // Puts the panel in its default state: the choose-color tab is highlighted and both seek
        // bars are at 0.
        resetView()

    }

    private fun resetSelect() {
        // Each tab layout holds the icon in child 0 and the label in child 1; a missing child or
        // id makes the non-null cast throw.
        val selectChooseColor = (editorChromaKeyLayoutChooseColor?.getChildAt(0)?.findViewById<View>(R.id.editorChromaKeyImg) as ImageView)
        selectChooseColor.setColorFilter(colorUnselected)
        val selectChooseColorText = (editorChromaKeyLayoutChooseColor?.getChildAt(1)?.findViewById<View>(R.id.editorChromaKeyTv) as TextView)
        selectChooseColorText.setTextColor(colorUnselected)
        val selectIntensity = (editorChromaKeyLayoutIntensity?.getChildAt(0)?.findViewById<View>(R.id.editorChromaKeyImg) as ImageView)
        selectIntensity.setColorFilter(colorUnselected)
        val selectIntensityText = (editorChromaKeyLayoutIntensity?.getChildAt(1)?.findViewById<View>(R.id.editorChromaKeyTv) as TextView)
        selectIntensityText.setTextColor(colorUnselected)
        val selectShadow = (editorChromaKeyLayoutShadow?.getChildAt(0)?.findViewById<View>(R.id.editorChromaKeyImg) as ImageView)
        selectShadow.setColorFilter(colorUnselected)
        val selectShadowText = (editorChromaKeyLayoutShadow?.getChildAt(1)?.findViewById<View>(R.id.editorChromaKeyTv) as TextView)
        selectShadowText.setTextColor(colorUnselected)
        // INVISIBLE keeps the seek area's space in the layout, while GONE on each bar lets only
        // the active one show later.
        editorChromaKeyLayoutSeek?.visibility = View.INVISIBLE
        editorChromaKeySeekIntensity?.visibility = View.GONE
        editorChromaKeySeekShadow?.visibility = View.GONE
    }
    private fun resetView(){
        resetSelect()
        selectChooseColor()
        // Progress set from code reaches onProgressChanged with fromUser false, so the label is
        // written on the next line instead, and the listener is not notified.
        editorChromaKeySeekIntensity?.setProgress(0)
        editorChromaKeySeekShadow?.setProgress(0)
        editorChromaKeyTvSeek?.text = editorChromaKeySeekIntensity?.progress.toString()
    }

    private fun selectChooseColor() {
        val selectChooseColor =
            (editorChromaKeyLayoutChooseColor?.getChildAt(0)?.findViewById<View>(R.id.editorChromaKeyImg) as ImageView)
        selectChooseColor.setColorFilter(colorSelected)
        val selectChooseColorText =
            (editorChromaKeyLayoutChooseColor?.getChildAt(1)?.findViewById<View>(R.id.editorChromaKeyTv) as TextView)
        selectChooseColorText.setTextColor(colorSelected)
    }

    private fun selectIntensity() {
        val selectIntensity =
            (editorChromaKeyLayoutIntensity?.getChildAt(0)?.findViewById<View>(R.id.editorChromaKeyImg) as ImageView)
        selectIntensity.setColorFilter(colorSelected)
        val selectIntensityText =
            (editorChromaKeyLayoutIntensity?.getChildAt(1)?.findViewById<View>(R.id.editorChromaKeyTv) as TextView)
        selectIntensityText.setTextColor(colorSelected)
    }

    private fun selectShadow() {
        val selectShadow =
            (editorChromaKeyLayoutShadow?.getChildAt(0)?.findViewById<View>(R.id.editorChromaKeyImg) as ImageView)
        selectShadow.setColorFilter(colorSelected)
        val selectShadowText =
            (editorChromaKeyLayoutShadow?.getChildAt(1)?.findViewById<View>(R.id.editorChromaKeyTv) as TextView)
        selectShadowText.setTextColor(colorSelected)
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        // Clicks do nothing until the timeline has a photo controller.
        if (mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos != null) {
            // A null view throws here.
            if(v!! == editorChromaKeyLayoutChooseColor){
                MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_CHROMA_KEY_CHOOSE_COLOR")
                resetSelect()
                // The choose-color tab only changes highlighting; the seek area stays hidden
                // because resetSelect just hid it.
                selectChooseColor()
            }else if(v==editorChromaKeyLayoutIntensity){
                MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_CHROMA_KEY_INTENSITY")
                resetSelect()
                selectIntensity()
                editorChromaKeyLayoutSeek?.visibility = View.VISIBLE
                editorChromaKeySeekIntensity?.visibility = View.VISIBLE
                // The label shows the value this bar kept from earlier use, not a fresh 0.
                editorChromaKeyTvSeek?.text = editorChromaKeySeekIntensity?.progress.toString()
            }else if(v==editorChromaKeyLayoutShadow){
                MyFirebase.sendEvent(mainEditorActivity, true, "CLICK_BUTTON_CHROMA_KEY_SHADOW")
                resetSelect()
                selectShadow()
                editorChromaKeyLayoutSeek?.visibility = View.VISIBLE
                editorChromaKeySeekShadow?.visibility = View.VISIBLE
                editorChromaKeyTvSeek?.text = editorChromaKeySeekShadow?.progress.toString()
            }else if(v==editorChromaKeyBtnBack){
                // Back resets the sliders without calling onReset, so the listener keeps its last
                // values.
                resetView()
                hide()
                mainEditorActivity.hideViewChromaKey()
            }else if(v==editorChromaKeyBtnReset){
                // Reset keeps the panel open and then tells the listener to undo its chroma-key
                // values.
                resetView()
                mOnIntensityAndShadow?.onReset()

            }
        }
    }
    /**
     * Returns false when this panel handled the back press by closing itself, and true when it was
     * not showing so the caller goes on with its own back handling.
     */
    override fun isBackContinue(): Boolean {
        if (isShow()){
            resetView()
            hide()
            mainEditorActivity.hideViewChromaKey()
            return false
        }
        return true
    }

    override fun onProgressChanged(seek: SeekBar?, progress: Int, s: Boolean) {
        // Only drags by the user update the label live; values set from code are labelled by their
        // callers.
        if (s){
            editorChromaKeyTvSeek?.text = progress.toString()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    // Progress 0..100 maps to intensity 0..0.5 and shadow 0..0.25
    override fun onStopTrackingTouch(seek: SeekBar?) {
        if (seek == editorChromaKeySeekIntensity){
            // Progress 50 gives 50/100*0.5 = 0.25; a null bar sends 0.
            mOnIntensityAndShadow?.onIntensity(if (seek != null) seek.progress/100f*0.5f else 0f)
            editorChromaKeyTvSeek?.text = editorChromaKeySeekIntensity?.progress.toString()
        }else{
            mOnIntensityAndShadow?.onShadow(if (seek != null) seek.progress/100f*0.25f else 0f)
            editorChromaKeyTvSeek?.text = editorChromaKeySeekShadow?.progress.toString()

        }
    }
    /**
     * Inverse of the release mapping: intensity 0.25 becomes 0.25/0.5*100 = 50. toInt truncates,
     * so shadow 0.124 gives 49.6 and becomes 49. The label always shows the intensity value,
     * whichever tab is active.
     */
    fun setData(intensity: Float, shadow: Float){
        editorChromaKeySeekIntensity?.setProgress((intensity/0.5f*100).toInt())
        editorChromaKeySeekShadow?.setProgress((shadow/0.25f*100).toInt())
        editorChromaKeyTvSeek?.text = editorChromaKeySeekIntensity?.progress.toString()


    }
    override fun show() {
        // fillData is empty here, so showing adds nothing beyond BaseUI's own show.
        fillData()
        super.show()
    }

}
