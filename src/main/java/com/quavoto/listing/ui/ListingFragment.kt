/*
 * Shows completed documents by giving BaseListingFragment the completed-session flow and its
 * views. The floating action button logs an event and asks the router to start a new document. The
 * FAB is also shared as the "fab" transition element. The bottom app bar draws a cut around the
 * FAB, and its navigation icon opens the menu sheet. When the selection changes, the bar and the
 * FAB are hidden while any item is selected and shown again once nothing is.
 */
package com.quavoto.listing.ui

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.FragmentNavigatorExtras
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quavoto.listing.FirebaseEvents
import com.quavoto.listing.R
import com.quavoto.utils.eventlogger.Event
import com.quavoto.utils.extension.drawDiamondCutFab
import com.quavoto.utils.extension.hide
import com.quavoto.utils.extension.show
import com.jallaro.data.v2.data.DocumentData
import kotlinx.coroutines.flow.Flow

class ListingFragment : BaseListingFragment(R.layout.fragment_listing) {
  override val docsListView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)

  override val illustrationView: View get() = requireView().findViewById(R.id.emptySessionView)

  override val docDataAsFlow: Flow<List<DocumentData>> get() {
    return viewModel.completedSessions()
  }

  override fun fragmentExtras(): FragmentNavigator.Extras {
    // The FAB is paired with the transition name "fab"; the destination must use the same name for
    // the shared-element animation to match.
    return FragmentNavigatorExtras(
      requireView().findViewById<FloatingActionButton>(R.id.createNewFab) to "fab"
    )
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    eventLogger.setCurrentScreen(requireActivity(), javaClass.simpleName)
    setupNewDocumentButton()
    setupBottomAppBar()
  }

  private fun setupNewDocumentButton() {
    requireView().findViewById<FloatingActionButton>(R.id.createNewFab)
      .setOnClickListener {
        // The event is logged before navigating, so a click is recorded even if routing fails.
        eventLogger.logEvent(Event(FirebaseEvents.NEW_DOCUMENT_CLICKED))
        router.onFabClicked(findNavController())
      }
  }

  private fun setupBottomAppBar() {

    requireView().findViewById<BottomAppBar>(R.id.bottomAppbar)
      .drawDiamondCutFab(requireView().findViewById<FloatingActionButton>(R.id.createNewFab))

    // Shown in the child fragment manager, so the menu belongs to this fragment rather than to the
    // activity.
    requireView().findViewById<BottomAppBar>(R.id.bottomAppbar).setNavigationOnClickListener {
      ListingMenuFragment.show(childFragmentManager)
    }
  }

  override fun updateSelection(ids: List<String>) {
    // The base class handles the selection first; this override only changes the bar and the FAB.
    super.updateSelection(ids)

    // An empty list means the selection was cleared. For example, ["a"] hides both views, and a
    // following [] shows them again.
    if (ids.isEmpty()) {
      requireView().findViewById<BottomAppBar>(R.id.bottomAppbar).show()
      requireView().findViewById<FloatingActionButton>(R.id.createNewFab).show()
    } else {
      requireView().findViewById<BottomAppBar>(R.id.bottomAppbar).hide()
      requireView().findViewById<FloatingActionButton>(R.id.createNewFab).hide()
    }
  }

  override val fragmentTag = "ListingFragment"
}
