/*
 * Koin module binding a single EventLogger, built from the Android context.
 */
package com.jallaro.tomatotypewriter

import android.content.Context
import com.quavoto.utils.eventlogger.EventLogger
import org.koin.dsl.module

internal val appModule = module {
    single<EventLogger> { EventLoggerImpl(get<Context>()) }
}
