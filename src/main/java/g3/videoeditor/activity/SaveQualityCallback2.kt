package g3.videoeditor.activity

/**
 * Saves the current edit at the captured [resolution].
 * Created by the quality popup in [MainEditorActivity.btnSaveClick].
 */
internal class SaveQualityCallback2(
    private val activity: MainEditorActivity,
    private val resolution: Int
) : () -> Unit {
    override fun invoke() {
        // Uses the resolution captured when the popup option was built, not a value read later.
        activity.saveVideoWithResolution(resolution)
    }
}
