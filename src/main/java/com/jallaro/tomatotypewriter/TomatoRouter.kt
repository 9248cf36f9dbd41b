/*
 * Implements Router with Navigation component calls: each click or start action navigates to one
 * destination, passing arguments through generated Safe Args bundles. Most routes share the
 * default enter, exit and pop animations from getNavOptionsBuilder; the preferences route uses
 * none.
 */
package com.jallaro.tomatotypewriter

import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.FragmentNavigator
import com.quavoto.editor.EditorFragmentV2Args
import com.quavoto.preview.PreviewFragmentArgs
import com.quavoto.router.Router

internal class TomatoRouter : Router {
    override fun onThumbnailClick(
        navController: NavController,
        id: String,
        extras: FragmentNavigator.Extras
    ) {
        // Shared-element extras let the thumbnail animate into the preview screen.
        navController.navigate(
            R.id.nav_preview,
            PreviewFragmentArgs(id).toBundle(),
            getNavOptionsBuilder().build(),
            extras
        )
    }

    override fun onFabClicked(navController: NavController) {
        navController.navigate(
            R.id.nav_mode_selection,
            null,
            getNavOptionsBuilder().build()
        )
    }

    override fun onPreferencesClicked(navController: NavController) {
        navController.navigate(R.id.nav_preference)
    }

    override fun startEditor(navController: NavController, docId: String) {
        // Pops back to the listing while keeping it, so Back from the editor returns to the
        // listing rather than to an earlier screen.
        val builder = getNavOptionsBuilder().setPopUpTo(R.id.nav_listing, false)
        navController.navigate(
            R.id.nav_editor,
            EditorFragmentV2Args(docId).toBundle(),
            builder.build()
        )
    }

    override fun startNewSessionFromEditor(navController: NavController) {
        // Uses the same pop as startEditor, so the finished editor leaves the stack before mode
        // selection opens.
        val builder = getNavOptionsBuilder().setPopUpTo(R.id.nav_listing, false)
        navController.navigate(
            R.id.nav_mode_selection,
            null,
            builder.build()
        )
    }

    private fun getNavOptionsBuilder(): NavOptions.Builder = NavOptions.Builder().apply {
        setEnterAnim(R.anim.nav_default_enter_anim)
        setExitAnim(R.anim.nav_default_exit_anim)
        setPopEnterAnim(R.anim.nav_default_pop_enter_anim)
        setPopExitAnim(R.anim.nav_default_pop_exit_anim)
    }
}
