/*
 * Declares the navigation actions that screens hand off to, each given the NavController to
 * navigate with; the thumbnail action also passes fragment navigator extras.
 */
package com.quavoto.router

import androidx.navigation.NavController
import androidx.navigation.fragment.FragmentNavigator

interface Router {

    fun onThumbnailClick(navController: NavController, id: String, extras: FragmentNavigator.Extras)

    fun onFabClicked(navController: NavController)
    fun startNewSessionFromEditor(navController: NavController)
    fun startEditor(navController: NavController, docId: String)
    fun onPreferencesClicked(navController: NavController)
}
