/*
 * Wraps mobile-ffmpeg command lines for audio and video edits. Each method builds one ffmpeg
 * argument string from paths and numbers, logs it and runs it. Every method except reverseAudio
 * uses FFmpeg.executeAsync, which returns at once and later calls the lambda with the run's return
 * code. Success calls the success callback and any code other than success or cancel calls the
 * failure callback. On cancel, only reverseAudio (onFail) and extractMp3FromVideo (onCancel) call
 * anything. The object holds no state beyond the log tag, but joinFileVideo writes a list file at
 * a fixed path, so its calls share that file.
 */
package g3.videoeditor.util

import android.app.Activity
import android.graphics.Rect
import android.util.Log
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS
import com.arthenica.mobileffmpeg.FFmpeg
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import lib.mylibutils.MyLog

object FFMPEG {
    /**
     * Simple class name of the object, used as the logcat tag by most methods; reverseAudio and
     * the LOC_VP_ debug lines log under their own literal tags.
     */
    val tag = FFMPEG::class.java.simpleName

    /**
     * Runs asynchronously, so the callbacks fire later from the executeAsync callback. A cancel is
     * only logged, so the caller hears from neither callback.
     */
    fun addMusicForVideo(pathVideoInput: String, pathMusic: String, pathVideoOut: String, onDone: () -> Unit, onFail: () -> Unit) {
        Log.i(tag, "addMusicForVideo pathVideoInput = $pathVideoInput")
        Log.i(tag, "addMusicForVideo pathMusic = $pathMusic")
        Log.i(tag, "addMusicForVideo pathVideoOut = $pathVideoOut")
        // The -map options take video from the first input and audio from the second, dropping the
        // video's own audio. The audio is padded with silence and cut at the video's end, so the
        // output is as long as the video.
        val cmdAddMusic = "-i '$pathVideoInput' -i '$pathMusic' -map 0:v -map 1:a -c:v copy -af apad -shortest -y '$pathVideoOut'"
        Log.i(tag, "addMusicForVideo cmdAddMusic = $cmdAddMusic")
        // executionId is not used here; only the return code decides which branch runs.
        FFmpeg.executeAsync(cmdAddMusic) { executionId, returnCode ->
            when (returnCode) {
                RETURN_CODE_SUCCESS -> {
                    Log.i(tag, "addMusicForVideo Add music to video done")
                    onDone()
                }
                RETURN_CODE_CANCEL -> {
                    Log.i(tag, "addMusicForVideo Add music cancel")
                }
                else -> {
                    Log.e(tag, String.format("addMusicForVideo Add music fail returnCode=%d.", returnCode))
                    onFail()
                }
            }
        }
    }

    /**
     * The command has no -y, so an existing output file is removed first rather than left to
     * ffmpeg to overwrite. With both filters, the video and the audio of the input are played
     * backwards.
     */
    fun reverseAudio(pathInput: String, pathOutput: String, onSuccess: () -> Unit, onFail: () -> Unit) {
        File(pathOutput).let {
            if (it.exists()) it.delete()
        }
        Log.d("LOC_VP_REVERSE", "pathInput=$pathInput")
        Log.d("LOC_VP_REVERSE", "pathOutput=$pathOutput")
        // Paths are quoted here, as in every command of this object, so a path containing a
        // space stays one argument.
        val cmd = "-i '$pathInput' -vf reverse -af areverse '$pathOutput'"
        // execute is synchronous, so this blocks the calling thread until ffmpeg finishes, and the
        // callbacks run on that thread. Here a cancel calls onFail, and any other failure prints
        // the last command output and then calls onFail.
        val rc: Int = FFmpeg.execute(cmd)
        when (rc) {
            RETURN_CODE_SUCCESS -> {
                onSuccess()
                Log.i("TAG", "Command execution completed successfully.")
            }
            RETURN_CODE_CANCEL -> {
                onFail()
                Log.i("TAG", "Command execution cancelled by user.")
            }
            else -> {
                Log.i("TAG", String.format("Command execution failed with rc=%d and the output below.", rc))
                // Writes the captured console output of the last ffmpeg command to logcat at INFO
                // level, so the cause of the failure shows next to the rc line above.
                Config.printLastCommandOutput(Log.INFO)
                onFail()
            }
        }
    }

    /**
     * Declared for Java callers because createNewFile can throw IOException; the ffmpeg run itself
     * reports failure only through onFail.
     */
    @Throws(IOException::class)
    fun resizeVideo(pathFileInput: String, pathFileOutput: String, widthVideo: Int, heightVideo: Int,onSuccess: () -> Unit, onFail: () -> Unit) {
        // An empty placeholder is created when missing; -y in the command then lets ffmpeg
        // overwrite it.
        val file = File(pathFileOutput)
        if (!file.exists()) {
            file.createNewFile()
        }

        // Width is fixed and the height is derived from the aspect ratio, so heightVideo is not
        // used. -2 rounds the derived height to an even number, which some encoders require.
        val cmd = "-i '$pathFileInput' -vf scale=$widthVideo:-2 -y '$pathFileOutput'"
        Log.d(tag, "resizeVideo cmd = $cmd")
        // 0 here is the value of RETURN_CODE_SUCCESS, compared as a literal; cancel falls into the
        // empty branch and calls nothing.
        FFmpeg.executeAsync(cmd) { executionId, rc ->
            if (rc == 0) {
                onSuccess()
            } else if (rc == RETURN_CODE_CANCEL) {
            } else {
                Log.e(tag, String.format("resizeVideo returnCode=%d.", rc))
                onFail()
            }
        }
    }

    /**
     * The lavfi input anullsrc generates silence at stereo and 44100 Hz, and -t cuts it to
     * durationOfMp3 seconds. For example, 5 gives a 5-second silent file whose format ffmpeg picks
     * from the output file's extension.
     */
    fun makeFileMp3Blank(durationOfMp3: Int, pathFileOutput: String,  onSuccess: () -> Unit, onFail: () -> Unit) {
        val fileOut = File(pathFileOutput)
        if (fileOut.exists()) {
            fileOut.delete()
        }

        // Both the delete above and -y clear any old output, so the result never mixes with a
        // previous file.
        val cmd = "-f lavfi -i anullsrc=channel_layout=stereo:sample_rate=44100 -t $durationOfMp3 -y '$pathFileOutput'"
        Log.d(tag, "makeFileMp3Blank cmd = $cmd")
        FFmpeg.executeAsync(cmd) { executionId, rc ->
            if (rc == 0) {
                onSuccess()
            } else if (rc == RETURN_CODE_CANCEL) {
            } else {
                Log.e(tag, String.format("makeFileMp3Blank returnCode=%d.", rc))
                onFail()
            }
        }
    }

    /**
     * amix sums all inputs into one track. duration=first makes the output as long as the first
     * path in the list, so later, longer inputs are cut there. dropout_transition=0 makes the
     * volume of the remaining inputs adjust at once when one of them ends.
     */
    fun mixerFileMp3(listPathFile: ArrayList<String>, pathFileOutput: String,  onSuccess: () -> Unit, onFail: () -> Unit) {
        val fileOut = File(pathFileOutput)
        if (fileOut.exists()) {
            fileOut.delete()
        }

        // Builds one -i per path in list order. For example, [a, b, c] gives "-i 'a' -i 'b' -i
        // 'c'" and inputs=3 below.
        var resultInput = ""
        listPathFile.forEach {
            resultInput = if (resultInput.isEmpty()) {
                "-i '$it'"
            } else {
                "$resultInput -i '$it'"
            }
        }

        // No -y here, so the deletion at the start is what keeps an existing output from blocking
        // the run.
        val cmd = "$resultInput -filter_complex amix=inputs=${listPathFile.size}:duration=first:dropout_transition=0 '$pathFileOutput'"
        Log.d(tag, "mergeFileMp3 cmd = $cmd")
        FFmpeg.executeAsync(cmd) { executionId, rc ->
            if (rc == 0) {
                onSuccess()
            } else if (rc == RETURN_CODE_CANCEL) {
            } else {
                Log.e(tag, String.format("mergeFileMp3 returnCode=%d.", rc))
                onFail()
            }
        }
    }

    /**
     * Uses ffmpeg's concat protocol, which reads the files one after another as a single byte
     * stream. -acodec copy then writes the audio without re-encoding, so the inputs are expected
     * to share one format and encoding.
     */
    fun joinFileMp3(listPathFile: ArrayList<String>, pathFileOutput: String, onSuccess: () -> Unit, onFail: () -> Unit) {
        val fileOut = File(pathFileOutput)
        if (fileOut.exists()) {
            fileOut.delete()
        }
        var resultInput = ""
        // Joins the paths with "|". For example, [a.mp3, b.mp3] gives "a.mp3|b.mp3". The paths are
        // not quoted one by one; the whole concat: argument sits in double quotes.
        listPathFile.forEach {
            resultInput = if(resultInput.isEmpty()) {
                it
            } else {
               "$resultInput|$it"
            }
        }

        val cmd = "-i \"concat:$resultInput\" -acodec copy '$pathFileOutput'"
        Log.d(tag, "joinFileMp3 cmd = $cmd")
        FFmpeg.executeAsync(cmd) { executionId, rc ->
            if (rc == 0) {
                onSuccess()
            } else if (rc == RETURN_CODE_CANCEL) {
            } else {
                Log.e(tag, String.format("joinFileMp3 returnCode=%d.", rc))
                onFail()
            }
        }
    }

    /**
     * The segment muxer cuts the input into pieces of about durationOneVideo seconds. With -c
     * copy, cuts can fall only on keyframes, so lengths vary around that value. reset_timestamps 1
     * makes each piece start at time zero. Output files are numbered from 0, e.g. a 25-second
     * video with 10 gives 0.mp4, 1.mp4 and 2.mp4.
     */
    fun splitVideo(pathFileInput: String, pathFolderOutput: String, durationOneVideo: Long, onSuccess: () -> Unit, onFail: () -> Unit) {
        val folderOut = File(pathFolderOutput)
        if (!folderOut.isDirectory) {
            folderOut.mkdirs()
        }

        val cmd = "-i '$pathFileInput' -c copy -f segment -segment_time $durationOneVideo -reset_timestamps 1 '$pathFolderOutput/%d.mp4'"
        Log.d(tag, "splitVideo cmd = $cmd")
        FFmpeg.executeAsync(cmd) { executionId, rc ->
            if (rc == 0) {
                onSuccess()
            } else if (rc == RETURN_CODE_CANCEL) {
            } else {
                Log.e(tag, String.format("splitVideo returnCode=%d.", rc))
                onFail()
            }
        }
    }
    
    /**
     * The output is deleted first because the command has no -y. -ss placed before -i seeks in the
     * input before decoding, -t sets how long the output runs from that point, and -c:a copy keeps
     * the audio as is without re-encoding. Both times go through AppUtil.formatSeconds.
     */
    fun cropMp3(pathFileInputMp3: String, pathFileOutputMp3: String, timeStartParam: Int, timeEndParam: Int, onSuccess: () -> Unit, onFail: () -> Unit) {
        File(pathFileOutputMp3).delete()
        val cmd = "-ss ${AppUtil.formatSeconds(timeStartParam.toLong())} -t ${AppUtil.formatSeconds(timeEndParam.toLong())} -i '$pathFileInputMp3' -c:a copy '$pathFileOutputMp3'"
        Log.d(tag, "cropMp3 cmd = $cmd")
        FFmpeg.executeAsync(cmd) { executionId, returnCode ->
            when (returnCode) {
                RETURN_CODE_SUCCESS -> {
                    Log.i(tag, "cropMp3 Done ")
                    onSuccess()
                }
                RETURN_CODE_CANCEL -> {
                    Log.i(tag, "cropMp3 Cancel ")
                }
                else -> {
                    Log.e(tag, String.format("addMusicForVideo Make file tm mp3 error returnCode=%d.", returnCode))
                    onFail()
                }
            }
        }
    }

    /**
     * The three strings go into the command unquoted and unchecked, e.g. channel "2", bitRate
     * "128k" and sampleRate "44100". -y is a global option, so it applies even though it sits at
     * the end. There is no pre-delete; -y alone handles an existing output.
     */
    fun changeInfoAudioBitRateSampleRateChannel(input: String, output: String, channel: String, bitRate: String, sampleRate: String, onSuccess: () -> Unit, onFail: () -> Unit) {
        val cmd = "-i '$input' -b:a $bitRate -ac $channel -ar $sampleRate '$output' -y"
        Log.d(tag, "changeInfoAudioBitRateSampleRateChannel cmd = $cmd")
        FFmpeg.executeAsync(cmd) { executionId, rc ->
            if (rc == 0) {
                onSuccess()
            } else if (rc == RETURN_CODE_CANCEL) {
            } else {
                Log.e(tag, String.format("changeInfoAudioBitRateSampleRateChannel returnCode=%d.", rc))
                onFail()
            }
        }
    }

    /**
     * Resamples an audio file to 44100 Hz stereo, overwriting the output.
     */
    fun asyncChangeSample(pathInput: String, pathOutput: String, onSuccess: () -> Unit, onError: () -> Unit) {
        val cmd = "-i '$pathInput' -ar 44100 -ac 2 -y '$pathOutput'"
        Log.d(tag, "asyncChangeSample cmd = $cmd")
        // Same callback scheme as the other async methods: 0 calls onSuccess, cancel calls nothing
        // and every other code calls onError.
        FFmpeg.executeAsync(cmd) { executionId, rc ->
            if (rc == 0) {
                onSuccess()
            } else if (rc == RETURN_CODE_CANCEL) {
            } else {
                Log.e(tag, String.format("asyncChangeSample returnCode=%d.", rc))
                onError()
            }
        }
    }

    /**
     * asetrate relabels the samples at pitch × sampleRate, which raises the pitch and speeds the
     * audio up. atempo by 1/pitch restores the length, and aresample brings the rate back to
     * sampleRate. For example, 44100 and 1.5 give asetrate=66150.0, atempo≈0.6667 and
     * aresample=44100. pitch must be nonzero, since 0 makes the float division Infinity.
     */
    fun pitchMp3(pathFileInputMp3: String, pathFileOutputMp3: String, sampleRate: Int, pitch: Float, timeFinal: Int, onDone: () -> Unit, onFail: () -> Unit) {
        val newSampleRate = pitch * sampleRate
        val cmdAddMusic = "-i '$pathFileInputMp3' -af \"asetrate=$newSampleRate,atempo=${sampleRate.toFloat()/newSampleRate},aresample=$sampleRate\" '$pathFileOutputMp3'"
        Log.i(tag, "fadeMp3 cmdAddMusic = $cmdAddMusic")
        FFmpeg.executeAsync(cmdAddMusic) { executionId, returnCode ->
            when (returnCode) {
                RETURN_CODE_SUCCESS -> {
                    Log.i(tag, "pitchMp3 to video done")
                    onDone()
                }
                RETURN_CODE_CANCEL -> {
                    Log.i(tag, "pitchMp3 music cancel")
                }
                else -> {
                    Log.e(tag, String.format("pitchMp3 fail returnCode=%d.", returnCode))
                    onFail()
                }
            }
        }
    }

    /**
     * All times are whole seconds. For example, fadeIn 3, fadeOut 4 and startFadeOut 56 on a
     * 60-second track rise from 0 to 3 seconds and fall from 56 to 60. The double quotes keep the
     * comma-separated filter chain as one argument.
     */
    fun fadeMp3(pathFileInputMp3: String, pathFileOutputMp3: String, fadeIn: Int, fadeOut: Int, startFadeOut: Int, onDone: () -> Unit, onFail: () -> Unit) {
        // This applies the audio fade filter (afade) for both the fade-in and the fade-out, as
        // fadeInMp3 and fadeOutMp3 do.
        val cmdAddMusic = "-i '$pathFileInputMp3' -af \"afade=t=in:st=0:d=$fadeIn,afade=t=out:st=$startFadeOut:d=$fadeOut\" '$pathFileOutputMp3'"
        Log.i(tag, "fadeMp3 cmdAddMusic = $cmdAddMusic")
        Log.d("LOC_VP_FADE", "fadeIn=$fadeIn")
        Log.d("LOC_VP_FADE", "fadeOut=$fadeOut")
        Log.d("LOC_VP_FADE", "startFadeOut=$startFadeOut")
        FFmpeg.executeAsync(cmdAddMusic) { executionId, returnCode ->
            when (returnCode) {
                RETURN_CODE_SUCCESS -> {
                    Log.i(tag, "fadeMp3 to video done")
                    onDone()
                }
                RETURN_CODE_CANCEL -> {
                    Log.i(tag, "fadeMp3 music cancel")
                }
                else -> {
                    Log.e(tag, String.format("fadeMp3 fail returnCode=%d.", returnCode))
                    onFail()
                }
            }
        }
    }

    /**
     * Only one filter is used, with no comma in it, so the -af value needs no quoting. The fade
     * starts at 0 and lasts fadeIn seconds.
     */
    fun fadeInMp3(pathFileInputMp3: String, pathFileOutputMp3: String, fadeIn: Int, onDone: () -> Unit, onFail: () -> Unit) {
        val cmdAddMusic = "-i '$pathFileInputMp3' -af afade=t=in:st=0:d=$fadeIn '$pathFileOutputMp3'"
        Log.i(tag, "fadeMp3 cmdAddMusic = $cmdAddMusic")
        Log.d("LOC_VP_FADE", "fadeIn=$fadeIn")
        FFmpeg.executeAsync(cmdAddMusic) { executionId, returnCode ->
            when (returnCode) {
                RETURN_CODE_SUCCESS -> {
                    Log.i(tag, "fadeInMp3 to video done")
                    onDone()
                }
                RETURN_CODE_CANCEL -> {
                    Log.i(tag, "fadeInMp3 music cancel")
                }
                else -> {
                    Log.e(tag, String.format("fadeInMp3 fail returnCode=%d.", returnCode))
                    onFail()
                }
            }
        }
    }

    /**
     * For the fade to end exactly at the track's end, startOut is the track length minus fadeOut.
     * For example, a 60-second track with fadeOut 5 needs startOut 55.
     */
    fun fadeOutMp3(pathFileInputMp3: String, pathFileOutputMp3: String, fadeOut: Int, startOut: Int, onDone: () -> Unit, onFail: () -> Unit) {
        val cmdAddMusic = "-i '$pathFileInputMp3' -af afade=t=out:st=$startOut:d=$fadeOut '$pathFileOutputMp3'"
        Log.i(tag, "fadeMp3 cmdAddMusic = $cmdAddMusic")
        Log.d("LOC_VP_FADE", "fadeOutMp3=$fadeOut")
        FFmpeg.executeAsync(cmdAddMusic) { executionId, returnCode ->
            when (returnCode) {
                RETURN_CODE_SUCCESS -> {
                    Log.i(tag, "fadeOutMp3 to video done")
                    onDone()
                }
                RETURN_CODE_CANCEL -> {
                    Log.i(tag, "fadeOutMp3 music cancel")
                }
                else -> {
                    Log.e(tag, String.format("fadeOutMp3 fail returnCode=%d.", returnCode))
                    onFail()
                }
            }
        }
    }

    /**
     * Timeline editing: volume=0 applies only while between(t,min,max) is true, so inclusive of
     * both ends, and the audio passes unchanged outside it. For example, 10 and 20 silence the
     * 10th to the 20th second. The single quotes keep the comma inside between() from splitting
     * the filter chain.
     */
    fun muteMp3(pathFileInputMp3: String, pathFileOutputMp3: String, min: Int, max: Int, onDone: () -> Unit, onFail: () -> Unit) {
        val cmdAddMusic = "-i '$pathFileInputMp3' -af \"volume=enable='between(t,$min,$max)':volume=0\" '$pathFileOutputMp3'"
        Log.i(tag, "muteMp3 cmdAddMusic = $cmdAddMusic")
        FFmpeg.executeAsync(cmdAddMusic) { executionId, returnCode ->
            when (returnCode) {
                RETURN_CODE_SUCCESS -> {
                    Log.i(tag, "muteMp3 to video done")
                    onDone()
                }
                RETURN_CODE_CANCEL -> {
                    Log.i(tag, "muteMp3 music cancel")
                }
                else -> {
                    Log.e(tag, String.format("fadeInMp3 fail returnCode=%d.", returnCode))
                    onFail()
                }
            }
        }
    }

    /**
     * A volume of exactly 1 skips ffmpeg and copies the file, overwriting the output. onDone then
     * runs synchronously on the caller's thread before the method returns, not later from the
     * ffmpeg callback. Other values scale the amplitude, e.g. 0.5 halves it and 2.0 doubles it.
     */
    fun volumeMp3(pathFileInputMp3: String, pathFileOutputMp3: String, volume: Float, onDone: () -> Unit, onFail: () -> Unit) {
        if (volume == 1f) {
            File(pathFileInputMp3).copyTo(File(pathFileOutputMp3),true)
            onDone()
            Log.d(tag, "volumeMp3 done volume = $volume")
            return
        }
        // -vcodec copy passes any video stream in the input through as is, so only the audio is
        // re-encoded.
        val cmdAddMusic = "-i '$pathFileInputMp3' -af volume=$volume -vcodec copy '$pathFileOutputMp3'"
        Log.i(tag, "volumeMp3 cmdAddMusic = $cmdAddMusic")
        Log.i(tag, "volumeMp3 cmdAddMusic = $pathFileOutputMp3")
        FFmpeg.executeAsync(cmdAddMusic) { executionId, returnCode ->
            when (returnCode) {
                RETURN_CODE_SUCCESS -> {
                    Log.i(tag, "volumeMp3 music to video done")
                    onDone()
                }
                RETURN_CODE_CANCEL -> {
                    Log.i(tag, "volumeMp3 music cancel")
                }
                else -> {
                    Log.e(tag, String.format("volumeMp3 fail returnCode=%d.", returnCode))
                    onFail()
                }
            }
        }
    }

    /**
     * atempo changes speed without changing pitch. For example, 1.5 turns a 60-second track into
     * about 40 seconds. -vn drops any video stream from the output.
     */
    fun speedMp3(pathFileInputMp3: String, pathFileOutputMp3: String, speed: Float, onDone: () -> Unit, onFail: () -> Unit) {
        val cmdAddMusic = "-i '$pathFileInputMp3' -filter:a atempo=$speed -vn '$pathFileOutputMp3'"
        Log.i(tag, "fadeMp3 cmdAddMusic = $cmdAddMusic")
        Log.d("LOC_VP_SPEEF", "speed=$speed")
        FFmpeg.executeAsync(cmdAddMusic) { executionId, returnCode ->
            when (returnCode) {
                RETURN_CODE_SUCCESS -> {
                    Log.i(tag, "speedMp3 to video done")
                    onDone()
                }
                RETURN_CODE_CANCEL -> {
                    Log.i(tag, "speedMp3 music cancel")
                }
                else -> {
                    Log.e(tag, String.format("fadeInMp3 fail returnCode=%d.", returnCode))
                    onFail()
                }
            }
        }
    }

    /**
     * Joins the videos with the concat demuxer and returns the execution id from executeAsync,
     * which identifies this run to mobile-ffmpeg. With -c copy, the streams are written without
     * re-encoding, so the inputs are expected to share codecs and parameters.
     */
    fun joinFileVideo(activity: Activity, listPathFile: ArrayList<String>, pathFileOutput: String, onSuccess: () -> Unit, onFail: () -> Unit): Long {
        File(pathFileOutput).let {
            if (it.exists()) it.delete()
        }
        // Concat demuxer list: one "file '<path>'" line per non-empty input
        var contentInputs = ""
        listPathFile.forEach {
            // Empty paths are skipped, so they never add a "file ''" line to the list.
            if (it.isEmpty()) return@forEach
            if (contentInputs.isEmpty()) {
                contentInputs = "file '$it'"
            } else {
                contentInputs = "$contentInputs\nfile '$it'"
            }
        }
        // A fixed name in the app's files directory. It is written in full before executeAsync
        // starts, because ffmpeg reads it as its input.
        val pathInput = "${activity.filesDir.path}/inputs.txt"
        val fileInputs = File(pathInput)
        if (fileInputs.exists()) {
            fileInputs.delete()
        }
        fileInputs.createNewFile()
        val fos = FileOutputStream(fileInputs)
        // toByteArray encodes as UTF-8 by default, so paths with non-ASCII characters keep their
        // bytes in the list.
        fos.write(contentInputs.toByteArray())
        fos.flush()
        fos.close()

        // -safe 0 lets the concat demuxer accept the absolute paths written in the list file.
        val cmd = "-f concat -safe 0 -i '$pathInput' -c copy '$pathFileOutput'"
        Log.d(tag, "joinFileVideo cmd = $cmd")
        val exeId = FFmpeg.executeAsync(cmd) { executionId, rc ->
            if (rc == 0) {
                onSuccess()
            } else if (rc == RETURN_CODE_CANCEL) {
            } else {
                Log.e(tag, String.format("joinFileVideo returnCode=%d.", rc))
                onFail()
            }
        }
        return exeId
    }

    /**
     * Rect.width() is right minus left and height() is bottom minus top, so Rect(100, 50, 740,
     * 410) gives crop=640:360:100:50. pathFolderOutput is used as the output file path. The video
     * is re-encoded at -q:v 2 and the audio is copied.
     */
    fun cropVideo(pathVideoInput: String, pathFolderOutput: String, rect: Rect, onSuccess: () -> Unit, onFail: () -> Unit) {
        val cmd = "-i '$pathVideoInput' -vf \"crop=${rect.width()}:${rect.height()}:${rect.left}:${rect.top}\" -q:v 2 -c:a copy '$pathFolderOutput'"
        Log.d(tag, "cropVideo cmd = $cmd")
        FFmpeg.executeAsync(cmd) { executionId, rc ->
            if (rc == 0) {
                onSuccess()
            } else if (rc == RETURN_CODE_CANCEL) {
            } else {
                Log.e(tag, String.format("cropVideo returnCode=%d.", rc))
                onFail()
            }
        }
    }

    /**
     * Frames are written as JPEG at -q:v 2, a high quality on ffmpeg's scale where lower numbers
     * mean better quality. The 1.jpg, 2.jpg, … naming matches the pattern makeVideoFromFolder
     * reads back.
     */
    fun extractBitmapFromVideo(pathVideoInput: String, pathFolderOutput: String, onSuccess: () -> Unit, onFail: () -> Unit) {
        // -vsync 0 writes each decoded frame once, without duplicating or dropping frames to match
        // a rate. Files are numbered from 1. The output folder has to exist already.
        val cmd = "-i '$pathVideoInput' -q:v 2 -vsync 0  '$pathFolderOutput/%d.jpg'"
        Log.d(tag, "extractBitmapFromVideo cmd = $cmd")
        FFmpeg.executeAsync(cmd) { executionId, returnCode ->
            when (returnCode) {
                RETURN_CODE_SUCCESS -> {
                    Log.i(tag, "extractBitmapFromVideo DONE")
                    onSuccess()
                }
                RETURN_CODE_CANCEL -> {
                    Log.i(tag, "extractBitmapFromVideo CANCEL")
                }
                else -> {
                    Log.e(tag, String.format("extractBitmapFromVideo FAIL returnCode = %d.", returnCode))
                    onFail()
                }
            }
        }
    }

    /**
     * The image2 demuxer reads the numbered JPEGs in order and stops at the first gap in the
     * numbering, and each image becomes one frame at 30 fps. For example, 300 images give a
     * 10-second video. The returned id is the executeAsync execution id.
     */
    fun makeVideoFromFolder(pathFolderInput: String, pathVideoOut: String, onSuccess: () -> Unit, onFail: () -> Unit): Long {
        val cmd = "-framerate 30 -f image2 -i '$pathFolderInput/%d.jpg' -q:v 2 -y '$pathVideoOut'"
        Log.d(tag, "makeVideoFromFolder cmd = $cmd")
        val executionId = FFmpeg.executeAsync(cmd) { exeId, rc ->
            if (rc == 0) {
                onSuccess()
            } else if (rc == RETURN_CODE_CANCEL) {
            } else {
                Log.e(tag, String.format("makeVideoFromFolder returnCode=%d.", rc))
                onFail()
            }
        }
        return executionId
    }

    /**
     * The output is created empty if missing, and -y overwrites it. The ranged command is used
     * when at least one of the times is non-null; both are placed in the command as given. With
     * -ss after -i, ffmpeg decodes up to the start and -to is an end position. -f mp3 forces the
     * MP3 muxer whatever the extension. This is the only async method with a cancel callback.
     */
    fun extractMp3FromVideo(pathFileVideoInput: String, pathFileMp3Output: String, startTime: String?, endTime: String?,onSuccess: () -> Unit, onFail: () -> Unit, onCancel: () -> Unit) {
        val outMp3 = File(pathFileMp3Output)
        if (!outMp3.exists()) {
            outMp3.createNewFile()
        }

        val cmd = if (startTime != null || endTime != null) {
            "-i '$pathFileVideoInput' -ss $startTime -to $endTime -vn -ar 48000 -ac 2 -ab 320k -f mp3 -y '$pathFileMp3Output'"
        } else {
            "-i '$pathFileVideoInput' -vn -ar 48000 -ac 2 -ab 320k -f mp3 -y '$pathFileMp3Output'"
        }

        MyLog.d(tag, "extractMp3FromVideo cmd = $cmd")
        FFmpeg.executeAsync(cmd) { executionId, rc ->
            if (rc == 0) {
                onSuccess()
            } else if (rc == RETURN_CODE_CANCEL) {
                onCancel()
            } else {
                Log.e(tag, String.format("extractMp3FromVideo returnCode=%d.", rc))
                onFail()
            }
        }
    }
}
