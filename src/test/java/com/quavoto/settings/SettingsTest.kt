/*
 * Changes settings through the preference objects and checks their effects on the app. The support
 * launcher is visible inside settings and GONE after leaving. The chosen theme becomes the default
 * night mode on the next launch. The UI preferences are stored, and the preview draws text in the
 * chosen font and size. The theme entries at indexes 2, 1 and 0 are traced to night mode yes, no
 * and follow-system.
 */
package com.quavoto.settings

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.navigation.fragment.findNavController
import androidx.preference.ListPreference
import androidx.preference.SeekBarPreference
import androidx.preference.SwitchPreferenceCompat
import com.jallaro.tomatotypewriter.AppTest
import com.quavoto.listing.ui.ListingFragment
import com.quavoto.preview.PreviewFragment
import com.quavoto.router.Router
import io.intercom.android.sdk.Intercom
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLegacyTypeface

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {

    private lateinit var activity: AppCompatActivity

    /**
     * Opens settings from the listing's menu sheet and returns the preference screen inside its
     * container. It waits for the "theme" entry, since the screen can exist before its preferences
     * are found.
     */
    private fun openSettings(): PreferenceHomeFragment {
        waitUntil("home") { activity.currentFragment() is ListingFragment }
        activity.pickFromMenuSheet(com.quavoto.listing.R.id.settings)
        waitUntil("the settings") { activity.currentFragment() is PreferenceFragment }
        val screen = activity.currentFragment()!!.childFragmentManager.findFragmentById(R.id.settingsContainer)
        // The cast throws if the container holds some other fragment.
        waitUntil("the settings list") { (screen as PreferenceHomeFragment).findPreference<ListPreference>("theme") != null }
        return screen as PreferenceHomeFragment
    }

    @Test
    fun settingsChangeTheThemeFontAndWhatTheEditorShows() {
        activity = launch()
        var settings = openSettings()
        assertEquals(Intercom.Visibility.VISIBLE, Intercom.client().launcherVisibility)
        val themes = activity.resources.getStringArray(R.array.themes)
        // Index 2 of the themes array is expected to give night mode yes after the next launch.
        settings.findPreference<ListPreference>("theme")!!.value = themes[2]
        settings.findPreference<SwitchPreferenceCompat>("showThreatWarning")!!.isChecked = true
        settings.findPreference<ListPreference>("fontName")!!.value = "PACIFICO"
        settings.findPreference<SeekBarPreference>("fontSize")!!.value = 30
        clickNavigation(activity.currentFragment()!!.requireView().findViewById(R.id.toolbar))
        waitUntil("home") { activity.currentFragment() is ListingFragment }
        assertEquals(Intercom.Visibility.GONE, Intercom.client().launcherVisibility)

        // The theme is checked only after this relaunch.
        activity = launch()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The stored UI preferences are read directly to confirm the switch, font and size were
        // saved.
        val ui = runBlocking { repository().getUIPreferences() }
        assertTrue(ui.showThreatWarning)
        assertEquals("PACIFICO", ui.fontFamily)
        assertEquals(30, ui.fontSize)

        store(document("p", "Shown", "in the chosen font"))
        waitUntil("home") { activity.currentFragment() is ListingFragment }
        // The preview is opened through the Router taken from Koin, with document id "p" and no
        // shared-element extras.
        GlobalContext.get().koin.get<Router>().onThumbnailClick(
            activity.currentFragment()!!.findNavController(), "p", androidx.navigation.fragment.FragmentNavigatorExtras()
        )
        waitUntil("the preview") { activity.currentFragment() is PreviewFragment }
        val content = activity.currentFragment()!!.requireView().findViewById<TextView>(com.quavoto.preview.R.id.documentContent)
        // textSize is in pixels, and the stored size of 30 is expected unchanged.
        assertEquals(30f, content.textSize)
        // The font chosen as PACIFICO is expected to be drawn from the file Pacifico-Regular.ttf,
        // as recorded on the shadow typeface.
        assertEquals("Pacifico-Regular.ttf", (shadowOf(content.typeface) as ShadowLegacyTypeface).fontDescription.familyName)

        activity.onBackPressedDispatcher.onBackPressed()
        settings = openSettings()
        // Each remaining theme value is set and then applied by a launch before night mode is
        // checked: index 1 gives no, and index 0 follows the system.
        settings.findPreference<ListPreference>("theme")!!.value = themes[1]
        launch()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        settings.findPreference<ListPreference>("theme")!!.value = themes[0]
        launch()
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
    }
}
