/*
 * Shows a centred progress spinner in a dialog with no title and a transparent background, which
 * the user cannot dismiss.
 */
package lib.admob

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout
import android.widget.ProgressBar

/** A modal spinner kept up while a full-screen ad loads. */
class DialogLoadingForShowInterstitialAndVideo(activity: Activity) : Dialog(activity) {
    init {
        // Must come before setContentView, because the window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back and outside taps do nothing, so the caller must dismiss the dialog itself.
        setCancelable(false)
        val root = FrameLayout(activity)
        root.addView(
            ProgressBar(activity),
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
        )
        setContentView(root)
        // Only the spinner shows, not the default dialog panel behind it.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
