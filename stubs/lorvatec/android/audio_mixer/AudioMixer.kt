/*
 * Stand-in for the AudioMixer library the app carries renamed as lorvatec.android.audio_mixer
 * (published on JitPack only; it decodes with MediaCodec, which doesn't run here). It mixes through
 * the FFmpeg stand-in (com.arthenica.mobileffmpeg, the machine's ffmpeg program): every source is cut
 * to its start/end time, brought to 44.1 kHz stereo, set to its volume and delayed by its start
 * offset; PARALLEL adds them up (amix, no scaling), SEQUENTIAL plays them one after another.
 * The output format follows the output file's extension.
 */
package lorvatec.android.audio_mixer

import android.util.Log
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import lorvatec.android.audio_mixer.input.AudioInput
import lorvatec.android.audio_mixer.input.BlankAudioInput
import java.io.File
import java.io.IOException
import java.util.Locale

class AudioMixer(private val outputPath: String) {

    enum class MixingType { PARALLEL, SEQUENTIAL }

    interface ProcessingListener {
        /** From 0 to 1. */
        fun onProgress(progress: Double)

        fun onEnd()
    }

    private val inputs = ArrayList<AudioInput>()
    private var mixingType = MixingType.PARALLEL
    private var processingListener: ProcessingListener? = null
    private var arguments: Array<String>? = null
    private var executionId = -1L

    fun addDataSource(input: AudioInput) {
        inputs.add(input)
    }

    fun setMixingType(mixingType: MixingType) {
        this.mixingType = mixingType
    }

    fun setProcessingListener(listener: ProcessingListener) {
        processingListener = listener
    }

    /** Builds the mix; throws when there is nothing to mix or the output folder can't be made. */
    @Throws(IOException::class)
    fun start() {
        if (inputs.isEmpty()) throw IOException("No audio input")
        val folder = File(outputPath).absoluteFile.parentFile
        if (folder != null && !folder.isDirectory && !folder.mkdirs()) throw IOException("Cannot create $folder")
        val args = ArrayList<String>()
        val filters = StringBuilder()
        inputs.forEachIndexed { i, input ->
            args.addAll(input.inputArguments())
            val chain = ArrayList<String>()
            if (input.startTimeUs > 0 || input.endTimeUs > 0) {
                chain.add(
                    "atrim=start=" + seconds(input.startTimeUs) +
                        (if (input.endTimeUs > 0) ":end=" + seconds(input.endTimeUs) else "")
                )
                chain.add("asetpts=PTS-STARTPTS")
            }
            chain.add("aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo")
            if (input.volume != 1f) chain.add("volume=" + String.format(Locale.US, "%.3f", input.volume))
            if (mixingType == MixingType.PARALLEL && input.startOffsetUs > 0) {
                chain.add("adelay=delays=" + input.startOffsetUs / 1000 + ":all=1")
            }
            filters.append("[").append(i).append(":a]").append(chain.joinToString(",")).append("[a").append(i).append("];")
        }
        for (i in inputs.indices) filters.append("[a").append(i).append("]")
        if (mixingType == MixingType.PARALLEL) {
            filters.append("amix=inputs=").append(inputs.size).append(":duration=longest:dropout_transition=0:normalize=0")
        } else {
            filters.append("concat=n=").append(inputs.size).append(":v=0:a=1")
        }
        filters.append("[out]")
        args.addAll(listOf("-filter_complex", filters.toString(), "-map", "[out]", "-ar", "44100", "-ac", "2", "-y", outputPath))
        arguments = args.toTypedArray()
    }

    /**
     * Runs the mix on a worker thread; the listener hears the progress and the end there. The end
     * comes whether the mix was written or failed (then there is no output file), not on release.
     */
    fun processAsync() {
        val args = arguments ?: throw IllegalStateException("start() first")
        val totalMs = totalDurationMs()
        executionId = FFmpeg.executeAsync(args, { _, returnCode ->
            if (returnCode == Config.RETURN_CODE_CANCEL) return@executeAsync
            if (returnCode == Config.RETURN_CODE_SUCCESS) {
                processingListener?.onProgress(1.0)
            } else {
                Log.e("AudioMixer", "mix failed, return code $returnCode: " + Config.getLastCommandOutput())
            }
            processingListener?.onEnd()
        }, { statistics ->
            if (totalMs > 0) processingListener?.onProgress((statistics.time.toDouble() / totalMs).coerceIn(0.0, 1.0))
        })
    }

    /** Stops a mix still running. */
    fun release() {
        if (executionId >= 0) FFmpeg.cancel(executionId)
        inputs.clear()
    }

    /** The length of the mix where every source has a known end, else 0 (no progress then). */
    private fun totalDurationMs(): Long {
        var total = 0L
        for (input in inputs) {
            val lengthUs = when {
                input is BlankAudioInput -> input.durationUs
                input.endTimeUs > 0 -> input.endTimeUs - input.startTimeUs
                else -> return 0
            }
            total = if (mixingType == MixingType.PARALLEL) maxOf(total, input.startOffsetUs + lengthUs) else total + lengthUs
        }
        return total / 1000
    }

    private fun seconds(us: Long): String = String.format(Locale.US, "%.6f", us / 1_000_000.0)
}
