package lorvatec.android.audio_mixer.manage

import lorvatec.android.audio_mixer.AudioMixer
import lorvatec.android.audio_mixer.input.GeneralAudioInput
import java.io.File
import java.io.IOException

/**
 * Mixes the inputs in parallel into outputPath with AudioMixer; every input keeps its offset, cut
 * and volume. The mixer always brings the tracks to one sample rate, so resampling is done whether
 * asked or not.
 */
class Mixer(
    private val inputs: List<Input>,
    private val outputPath: String,
    private val shouldResampleIfRequired: Boolean,
    private val listener: IMixer.OnEventListener
) : IMixer {

    override fun start() {
        val audioMixer = AudioMixer(outputPath)
        try {
            for (input in inputs) {
                val uri = input.uri ?: throw IOException("Input without a file")
                audioMixer.addDataSource(GeneralAudioInput(null, uri, null).apply {
                    startOffsetUs = input.startOffsetUs
                    startTimeUs = input.startTimeUs
                    endTimeUs = input.endTimeUs
                    volume = input.volume
                })
            }
            audioMixer.setMixingType(AudioMixer.MixingType.PARALLEL)
            audioMixer.setProcessingListener(object : AudioMixer.ProcessingListener {
                override fun onProgress(progress: Double) {
                    listener.onUpdate(progress * 100)
                }

                override fun onEnd() {
                    if (File(outputPath).isFile) listener.onFinish() else listener.onError("Mixing failed: $outputPath")
                }
            })
            audioMixer.start()
            audioMixer.processAsync()
        } catch (e: IOException) {
            audioMixer.release()
            listener.onError(e.message)
        }
    }
}
