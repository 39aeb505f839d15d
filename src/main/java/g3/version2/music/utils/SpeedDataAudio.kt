/*
 * Supplies the fixed playback-speed choices for a speed ruler, along with a helper that handles an
 * existing output file.
 */
package g3.version2.music.utils

import android.util.Log

import java.io.File

object SpeedDataAudio {

    /**
     * deleteOnExit only schedules removal for when the JVM exits, so the file is still present
     * after this returns.
     */
    private fun checkExitsFileOutAndDelete(outputPath: String) {
        val file = File(outputPath)
        if (file.exists()) {
            try {
                file.deleteOnExit()
                Log.d("TTTT", "exits and deleted")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds a new list on each call with seven entries, indexed 0 to 6, from 0.5x to 2x in 0.25
     * steps. Normal speed, 1x, sits at index 2.
     */
    fun getListValue(): ArrayList<CustomDurationSpeed.DataRuler> {
        val list = ArrayList<CustomDurationSpeed.DataRuler>()
        list.add(CustomDurationSpeed.DataRuler(0, "0.5 x", 0.5f))
        list.add(CustomDurationSpeed.DataRuler(1, "0.75 x", 0.75f))
        list.add(CustomDurationSpeed.DataRuler(2, "1 x", 1f))
        list.add(CustomDurationSpeed.DataRuler(3, "1.25 x", 1.25f))
        list.add(CustomDurationSpeed.DataRuler(4, "1.5 x", 1.5f))
        list.add(CustomDurationSpeed.DataRuler(5, "1.75 x", 1.75f))
        list.add(CustomDurationSpeed.DataRuler(6, "2 x", 2f))
        return list
    }
}
