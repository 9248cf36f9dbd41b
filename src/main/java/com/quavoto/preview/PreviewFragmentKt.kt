/*
 * Registers a Koin module that builds PreviewViewModel, injecting the StorageRepository.
 */
package com.quavoto.preview

import com.quavoto.preview.model.PreviewViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val previewModule = module {
  viewModel {
    PreviewViewModel(storageRepository = get())
  }
}
