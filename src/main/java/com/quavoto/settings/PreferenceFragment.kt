/*
 * Hosts the settings screen: it shows the Intercom launcher while its view exists, embeds the
 * preference list as a child fragment and navigates up from the toolbar.
 */
package com.quavoto.settings

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.appbar.MaterialToolbar
import io.intercom.android.sdk.Intercom

class PreferenceFragment : Fragment(R.layout.fragment_preference) {

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE)
    // Replace rather than add leaves a single child in the container when the view is recreated.
    childFragmentManager.beginTransaction()
      .replace(R.id.settingsContainer, PreferenceHomeFragment())
      .commit()

    view.findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
      findNavController().navigateUp()
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Hides the launcher again, undoing the call made in onViewCreated.
    Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE)
  }
}
