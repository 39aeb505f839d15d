package g3.videoeditor.activity.support

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.hawk.Hawk

/**
 * The editor's stored states: each key holds a map written as JSON in Hawk. A key never written
 * reads as an empty map.
 */
class MyPref {
    fun getValueJsonMap(key: String): HashMap<String, Any> {
        val json: String = Hawk.get(key, "")
        if (json.isEmpty()) return HashMap()
        return Gson().fromJson(json, object : TypeToken<HashMap<String, Any>>() {}.type)
    }
}
