/*
 * Application start-up: initializes Intercom and registers an anonymous user, initializes
 * Firebase, then starts Koin with the app context and the app and feature modules so that later
 * injections can resolve.
 */
package com.jallaro.tomatotypewriter

import android.app.Application
import com.google.firebase.FirebaseApp
import com.quavoto.editor.editorModule
import com.quavoto.listing.ui.listingModule
import com.quavoto.modeselection.modeSelectionModule
import com.quavoto.preview.previewModule
import com.jallaro.data.dataModule
import io.intercom.android.sdk.Intercom
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class TomatoApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Intercom.initialize(this, "INTERCOM_API_KEY", "INTERCOM_APP_ID")
        Intercom.client().registerUnidentifiedUser()
        // Firebase is initialized here, before any injected EventLogger reads Firebase.analytics.
        FirebaseApp.initializeApp(this)

        startKoin {
            // This makes the application context available to get<Context>() in appModule.
            androidContext(applicationContext)
            // declare modules
            modules(
                listOf(
                    appModule,
                    navigatorModule,
                    dataModule,
                    listingModule,
                    previewModule,
                    modeSelectionModule,
                    editorModule
                )
            )
        }
    }
}
