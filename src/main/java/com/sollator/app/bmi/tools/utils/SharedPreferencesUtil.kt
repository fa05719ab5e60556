/*
 * Stores simple values in one private preferences file, app_preference, opened lazily through
 * MyApplication on first access. The runtime type of the value or default picks the typed editor
 * or getter; any other type throws IllegalAccessException.
 */
package com.sollator.app.bmi.tools.utils

import android.content.Context
import android.content.SharedPreferences
import com.sollator.app.bmi.app.MyApplication

object SharedPreferencesUtil {

    private val sharedPreferencesLazy: Lazy<SharedPreferences> = lazy {
        MyApplication.instance.applicationContext.getSharedPreferences(
            "app_preference", Context.MODE_PRIVATE
        )
    }

    operator fun set(key: String, value: Any) = put(key, value)

    /**
     * apply() commits to memory at once and writes to disk in the background.
     */
    fun put(key: String, value: Any) = getSharedPreferences().edit().run {
        when (value) {
            is Int -> putInt(key, value)
            is String -> putString(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            is Boolean -> putBoolean(key, value)
            else -> throw IllegalAccessException()
        }
    }.apply()

    /**
     * Callers must cast the result; a stored value whose type differs from the default's makes the
     * typed getter throw ClassCastException.
     */
    operator fun get(key: String, default: Any): Any = getSharedPreferences().run {
        when (default) {
            is Int -> getInt(key, default)
            is String -> getString(key, default)!!
            is Long -> getLong(key, default)
            is Float -> getFloat(key, default)
            is Boolean -> getBoolean(key, default)
            else -> throw IllegalAccessException()
        }
    }

    fun getSharedPreferences(): SharedPreferences {
        return sharedPreferencesLazy.value
    }
}
