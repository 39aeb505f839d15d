/*
 * Saves video-editing projects in Hawk key-value storage as Gson JSON, and keeps the list of saved
 * project keys under a separate Hawk entry. Creating a ManagerData sets up Hawk if it is not built
 * yet and loads the key list, so Hawk is ready before any other method runs. Saving a project
 * records its key in the list and then writes its JSON under that key. Removing a project deletes
 * its folder, its Hawk entry and its key, then reloads the list.
 */
package g3.version2.saveproject

import android.app.Activity

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory
import com.orhanobut.hawk.Hawk

import g3.version2.photos.transition.TypeTransition
import g3.version2.saveproject.objectData.ManagerListKeyProject
import g3.version2.saveproject.objectData.VideoData
import g3.videoeditor.util.AppUtil
import g3.videoeditor.util.VideoUtil
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import java.io.File

class ManagerData(val activity: Activity) {
    private var tag = ManagerData::class.java.simpleName

    companion object {
        /**
         * Makes a new Gson on each call. The RuntimeTypeAdapterFactory writes a type label into
         * the JSON for each TypeTransition and uses it on read to rebuild the right subtype, so a
         * new subtype must be registered here. serializeSpecialFloatingPointValues lets NaN and
         * Infinity be written rather than throwing.
         */
        fun buildGson(): Gson {
            //config gson lưu trữ kiêu của class
            val builder = GsonBuilder()
            builder.registerTypeAdapterFactory(
                RuntimeTypeAdapterFactory.of(
                    TypeTransition::class.java
                ).registerSubtype(TypeTransition.NONE::class.java)
                    .registerSubtype(TypeTransition.BASIC::class.java)
                    .registerSubtype(TypeTransition.MASK::class.java)
                    .registerSubtype(TypeTransition.SLIDE::class.java)
                    .registerSubtype(TypeTransition.EFFECT::class.java)
                    .registerSubtype(TypeTransition.SEVER::class.java)
                    .registerSubtype(TypeTransition.CAMERA::class.java)
                    .registerSubtype(TypeTransition.FILM::class.java)
                    .registerSubtype(TypeTransition.GLITCH::class.java)
                    .registerSubtype(TypeTransition.SLICE::class.java)

            )
            //khởi tạo gson có pretty printing bật (để format JSON đẹp hơn)
            builder.serializeSpecialFloatingPointValues()
            return builder.setPrettyPrinting().create()
        }

        /**
         * Makes a deep copy by round-tripping the item through JSON, so fields Gson skips are not
         * copied.
         */
        inline fun <reified T> clone(item: T?): T {
            return buildGson().fromJson(buildGson().toJson(item), T::class.java)
        }

        fun <T> toJson(item: T): String {
            return buildGson().toJson(item)
        }

        inline fun <reified T> jsonToObject(json: String): T {
            return buildGson().fromJson(json, T::class.java)
        }
    }

    var managerListKeyProject: ManagerListKeyProject? = ManagerListKeyProject()
    private val keySaveManagerListKeyProject = "keySaveManagerListKeyProject"
    /**
     * Writes an empty list first when no entry exists, so the read below always finds stored JSON.
     * It uses a plain Gson, not buildGson.
     */
    fun getManagerListKeyProjectFromCache(): ManagerListKeyProject? {
        if (!Hawk.contains(keySaveManagerListKeyProject)) {
            setManagerListKeyProjectToCache(ManagerListKeyProject())
        }
        return Gson().fromJson(
            Hawk.get(keySaveManagerListKeyProject, ""),
            ManagerListKeyProject::class.java
        )
    }

    /**
     * Runs after the field initializers above, so it replaces the default empty list with the
     * stored one. Hawk must be built before any Hawk call in this class.
     */
    init {
        if (!Hawk.isBuilt()) Hawk.init(activity).build()
        managerListKeyProject = getManagerListKeyProjectFromCache()
    }

    private fun setManagerListKeyProjectToCache(managerListKeyProject: ManagerListKeyProject) {
        Hawk.put(keySaveManagerListKeyProject, Gson().toJson(managerListKeyProject))
    }

    /**
     * The empty default makes a missing key return null. buildGson is used so transitions come
     * back as their subtypes.
     */
    fun getVideoData(key: String): VideoData? {
        val s: String? = Hawk.get(key, "")
        return if (s.isNullOrEmpty()) {
            null
        } else {
            AppUtil.largeLog(tag, "getVideoData = $s")
            val d: VideoData = buildGson().fromJson(s, VideoData::class.java)
            return d
        }
    }

    /**
     * Removing before adding keeps the key from appearing twice when an existing project is saved
     * again. Does nothing if managerListKeyProject is null.
     */
    private fun addMoreItemVideoData(keyVideoData: String) {
        managerListKeyProject?.apply {
            this.listKeyProject.remove(keyVideoData)
            this.listKeyProject.add(keyVideoData)
            setManagerListKeyProjectToCache(this)
        }
    }

    /**
     * Reloads the list from storage first, so keys written by another ManagerData are seen. If the
     * key is not listed, nothing is deleted and onSuccess is not called.
     */
    fun removeItem(keyVideoData: String, onSuccess: () -> Unit) {
        this.managerListKeyProject = getManagerListKeyProjectFromCache()

        if (managerListKeyProject?.listKeyProject?.contains(keyVideoData) == true)
            managerListKeyProject?.apply {
                // This VideoData exists only to pass the key to VideoUtil.getPathFolder.
                val v = VideoData()
                v.keyProjectCurrent = keyVideoData
                //xóa thư mục
                val folder = File(VideoUtil.getPathFolder(v.keyProjectCurrent))
                ToolsVideoUtils.deleteFolder(folder)
                //gỡ bỏ key trong hashMap cache
                Hawk.delete(keyVideoData)
                //cập nhật lại list key
                this.listKeyProject.remove(keyVideoData)
                setManagerListKeyProjectToCache(this)
                this@ManagerData.managerListKeyProject=getManagerListKeyProjectFromCache()
                onSuccess()
            }
    }


    fun saveVideoData(videoData: VideoData, key: String): String {
        val s = buildGson().toJson(videoData)
        AppUtil.largeLog(tag, "saveVideoData = $s")
        // The key list is updated before the project JSON is written.
        addMoreItemVideoData(key)
        Hawk.put(key, s)
        return s
    }

}
