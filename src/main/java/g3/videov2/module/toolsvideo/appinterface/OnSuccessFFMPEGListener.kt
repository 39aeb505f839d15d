package g3.videov2.module.toolsvideo.appinterface

fun interface OnSuccessFFMPEGListener {
    fun onChooseAudio() {

    }
    /**
     * Required; receives the output path when the command succeeds.
     */
    fun onSuccessFFMPEG(pathOut: String)
}
