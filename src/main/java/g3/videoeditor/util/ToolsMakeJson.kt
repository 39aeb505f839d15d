/*
 * Builds JSON fragments and only logs them. makeJsonMusic turns the file names in pathFolderMusic
 * into name objects, and makeJsonSky repeats one fixed category object.
 */
package g3.videoeditor.util

import android.util.Log

import java.io.File

object ToolsMakeJson{

    val tag: String = "ToolsMakeJson"

    var pathFolderMusic : String = "/storage/emulated/0/Download/Music"

    fun makeJsonMusic(){

        val uDir = File(pathFolderMusic)
        // listFiles returns null when the path is not a readable directory, so there is nothing to list.
        val uFiles = uDir.listFiles() ?: return
        val totalFile = uFiles.size

        Log.d(tag, "totalFile = $totalFile")

        var json = ""

        for (i in 0 until totalFile){

            val name: String = uFiles[i].name
            val jsonPart = """{"name":"$name"}"""

            if (json.isEmpty()){
                json += jsonPart
            }else{
                json += ",$jsonPart"
            }

            // Flushes at i = 0, 100, 200 and so on, so the first log holds only the first file and
            // each later batch holds 100 entries.
            if (i % 100 == 0){
                Log.d(tag, "json = $json")
                json = ""
            }
        }
        Log.d(tag, "json = $json")


    }

    fun makeJsonSky(){

        var json = ""

        for (i in 0  until 63){

            // Each part starts with a comma so it can extend an existing array, and index runs
            // from 31 to 93.
            val jsonPart = """,
    {
      "name": "Popular",
      "name_vi": "Trời đẹp",
      "folder": "Popular",
      "cover": "Cover",
      "index": ${31+i},
      "totalImage": 0
    }"""
             json += jsonPart
        }
        Log.d(tag, "json = $json")


    }
}
