/*
 * Wraps one private SharedPreferences file with typed getters and overloaded setters. Each getter
 * returns the given default, or empty, false or zero, when the key is absent. Each setter and
 * `remove` opens its own editor and calls `apply()`, which updates memory at once and writes to
 * disk in the background.
 */
package com.huaban.android.muse.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * @packageName com.huaban.android.muse.utils
 */
class PreferenceUtil(context: Context) {
    companion object {
        val KEY_APK_DOWNLOAD_PATH = "key_apk_download_path"
        val KEY_APK_DOWNLOAD_NO_LONGER_NOTIFY = "key_apk_download_no_longer_notify"
    }

    /**
     * This names the preferences file, not an entry in it, so every instance reads and writes the
     * same store.
     */
    val GLOBAL_KEY = "preferences_global_key"

    val preferences: SharedPreferences = context.getSharedPreferences(GLOBAL_KEY, Context.MODE_PRIVATE)

    fun getString(key: String, defaultValue: String = ""): String {
        return preferences.getString(key, defaultValue)
    }

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return preferences.getBoolean(key, defaultValue)
    }

    fun getInt(key: String, defaultValue: Int = 0): Int {
        return preferences.getInt(key, defaultValue)
    }

    fun getFloat(key: String, defaultValue: Float = 0F): Float {
        return preferences.getFloat(key, defaultValue)
    }

    fun getLong(key: String, defaultValue: Long = 0L): Long {
        return preferences.getLong(key, defaultValue)
    }

    /**
     * A missing key yields a fresh, empty HashSet.
     */
    fun getStringSet(key: String): HashSet<String> {
        return preferences.getStringSet(key, HashSet()) as HashSet<String>
    }

    /**
     * Kotlin picks the overload from the value's static type, so `set(k, 1)` stores an Int and
     * `set(k, 1L)` stores a Long. Reading the value back with a different getter type throws
     * ClassCastException.
     */
    fun set(key: String, string: String) {
        val editor = preferences.edit()
        editor.putString(key, string)
        editor.apply()
    }

    fun set(key: String, boolean: Boolean) {
        val editor = preferences.edit()
        editor.putBoolean(key, boolean)
        editor.apply()
    }

    fun set(key: String, int: Int) {
        val editor = preferences.edit()
        editor.putInt(key, int)
        editor.apply()
    }

    fun set(key: String, float: Float) {
        val editor = preferences.edit()
        editor.putFloat(key, float)
        editor.apply()
    }

    fun set(key: String, long: Long) {
        val editor = preferences.edit()
        editor.putLong(key, long)
        editor.apply()
    }

    fun remove(key: String) {
        val editor = preferences.edit()
        editor.remove(key)
        editor.apply()
    }

    fun set(key: String, hashSet: HashSet<String>) {
        val editor = preferences.edit()
        editor.putStringSet(key, hashSet)
        editor.apply()
    }
}
