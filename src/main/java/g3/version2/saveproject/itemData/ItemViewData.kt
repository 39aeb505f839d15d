/*
 * Serializable state for one timeline item: frame range and row, fades, loop, and audio source,
 * speed and volume. Setting durationStart, durationEnd or volume runs a matching @Transient
 * callback, which does nothing until one is assigned. Copies are made by a Gson JSON round trip,
 * which writes fields directly and so fires none of the callbacks.
 */
package g3.version2.saveproject.itemData

import com.google.gson.annotations.Expose
import g3.version2.saveproject.ManagerData

open class ItemViewData() {

    @Expose
    var keyInHasMap = System.currentTimeMillis()

    @Expose
    var keyIdOfItemVideo = ""

    //time
    @Expose
    var startIndexFrame = 0

    @Expose
    var endIndexFrame = 0

    @Expose
    var indexRowPrevious = 0

    @Expose
    var indexRowCurrent = 0

    @Expose
    var durationFadeIn = 0

    @Expose
    var durationFadeOut = 0

    @Expose
    var isLoop = false

    /**
     * Alias of isLoop; its setter is renamed because the default JVM name setLoop would clash with
     * the setter generated for isLoop.
     */
    @set:JvmName("setLoopValue")
    var loop: Boolean
        get() = isLoop
        set(value) { isLoop = value }

    @Expose
    @set:JvmName("setDurationStart")
    var durationStart: Int = 0
        set(value) {
            field = value
            // Runs after the field is stored, so the callback sees the new value.
            onSetDurationStart()
        }

    @Expose
    @set:JvmName("setDurationEnd")
    var durationEnd: Int = 0
        set(value) {
            field = value
            onSetDurationEnd()
        }

    @Transient
    var onSetDurationStart = {}

    @Transient
    var onSetDurationEnd = {}

    //voice
    @Expose
    var isExtractAudio = false

    @Expose
    var pathSaveFile = ""

    //audio
    @Expose
    var pathDefault = ""

    @Expose
    var isFromVideo = false

    @Expose
    var isFromTheme = false

    @set:JvmName("setFromThemeValue")
    var fromTheme: Boolean
        get() = isFromTheme
        set(value) { isFromTheme = value }

    @Expose
    var speedAudio = 1f

    @Expose
    @set:JvmName("setVolume")
    var volume = 1f
        set(value) {
            field = value
            onVolumeChange()
        }
    @Expose
    var nameMp3 = ""
    @Expose
    var positionEffectVoice = 0

    @Expose
    var linkDownloadMp3 = ""

    @Transient
    var onVolumeChange = {}

    @Transient
    var onSetPathFileMusic = {}

    // Deep copy through a JSON round trip; optionally gives the copy a fresh key
    fun clone(isRandomKey: Boolean): ItemViewData {
        val json = ManagerData.buildGson().toJson(this)
        // Always builds a plain ItemViewData, so a subclass instance loses its own type in the
        // copy.
        val clone = ManagerData.buildGson().fromJson(json, ItemViewData::class.java)
        if (isRandomKey) {
            clone.keyInHasMap = System.currentTimeMillis()
        }
        return clone
    }

    fun clone(): ItemViewData {
        val json = ManagerData.buildGson().toJson(this)
        val clone = ManagerData.buildGson().fromJson(json, ItemViewData::class.java)


        return clone
    }

    fun clone_2(): ItemViewData = clone()


}
