package g3.videoeditor.myinterface

/**
 * Progress and outcome callbacks for a video save; onDone gets the path of the saved video.
 */
interface SaveVideoListener {
    fun onCancel()
    fun onCropVideo()
    fun onDone(path: String)
    fun onFail()
    fun onPercent(percent: Float)
    fun onSendMessage(message: String)
    fun onStart()
}
