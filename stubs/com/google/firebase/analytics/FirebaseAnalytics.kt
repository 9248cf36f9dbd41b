// Stand-in for Firebase analytics (not served here): writes each event and screen to Logcat under
// the tag FirebaseAnalytics instead of sending it.
package com.google.firebase.analytics

import android.app.Activity
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        val values = params?.keySet()?.sorted()?.joinToString { "$it=${params.get(it)}" }.orEmpty()
        Log.i(TAG, "event $name {$values}")
    }

    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        Log.i(TAG, "screen $screenName (${screenClassOverride ?: activity.javaClass.simpleName})")
    }

    companion object {
        const val TAG = "FirebaseAnalytics"
        internal val instance = FirebaseAnalytics()
    }
}
