/*
 * Reads and writes values in the default SharedPreferences, picking the typed getter or putter
 * from the runtime type of the value passed in.
 */
package com.quavoto.utils.extension

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * A default of any other type, null or Double for example, reads the key as a String with a null
 * fallback and ignores the default; the cast to T is unchecked.
 */
fun <T> getValueFromPreference(context: Context, prefKey: String, defaultValue: T): T {
	val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)

	// defaultValue's type picks the getter, and a stored value of another type throws
	// ClassCastException.
	return when(defaultValue) {
		is String -> sharedPrefs.getString(prefKey, defaultValue) as T
		is Int -> sharedPrefs.getInt(prefKey, defaultValue) as T
		is Float -> sharedPrefs.getFloat(prefKey, defaultValue) as T
		is Boolean -> sharedPrefs.getBoolean(prefKey, defaultValue) as T
		is Long -> sharedPrefs.getLong(prefKey, defaultValue) as T
		else -> sharedPrefs.getString(prefKey, null) as T
	}
}

/**
 * Uses the same type dispatch as the getter; any other type, null included, puts a null String,
 * and nothing is saved until the caller commits or applies.
 */
fun <T> SharedPreferences.Editor.putValue(key: String, value: T) {
	when(value) {
		is String -> this.putString(key, value)
		is Int -> this.putInt(key, value)
		is Float -> this.putFloat(key, value)
		is Boolean -> this.putBoolean(key, value)
		is Long -> this.putLong(key, value)
		else -> this.putString(key, null)
	}
}
