/*
 * Shows the user's draft documents by giving BaseListingFragment its list view, empty-state view
 * and the view model's draft-session flow. It passes no shared elements when navigating away.
 * After the base setup runs, it records the screen name, links the toolbar to the navigation
 * controller and changes the empty-state view so that it shows only a draft-specific title.
 */
package com.quavoto.listing.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.FragmentNavigatorExtras
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.NavigationUI
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.quavoto.listing.R
import com.quavoto.utils.extension.hide
import com.jallaro.data.v2.data.DocumentData
import kotlinx.coroutines.flow.Flow

class DraftFragment : BaseListingFragment(R.layout.fragment_draft) {
  /**
   * Looked up on every access through requireView, so it is valid only while the fragment's view
   * exists; outside that window requireView throws.
   */
  override val docsListView: RecyclerView get() {
    return requireView().findViewById(R.id.recyclerView)
  }

  override val illustrationView: View get() {
    return requireView().findViewById(R.id.emptySessionView)
  }

  override val docDataAsFlow: Flow<List<DocumentData>> get() {
    return viewModel.draftSessions()
  }

  /**
   * No arguments means no shared-element transition starts from this screen.
   */
  override fun fragmentExtras(): FragmentNavigator.Extras {
    return FragmentNavigatorExtras()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // The base setup runs before the toolbar and empty-state changes below.
    super.onViewCreated(view, savedInstanceState)

    eventLogger.setCurrentScreen(requireActivity(), javaClass.simpleName)
    setupToolbar()
    setupIllustration()
    setupCollector()
  }

  private fun setupToolbar() {
    val toolbar = requireView().findViewById<MaterialToolbar>(R.id.toolbar)

    NavigationUI.setupWithNavController(toolbar, findNavController())
  }

  private fun setupIllustration() {
    val textView = requireView()
      .findViewById<View>(R.id.emptySessionView)
      .findViewById<TextView>(R.id.noSessionContent)
    // The empty-state view is shared in layout with other lists, so the generic body text is
    // hidden here and only the title below is kept.
    textView.hide()

    requireView()
      .findViewById<View>(R.id.emptySessionView)
      .findViewById<TextView>(R.id.noSessionTitle)
      .text = getString(R.string.no_draft)
  }

  /**
   * Fixed tag string for this screen, distinct from the one ListingFragment uses.
   */
  override val fragmentTag = "DraftFragment"
}
