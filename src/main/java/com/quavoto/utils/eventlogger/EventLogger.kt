/*
 * Contract for logging Event objects and reporting the current screen.
 */
package com.quavoto.utils.eventlogger

import android.app.Activity

interface EventLogger {
	fun logEvent(event: Event)
	fun setCurrentScreen(activity: Activity, screenName: String)
}
