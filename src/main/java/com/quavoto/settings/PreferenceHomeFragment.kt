package com.quavoto.settings

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat

/**
 * The settings list; each key is read where the setting takes effect (MainActivity,
 * StorageRepository, PreviewFragment).
 */
class PreferenceHomeFragment : PreferenceFragmentCompat() {

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    setPreferencesFromResource(R.xml.preferences, rootKey)
  }
}
