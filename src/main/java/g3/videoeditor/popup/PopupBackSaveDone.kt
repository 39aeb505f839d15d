/*
 * Shows a full-screen, cancelable dialog on DirectSaveDoneActivity that offers Home, No and Yes.
 * onCreate inflates the layout, looks the views up as locals and hands them to setOnClickListener.
 * That method makes the backdrop dismiss the dialog and registers this dialog as the touch
 * listener for the three buttons. OnCustomClick then routes by view id: Home dismisses and
 * notifies the optional listener, No only dismisses, and Yes dismisses and finishes the activity.
 */
package g3.videoeditor.popup

import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import g3.videoeditor.R
import g3.videoeditor.activity.DirectSaveDoneActivity
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import zensaria.util.UtilDialog

class PopupBackSaveDone(private val activity: DirectSaveDoneActivity) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {

    /**
     * This stays null until setOnPopupBackSaveDoneListener is called, and it is read with ?. so
     * Home still works when no listener is set.
     */
    var mOnPopupBackSaveDoneListener: OnPopupBackSaveDoneListener?=null

    interface OnPopupBackSaveDoneListener{
        /**
         * The empty default body lets implementers skip overriding it, in which case Home only
         * closes the dialog.
         */
        fun onClickHome() {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_back_save_done)

        val root = findViewById<LinearLayout>(R.id.rootPopupBackSaveDone)
        val btnHome = findViewById<ImageView>(R.id.btnHomePopupBackSaveDone)
        val btnNo = findViewById<TextView>(R.id.btnNoPopupBackSaveDone)
        val btnYes = findViewById<TextView>(R.id.btnYesPopupBackSaveDone)

        setOnClickListener(root, btnHome, btnNo, btnYes)
    }

    private fun setOnClickListener(root: LinearLayout, btnHome: ImageView, btnNo: TextView, btnYes: TextView) {

        root.setOnClickListener { dismiss() }

        // Home uses the scale variant and No and Yes use the alpha variant, but all three report
        // to OnCustomClick in this class.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnHome, this)
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(btnNo, this)
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(btnYes, this)
    }

    override fun OnCustomClick(view: View?, event: MotionEvent?) {
        when (view!!.id) {
            R.id.btnHomePopupBackSaveDone -> {
                dismiss()
                // The listener runs after dismiss, so it acts with the dialog already closed.
                mOnPopupBackSaveDoneListener?.onClickHome()
            }
            R.id.btnNoPopupBackSaveDone->{
               dismiss()
            }
            R.id.btnYesPopupBackSaveDone -> {
                dismiss()
                activity.finish()

            }
        }
    }

    fun setOnPopupBackSaveDoneListener(callback:OnPopupBackSaveDoneListener){
        mOnPopupBackSaveDoneListener = callback
    }

}
