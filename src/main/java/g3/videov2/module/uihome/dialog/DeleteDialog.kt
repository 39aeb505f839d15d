/*
 * Shows a title-less confirmation dialog with two text buttons. Confirming calls the constructor's
 * onItemClick with true and then closes the dialog, while cancelling only closes it, so the
 * callback never receives false.
 */
package g3.videov2.module.uihome.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.TextView

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R

class DeleteDialog(
        context: Context,
        private var onItemClick: (isClick: Boolean) -> Unit): Dialog(context) {
    init {
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows around
        // the content.
        window?.setBackgroundDrawable(ColorDrawable(0))
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        context.setTheme(R.style.ThemeDialog)
        setContentView(R.layout.layout_delete_dialog)
        listener()
    }

    private fun listener() {
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(findViewById<TextView>(R.id.txtApplyProject), object : OnCustomClickListener {
            override fun onCustomClick(v: View, event: MotionEvent) {
                onItemClick(true)
                dismiss()
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(findViewById<TextView>(R.id.txtCancelProject), object : OnCustomClickListener {
            override fun onCustomClick(v: View, event: MotionEvent) {
                dismiss()
            }
        })
    }
}
