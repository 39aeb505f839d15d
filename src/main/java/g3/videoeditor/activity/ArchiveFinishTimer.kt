package g3.videoeditor.activity

import android.os.CountDownTimer

/**
 * Finalizer timer started by [SaveSuccessTimer]. Over 5 s it moves the
 * archive popup's progress from 90% to 100%, then dismisses
 * `mPopupArchiveProject` and finishes the activity.
 */
class ArchiveFinishTimer(
    private val activity: MainEditorActivity
) : CountDownTimer(5000, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        // Maps elapsed time to 90–100%, for example 3000 ms left gives 90 + 4 = 94.
        activity.mPopupArchiveProject?.updateProgress(90 + ((5000f - millisUntilFinished) / 5000f * 10).toInt())
    }

    override fun onFinish() {
        // Dismiss before `finish` so that the popup does not outlive the activity window.
        activity.mPopupArchiveProject?.dismiss()
        activity.finish()
    }
}
