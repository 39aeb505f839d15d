package lorvatec.android.audio_mixer.manage

import android.net.Uri
import java.io.File

/**
 * One track for a mix: the file, where it starts in the mix (startOffsetUs) and the part of it that
 * is used (startTimeUs..endTimeUs, an end of 0 meaning the file's end), all in microseconds.
 */
class Input(
    val uri: Uri?,
    var durationUs: Long,
    var startOffsetUs: Long,
    var startTimeUs: Long,
    var endTimeUs: Long
) {
    var volume: Float = 1f

    /** The whole file at path, starting at startOffset microseconds into the mix. */
    constructor(path: String, startOffset: Long) : this(Uri.fromFile(File(path)), 0, startOffset, 0, 0)

    val path: String
        get() = uri?.path ?: ""

    var startOffset: Long
        get() = startOffsetUs
        set(value) {
            startOffsetUs = value
        }
}
