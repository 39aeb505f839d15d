package g3.videoeditor.myinterface

/**
 * Progress and outcome callbacks for a video save; the path passed to onDone may be null.
 */
interface SaveVideoListener {
    fun onCancel()
    fun onCropVideo()
    fun onDone(path: String?)
    fun onFail()
    fun onPercent(percent: Float)
    fun onSendMessage(message: String?)
    fun onStart()
}
