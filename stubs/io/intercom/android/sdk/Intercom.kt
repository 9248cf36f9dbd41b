// Stand-in for the Intercom support-chat SDK, which can't be had here: it keeps the calls the app
// makes and the launcher's visibility, and talks to no server.
package io.intercom.android.sdk

import android.app.Application

class Intercom private constructor() {

    enum class Visibility { VISIBLE, GONE }

    var launcherVisibility = Visibility.GONE
        private set

    fun registerUnidentifiedUser() = Unit

    fun setLauncherVisibility(visibility: Visibility) {
        launcherVisibility = visibility
    }

    companion object {
        private var client: Intercom? = null

        @JvmStatic
        fun initialize(application: Application, apiKey: String, appId: String) {
            client = Intercom()
        }

        @JvmStatic
        fun client(): Intercom = client ?: throw IllegalStateException("Intercom.initialize was not called")
    }
}
