/*
 * Wraps the app's default SharedPreferences in a process-wide singleton with static getters and
 * setters. init must run first, because every other method dereferences the stored instance with
 * !! and throws NullPointerException before init. Writes use apply, which updates memory at once
 * and saves to disk asynchronously.
 */
package lib.mylibutils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object UtilLibSharePrefKotlin {
    /**
     * Set once by init and kept for the object's lifetime, so later init calls with another
     * context do not replace it.
     */
    private var _sharedPref: SharedPreferences? = null

    @JvmStatic
    fun init(context: Context?) {
        if (_sharedPref == null)
            this._sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
    }
    @JvmStatic
    fun getBoolean(key: String?, defaultValues: Boolean): Boolean {
        // Returns the default when the key is absent, and the platform throws ClassCastException
        // when the stored value has another type.
        return _sharedPref!!.getBoolean(key, defaultValues)
    }
    @JvmStatic
    fun getInt(key: String?, defaultValues: Int): Int {
        return _sharedPref!!.getInt(key, defaultValues)
    }
    @JvmStatic
    fun getLong(key: String?, defaultValues: Long): Long {
        return _sharedPref!!.getLong(key, defaultValues)
    }
    @JvmStatic
    fun getString(key: String?, defaultValues: String?): String? {
        return _sharedPref!!.getString(key, defaultValues)
    }
    @JvmStatic
    fun putBoolean(key: String?, value: Boolean) {
        with(_sharedPref!!.edit()) {
            putBoolean(key, value)
            apply()
        }
    }
    @JvmStatic
    fun putInt(key: String?, value: Int) {
        with(_sharedPref!!.edit()) {
            putInt(key, value)
            apply()
        }
    }
    @JvmStatic
    fun putLong(key: String?, value: Long) {
        with(_sharedPref!!.edit()) {
            putLong(key, value)
            apply()
        }
    }
    @JvmStatic
    fun putString(key: String?, value: String?) {
        with(_sharedPref!!.edit()) {
            putString(key, value)
            apply()
        }
    }
    @JvmStatic
    fun contains(keySaveDataRemote: String): Boolean {
        return _sharedPref!!.contains(keySaveDataRemote);
    }
    @JvmStatic
    fun clearAll(){
        // Removes every key in the default preferences file, including keys that were not written
        // through this object.
        _sharedPref!!.edit().clear().apply()
        _sharedPref!!.edit().apply()
    }
    @JvmStatic
    fun removeValueWithKey(key: String?) {
        _sharedPref!!.edit().remove(key).apply()
    }
}
