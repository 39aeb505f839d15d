/*
 * A full-screen dialog where the user types a whole number of seconds; a value from 1 to 99 goes
 * to onApplyText and closes the dialog. When show() opens the dialog, onCreate runs before
 * onStart. onCreate inflates the layout, builds the keyboard listener and wires the cancel and
 * apply buttons. onStart then attaches that listener and onStop detaches it. The listener resizes
 * a spacer to the keyboard height. show(str) pre-fills the field and asks for the keyboard once
 * the views exist.
 */
package g3.version2.popup

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout

import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import zensaria.util.T
import zensaria.util.UtilDialog

class PopupInputDuration(private val activity: MainEditorActivity, private val onApplyText: (chat:Int) -> Unit) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    /**
     * Sized to the full screen in onCreate, so its height is the baseline the listener measures
     * the keyboard against.
     */
    var rootPopupInputDuration : FrameLayout? = null
    var editText : EditText? = null
    /**
     * Set by the listener: true while it last measured a positive keyboard height, false
     * otherwise.
     */
    var isShowKeyboard = false
    /**
     * Spacer whose height the listener sets to the measured keyboard height, or 0 when none.
     */
    var layoutHeightKeyboard : LinearLayout? = null
    private var keyboardLayoutListener : ViewTreeObserver.OnGlobalLayoutListener? = null

    // Sizes the spacer layout to match the visible soft keyboard height.
    private fun getSizeKeyBroad() {
        // The listener is attached to the editor's parent view, not to this dialog, so it is
        // removed when the dialog stops and added again when it starts.
        keyboardLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            rootPopupInputDuration?.getWindowVisibleDisplayFrame(r)
            val screenHeight = r.bottom - r.top
            // The keyboard height is the root height minus the visible frame height; a 2400 px
            // root with a 1500 px visible frame gives 900 px.
            val keypadHeight = rootPopupInputDuration!!.height - screenHeight
            // Posted rather than applied inside the layout callback, so requestLayout runs outside
            // the pass that triggered it.
            layoutHeightKeyboard?.post {
                if (keypadHeight > 0) {
                    layoutHeightKeyboard!!.layoutParams.height = keypadHeight
                    layoutHeightKeyboard!!.invalidate()
                    layoutHeightKeyboard!!.requestLayout()
                    isShowKeyboard = true
                } else {
                    layoutHeightKeyboard!!.layoutParams.height = 0
                    layoutHeightKeyboard!!.invalidate()
                    layoutHeightKeyboard!!.requestLayout()
                    isShowKeyboard = false
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        keyboardLayoutListener?.let {
            activity.viewParentMainEditor.viewTreeObserver.addOnGlobalLayoutListener(it)
        }
    }

    override fun onStop() {
        keyboardLayoutListener?.let {
            activity.viewParentMainEditor.viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
        super.onStop()
    }

    private fun hideKeyboard(view: View) {
        val imm =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun showKeyboard(view: View) {
        val imm =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * The 100 ms delay lets the window settle before focus is taken. The request then goes through
     * the field, the focused view, the decor view and the content view.
     */
    private fun showSoftKeyboard(editText: EditText) {
        editText.postDelayed({
            editText.requestFocus()
            val v = this.currentFocus
            showKeyboard(editText)
            v?.let { showKeyboard(it) }
            val d = this.window!!.decorView
            showKeyboard(d)
            val id: View = findViewById(android.R.id.content)
            showKeyboard(id)

        }, 100)
    }

    /**
     * hideSoftInputFromWindow works by window token, so each of these views targets this dialog's
     * window.
     */
    fun hideSoftKeyboard(editText: EditText) {
        val v = this.currentFocus
        hideKeyboard(editText)
        v?.let {
            hideKeyboard(it)
        }
        val d = this.window!!.decorView
        hideKeyboard(d)
        val id: View = findViewById(android.R.id.content)
        hideKeyboard(id)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        this.setCancelable(true)
        setContentView(R.layout.popup_input_duration)
        rootPopupInputDuration = findViewById<FrameLayout>(R.id.rootPopupInputDuration)
        rootPopupInputDuration?.layoutParams?.width = AppUtil.getWidthScreen(activity as Activity)
        rootPopupInputDuration?.layoutParams?.height = AppUtil.getHeightScreen(activity as Activity)
        editText = findViewById<EditText>(R.id.editText)
        layoutHeightKeyboard = findViewById<LinearLayout>(R.id.layoutHeightKeyboard)
        getSizeKeyBroad()
        val btnCancelInput = findViewById<LinearLayout>(R.id.btnCancelInput)
        val btnApplyInput = findViewById<LinearLayout>(R.id.btnApplyInput)

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCancelInput, object : OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent?) {
                // Cancel clears the field and closes without calling onApplyText.
                editText?.setText("")
                hideSoftKeyboard(editText!!)
                dismiss()
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnApplyInput, object : OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent?) {
                val textValue = editText!!.text.toString()
                // Empty input only swaps in a guiding hint; the dialog stays open.
                if (textValue.isEmpty()) {
                    editText?.setHint(activity.resources.getString(R.string.input_number_from_1_to_99_second))
                } else {
                    try {
                        // Non-numeric or out-of-Int text such as "abc" or "99999999999" throws
                        // here; it is caught and printed, and the dialog stays open.
                        val value = textValue.toInt()
                        // Only 1 to 99 is accepted: "0", "-5" or "100" show a toast with 99 filled
                        // into the message. The return leaves OnCustomClick only.
                        if (value <= 0 || value >= 100){
                            T.show(java.lang.String.format(activity.resources.getString(R.string.message_duration_not_match),99))
                            return
                        }else{
                            // The keyboard is hidden before dismiss, while the window token is
                            // still attached.
                            hideSoftKeyboard(editText!!)
                            onApplyText(value)
                            dismiss()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Posted so the field exists after show(). setText runs before the delayed keyboard request,
     * and the cursor moves to the end, e.g. index 2 for "12".
     */
    fun show(str : String) {
        super.show()
        editText?.post{
            showSoftKeyboard(editText!!)
            editText?.setText(str)
            editText?.setSelection(editText?.text!!.length)
        }
    }
}
