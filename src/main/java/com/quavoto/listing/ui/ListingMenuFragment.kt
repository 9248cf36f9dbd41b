/*
 * Shows a bottom sheet menu that logs an event when it opens, marks the first menu item as
 * checked, and routes each item tap either straight to a navigation destination or through the
 * router. All navigation goes through the parent fragment's NavController. Any tap closes the
 * sheet afterwards, whether it was handled or not.
 */
package com.quavoto.listing.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.findNavController
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.navigation.NavigationView
import com.quavoto.listing.FirebaseEvents
import com.quavoto.listing.R
import com.quavoto.router.Router
import com.quavoto.utils.eventlogger.Event
import com.quavoto.utils.eventlogger.EventLogger
import org.koin.android.ext.android.inject

private const val TAG = "BottomMenuFragment"

class ListingMenuFragment : BottomSheetDialogFragment() {

    private val router: Router by inject()
    private val eventLogger: EventLogger by inject()

    /**
     * Callers should pass the parent fragment's child fragment manager, because the item handlers
     * call requireParentFragment(), which throws when the sheet has no parent fragment.
     */
    companion object {
        fun show(fragmentManager: FragmentManager) {
            ListingMenuFragment().show(fragmentManager, TAG)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_listing_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        eventLogger.logEvent(Event(FirebaseEvents.LISTING_MENU_LOADED))
        // The first item is checked on every open, whatever destination is current.
        requireView().findViewById<NavigationView>(R.id.navigationView).menu.getItem(0).isChecked =
            true
        requireView().findViewById<NavigationView>(R.id.navigationView)
            .setNavigationItemSelectedListener {
                // The when yields the listener's return value: true marks the item as selected and
                // false is returned for unknown ids; in either case also() dismisses the sheet
                // once the value is computed.
                when (it.itemId) {
                    R.id.home -> {
                        eventLogger.logEvent(Event(FirebaseEvents.HOME_CLICKED))
                        // The menu item id is used directly as the navigation id, so menu ids and
                        // nav graph ids must match.
                        requireParentFragment().findNavController().navigate(it.itemId)
                        true
                    }
                    R.id.draft -> {
                        eventLogger.logEvent(Event(FirebaseEvents.DRAFT_CLICKED))
                        requireParentFragment().findNavController().navigate(it.itemId)
                        true
                    }
                    R.id.settings -> {
                        eventLogger.logEvent(Event(FirebaseEvents.SETTINGS_CLICKED))
                        // Settings goes through the router, which gets the parent's NavController
                        // rather than an id.
                        router.onPreferencesClicked(requireParentFragment().findNavController())
                        true
                    }
                    else -> false
                }.also { dismiss() }
            }
    }

}
