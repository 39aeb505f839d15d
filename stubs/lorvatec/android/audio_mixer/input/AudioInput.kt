/*
 * Stand-in for the AudioMixer library the app carries renamed as lorvatec.android.audio_mixer
 * (published on JitPack only, its MediaCodec decoders don't run here): one source of a mix.
 * The times are in microseconds; an end of 0 means the source's own end.
 */
package lorvatec.android.audio_mixer.input

abstract class AudioInput {
    /** Where the source starts in the mix. */
    var startOffsetUs: Long = 0

    /** The part of the source that is used. */
    var startTimeUs: Long = 0
    var endTimeUs: Long = 0

    var volume: Float = 1f

    /** The ffmpeg program's arguments that open this source as one input. */
    internal abstract fun inputArguments(): List<String>
}
