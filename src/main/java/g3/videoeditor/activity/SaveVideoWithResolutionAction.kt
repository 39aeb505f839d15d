package g3.videoeditor.activity

class SaveVideoWithResolutionAction(private val activity: MainEditorActivity): () -> Unit {
    override fun invoke() {
        activity.runOnUiThread {
            activity.saveVideo()
        }
    }
}
