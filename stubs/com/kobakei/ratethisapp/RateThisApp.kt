// Small replacement for the RateThisApp library (not served here): counts launches and the days
// since the first one in SharedPreferences, and once both reach their thresholds shows a dialog
// asking for a rating, a single time.
package com.kobakei.ratethisapp

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import java.util.concurrent.TimeUnit

object RateThisApp {
    private const val PREFERENCES = "RateThisApp"
    private const val KEY_FIRST_LAUNCH = "firstLaunch"
    private const val KEY_LAUNCHES = "launches"
    private const val KEY_SHOWN = "shown"
    const val DAYS_UNTIL_PROMPT = 7
    const val LAUNCHES_UNTIL_PROMPT = 10

    @JvmStatic
    fun onCreate(context: Context) {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        preferences.edit()
            .putLong(KEY_FIRST_LAUNCH, preferences.getLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()))
            .putInt(KEY_LAUNCHES, preferences.getInt(KEY_LAUNCHES, 0) + 1)
            .apply()
    }

    @JvmStatic
    fun showRateDialogIfNeeded(context: Context): Boolean {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        val days = TimeUnit.MILLISECONDS.toDays(
            System.currentTimeMillis() - preferences.getLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())
        )
        if (preferences.getBoolean(KEY_SHOWN, false) || days < DAYS_UNTIL_PROMPT ||
            preferences.getInt(KEY_LAUNCHES, 0) < LAUNCHES_UNTIL_PROMPT
        ) return false

        preferences.edit().putBoolean(KEY_SHOWN, true).apply()
        AlertDialog.Builder(context)
            .setTitle("Rate this app")
            .setMessage("If you enjoy writing here, would you rate the app?")
            .setPositiveButton("Rate now") { _, _ ->
                try {
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
                    )
                } catch (e: ActivityNotFoundException) {
                    // No store on this device: nothing to open.
                }
            }
            .setNegativeButton("No, thanks", null)
            .show()
        return true
    }
}
