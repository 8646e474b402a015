/*
 * Backs a Kotlin property with a single SharedPreferences key in the given file. Reading the
 * property returns the stored value, or the default if none is stored; assigning the property
 * writes the new value. The runtime type of default picks the typed getter, and the runtime type
 * of the assigned value picks the putter. Supported types are Long, String, Int, Boolean, Float
 * and string sets.
 */
package com.xiaomi.bbs.util

import android.content.Context
import android.content.SharedPreferences
import com.xiaomi.bbs.BbsApp
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class Preference<T>(val name: String, val default: T, val fileName: String = "default", val context: Context = BbsApp.getContext())
    : ReadWriteProperty<Any?, T>{
    /**
     * The preferences file is opened on the first read or write, not when the delegate is created.
     */
    private val prefsLazy = lazy {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }

    fun getPrefs(): SharedPreferences {
        return prefsLazy.value as SharedPreferences
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = read(name, default)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = write(name, value)

    @Suppress("UNCHECKED_CAST")
    private fun <T> read(key: String, defaultValue: T): T {
        return with(getPrefs()) {
            // A null default matches no branch and throws. The stored value must have the same
            // type as the default, because the typed getters do not convert between types.
            val res: Any = when (defaultValue) {
                is Long -> getLong(key, defaultValue)
                is String -> getString(key, defaultValue)
                is Int -> getInt(key, defaultValue)
                is Boolean -> getBoolean(key, defaultValue)
                is Float -> getFloat(key, defaultValue)
                is Set<*> -> getStringSet(key, defaultValue as Set<String>)
                else -> throw IllegalArgumentException("This type can be saved into Preferences")
            }
            res as T
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <U> write(key: String, value: U) {
        // The editor's changes are committed with apply, which updates memory at once and writes
        // to disk in the background.
        with(getPrefs().edit()) {
            // A null value also falls through to the else branch and throws before anything is
            // written.
            when (value) {
                is Long -> putLong(key, value)
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                is Float -> putFloat(key, value)
                is Set<*> -> putStringSet(key, value as Set<String>)
                else -> throw IllegalArgumentException("This type can be saved into Preferences")
            }
        }.apply()
    }

}
