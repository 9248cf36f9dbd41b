// Stand-in for Firebase's Kotlin entry point (not served here).
package com.google.firebase.ktx

object Firebase
