/*
 * Holds the single required docId navigation argument and converts it to and from a Bundle.
 * toBundle and fromBundle both use the key "docId", so a round trip gives back an equal object.
 */
package com.quavoto.editor

import android.os.Bundle
import androidx.navigation.NavArgs

data class EditorFragmentV2Args(val docId: String) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("docId", this.docId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EditorFragmentV2Args {
            bundle.setClassLoader(EditorFragmentV2Args::class.java.classLoader)
            val __docId : String
            // An absent key and a key holding null both throw IllegalArgumentException, so an
            // instance never holds a null id.
            if (bundle.containsKey("docId")) {
                __docId = bundle.getString("docId") ?:
                        throw IllegalArgumentException("Argument \"docId\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"docId\" is missing and does not have an android:defaultValue")
            }
            return EditorFragmentV2Args(__docId)
        }
    }
}
