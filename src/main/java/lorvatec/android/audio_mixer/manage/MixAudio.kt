/*
 * Mutable record of a link plus microsecond duration, offset, start and end times.
 */
package lorvatec.android.audio_mixer.manage

data class MixAudio(
    var link: String? = null,
    var durationUs: Long = 0,
    var startOffsetUs: Long = 0,
    var startTimeUs: Long = 0,
    var endTimeUs: Long = 0
)
