/*
 * Builds an AudioMixer that writes to pathSave from a list of inputs, mixes them in parallel in
 * the background, and reports progress and completion through the constructor callbacks on the UI
 * thread. Setup failures release the mixer and reach the caller as IOException. Because the
 * callbacks cast context, it must be an Activity.
 */
package lorvatec.android.audio_mixer.manage

import android.app.Activity
import android.content.Context
import android.util.Log

import java.io.IOException
import java.util.ArrayList

import lorvatec.android.audio_mixer.AudioMixer
import lorvatec.android.audio_mixer.input.AudioInput
import lorvatec.android.audio_mixer.input.BlankAudioInput
import lorvatec.android.audio_mixer.input.GeneralAudioInput

class MixerAudioManage (private val context: Context,private val onRunning: (percent:Double) -> Unit ,private val onSuccess: (path:String) -> Unit) {
    fun runMixerAudio(list: ArrayList<Input>, pathSave: String ) {
        val mixer = AudioMixer(pathSave)
        Log.d("GIOIAAAA", " runMixerAudio aa")
        // One failing input stops the mix: the mixer is released and the error goes to the caller.
        try {
            for (input in list) {
                val dataSource: AudioInput
                // An input with a uri is read from that source, and its offset and trim window are
                // copied over. A null uri yields a blank input instead.
                if (input.uri != null) {
                    dataSource = GeneralAudioInput(context, input.uri, null)
                    dataSource.startOffsetUs = input.startOffsetUs
                    dataSource.startTimeUs = input.startTimeUs
                    dataSource.endTimeUs = input.endTimeUs
                    Log.d("GIOIAAAA", " endTimeUs input.uri = " + input.uri)
                } else {
                    // The blank length is 5 * 1000000 = 5,000,000, matching the microsecond scale
                    // of the Us fields.
                    dataSource = BlankAudioInput((5 * 1000000).toLong())
                }
                mixer.addDataSource(dataSource)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("runMixerAudio", " printStackTrace  = $e")
            mixer.release()
            // Any exception, not only an I/O one, is rethrown wrapped as IOException.
            throw IOException(e)
        }
        mixer.setMixingType(AudioMixer.MixingType.PARALLEL)
        mixer.setProcessingListener(object : AudioMixer.ProcessingListener {
            override fun onProgress(progress: Double) {
                (context as Activity).runOnUiThread {
                    onRunning(progress)
                }
            }
            override fun onEnd() {
                (context as Activity).runOnUiThread {
                    onSuccess(pathSave)
                }
            }
        })
        // On IOException the mixer is released and the error goes to the caller; onSuccess is
        // never called.
        try {
            mixer.start()
            mixer.processAsync()
        } catch (e: IOException) {
            Log.e("runMixerAudio", " printStackTrace 2  = $e")
            mixer.release()
            throw e
        }
    }
}
