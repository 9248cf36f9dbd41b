/*
 * Carries the preview screen's one navigation argument, sessionId, and converts it to and from a
 * Bundle under the key "sessionId".
 */
package com.quavoto.preview

import android.os.Bundle
import androidx.navigation.NavArgs

data class PreviewFragmentArgs(
    val sessionId: String
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("sessionId", this.sessionId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PreviewFragmentArgs {
            bundle.classLoader = PreviewFragmentArgs::class.java.classLoader
            val __sessionId : String?
            if (bundle.containsKey("sessionId")) {
                __sessionId = bundle.getString("sessionId")
                if (__sessionId == null) {
                    throw IllegalArgumentException("Argument \"sessionId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"sessionId\" is missing and does not have an android:defaultValue")
            }
            return PreviewFragmentArgs(__sessionId)
        }
    }
}
