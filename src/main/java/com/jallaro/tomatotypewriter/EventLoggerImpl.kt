/*
 * Sends analytics events and screen views to Firebase Analytics. On a device whose system setting
 * marks it as a Firebase Test Lab device, each call does nothing.
 */
package com.jallaro.tomatotypewriter

import android.app.Activity
import android.content.Context
import android.provider.Settings
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.quavoto.utils.eventlogger.Event
import com.quavoto.utils.eventlogger.EventLogger

internal class EventLoggerImpl(context: Context) : EventLogger {
    private val firebaseAnalytics: FirebaseAnalytics = Firebase.analytics

    /**
     * Read once at construction, so a later change to the setting has no effect on this instance.
     */
    private val isTestingDevice =
        Settings.System.getString(context.contentResolver, "firebase.test.lab") == "true"

    override fun logEvent(event: Event) {
        if (!isTestingDevice)
            firebaseAnalytics.logEvent(event.eventName, event.getBundle())
    }

    override fun setCurrentScreen(activity: Activity, screenName: String) {
        if (!isTestingDevice)
            firebaseAnalytics.setCurrentScreen(activity, screenName, screenName)
    }
}
