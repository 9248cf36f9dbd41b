/*
 * Entry activity: applies the saved theme choice as the app-wide night mode, inflates the listing
 * layout, and lets the rating library record the launch and possibly show its prompt.
 */
package com.jallaro.tomatotypewriter

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import com.kobakei.ratethisapp.RateThisApp

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Night mode is set before the layout inflates so the first frame uses the chosen theme.
        setupTheme()
        setContentView(R.layout.activity_listing)

        RateThisApp.onCreate(this)
        RateThisApp.showRateDialogIfNeeded(this)
    }

    private fun setupTheme() {
        val themes: Array<String> = resources.getStringArray(R.array.themes)
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // A missing theme preference falls back to the first array entry, which maps to following
        // the system.
        val selectedTheme = sharedPreferences.getString("theme", themes[0])

        if (selectedTheme == themes[0]) {
            AppCompatDelegate.setDefaultNightMode(
                AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            )
        } else if (selectedTheme == themes[1]) {
            AppCompatDelegate.setDefaultNightMode(
                AppCompatDelegate.MODE_NIGHT_NO
            )
        } else if (selectedTheme == themes[2]) {
            AppCompatDelegate.setDefaultNightMode(
                AppCompatDelegate.MODE_NIGHT_YES
            )
        }
    }
}
