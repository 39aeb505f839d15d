package g3.videoeditor.activity

import android.os.CountDownTimer

import g3.moduleadsmanager.AdsManager

/**
 * Moves the archive popup's progress from 80% to 90% over 2 s, then
 * starts [ArchiveFinishTimer]. If the user is not premium, the first view
 * of `layoutAds` is moved into the popup and shown there.
 */
class SaveSuccessTimer(
    private val activity: MainEditorActivity
) : CountDownTimer(2000, 500) {

    override fun onTick(millisUntilFinished: Long) {
        // Maps elapsed time to 80–90%, for example 1000 ms left gives 80 + 5 = 85.
        activity.mPopupArchiveProject?.updateProgress(80 + ((2000f - millisUntilFinished) / 2000f * 10).toInt())
    }

    override fun onFinish() {
        activity.runOnUiThread {
            // Moves the ad only when the container exists, the user is not premium, and it holds a
            // view.
            if (activity.layoutAds != null && !AdsManager.getInstance1().isPremium() && activity.layoutAds!!.childCount > 0) {
                val view = activity.layoutAds!!.getChildAt(0)
                // The child must be detached from its old parent before the popup can add it.
                activity.layoutAds!!.removeAllViews()
                activity.mPopupArchiveProject?.setAds(view)
                activity.mPopupArchiveProject?.showAdsView()
            }
            // Cancels any earlier finish timer so that only one can call `finish`.
            activity.mTimerArchive?.cancel()
            activity.mTimerArchive = ArchiveFinishTimer(activity)
            activity.mTimerArchive?.start()
        }
    }
}
