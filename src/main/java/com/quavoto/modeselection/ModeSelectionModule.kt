/*
 * Registers the mode selection view model and a single preferences-backed repository with Koin.
 */
package com.quavoto.modeselection

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val modeSelectionModule = module {

    viewModel {
        ModeSelectionViewModel(
            get(),
            get()
        )
    }

    single { ModeSelectionRepository(context = get()) }
}
