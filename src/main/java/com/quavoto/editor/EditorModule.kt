/*
 * Registers with Koin how to build EditorViewModelV2, from the container's StorageRepository and a
 * dispatcher over a new single-thread executor per view model.
 */
package com.quavoto.editor

import com.jallaro.data.v2.StorageRepository
import kotlinx.coroutines.asCoroutineDispatcher
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import java.util.concurrent.Executors

val editorModule = module {
    viewModel {
        EditorViewModelV2(
            get<StorageRepository>(),
            Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        )
    }
}
