/*
 * Stand-in for the AudioMixer library the app carries renamed as lorvatec.android.audio_mixer
 * (published on JitPack only, its MediaCodec decoders don't run here): silence of the given length
 * as a source of a mix.
 */
package lorvatec.android.audio_mixer.input

class BlankAudioInput(val durationUs: Long) : AudioInput() {
    override fun inputArguments(): List<String> =
        listOf("-f", "lavfi", "-t", "%.6f".format(java.util.Locale.US, durationUs / 1_000_000.0), "-i", "anullsrc=r=44100:cl=stereo")
}
