package lorvatec.android.audio_mixer.manage

/**
 * A mix of several tracks into one file, run in the background.
 */
interface IMixer {
    fun start()

    interface OnEventListener {
        fun onError(message: String?)

        /** Percent done, 0 to 100. */
        fun onUpdate(percentage: Double)

        fun onFinish()
    }
}
