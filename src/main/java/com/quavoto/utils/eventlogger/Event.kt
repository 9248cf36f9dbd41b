/*
 * Holds an event name and optional parameters, which getBundle copies into a Bundle.
 */
package com.quavoto.utils.eventlogger

import android.os.Bundle

data class Event (val eventName: String, val params: Map<String, Any>? = null) {

	fun getBundle(): Bundle {
		val bundle = Bundle()
		// Only String, Int and Float values are copied; others are skipped, and null params give
		// an empty Bundle.
		params?.forEach { (k, v) ->
			if (v is String) bundle.putString(k, v)
			else if (v is Int) bundle.putInt(k, v)
			else if (v is Float) bundle.putFloat(k, v)
		}
		return bundle
	}
}
