/*
 * Stand-in for the AudioMixer library the app carries renamed as lorvatec.android.audio_mixer
 * (published on JitPack only, its MediaCodec decoders don't run here): an audio file as a source
 * of a mix, read by the ffmpeg program.
 */
package lorvatec.android.audio_mixer.input

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.IOException

class GeneralAudioInput(context: Context?, val uri: Uri, headers: Map<String, String>?) : AudioInput() {
    private val path: String = uri.path ?: uri.toString()

    init {
        if (!File(path).isFile) throw IOException("Cannot read $uri")
    }

    override fun inputArguments(): List<String> = listOf("-i", path)
}
