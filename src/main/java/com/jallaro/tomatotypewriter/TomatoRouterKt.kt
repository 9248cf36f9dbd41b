/*
 * Registers one shared TomatoRouter with Koin, supplied wherever a Router is injected.
 */
package com.jallaro.tomatotypewriter

import com.quavoto.router.Router
import org.koin.dsl.module

val navigatorModule = module {

    single<Router> {
        TomatoRouter()
    }
}
