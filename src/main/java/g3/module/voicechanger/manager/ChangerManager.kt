/*
 * Starts VoiceUtil.init on the given path in a background task at construction and calls the
 * callback once that task finishes.
 */
package g3.module.voicechanger.manager

import android.os.AsyncTask
import g3.module.voicechanger.bridge.VoiceUtil

class ChangerManager(mPath: String, private val callback: () -> Unit) {

    init {
        InitSoundProgress().execute(mPath)
    }

    inner class InitSoundProgress : AsyncTask<String, Void, Int>() {

        override fun doInBackground(vararg params: String): Int? {
            return VoiceUtil.init(params[0])
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Runs on the main thread, and the init result is ignored, so the callback fires whatever
         * init returned.
         */
        override fun onPostExecute(result: Int) {
            callback()
        }
    }
}
