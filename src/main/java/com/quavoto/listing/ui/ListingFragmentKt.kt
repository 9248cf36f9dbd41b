/*
 * Koin module that registers ListingViewModel, whose single constructor argument is resolved from
 * the Koin graph.
 */
@file:JvmName("ListingFragmentKt")

package com.quavoto.listing.ui

import com.quavoto.listing.model.ListingViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val listingModule = module {
  viewModel {
    ListingViewModel(
      get()
    )
  }
}
