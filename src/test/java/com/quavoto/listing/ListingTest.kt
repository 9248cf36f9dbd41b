/*
 * Checks the home grid, the preview screen and the menu sheet under Robolectric. withDocuments
 * stores two completed documents and one draft, then launches a second activity that reads all
 * three from the start. The grid lists only the two completed documents, and the drafts screen
 * lists only the draft. The preview tests fire bottom bar menu items directly. They then check the
 * toast, the started share chooser and the clipboard, and that the actions do nothing while no
 * document has loaded.
 */
package com.quavoto.listing

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.FragmentNavigatorExtras
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomappbar.BottomAppBar
import com.jallaro.data.v2.data.DocumentStatus
import com.jallaro.tomatotypewriter.AppTest
import com.quavoto.listing.model.ListingViewModel
import com.quavoto.listing.ui.DraftFragment
import com.quavoto.listing.ui.ListingFragment
import com.quavoto.preview.PreviewFragment
import com.quavoto.router.Router
import com.quavoto.settings.PreferenceFragment
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ListingTest : AppTest() {

    private fun withDocuments(): AppCompatActivity {
        // The first launch starts the app and its Koin graph, so that store can resolve the
        // repository.
        launch()
        store(
            document("a", "First", "alpha text", time = 3_000),
            document("b", "", "beta words", time = 2_000),
            document("d", "Draft", "unfinished", DocumentStatus.DRAFT)
        )
        // Launched again after storing, so this home screen shows the stored documents from its
        // first load.
        return launch().also { activity ->
            waitUntil("the grid") { activity.grid()?.adapter?.itemCount == 2 }
        }
    }

    private fun AppCompatActivity.grid(): RecyclerView? =
        currentFragment()?.view?.findViewById(R.id.recyclerView)

    private fun RecyclerView.item(position: Int): View {
        // View holders exist only after the adapter gets its list and lays out, so the lookup
        // waits for them.
        waitUntil("item $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun gridShowsCompletedDocumentsWithTheirTitleOrContent() {
        val grid = withDocuments().grid()!!
        assertEquals("First", grid.item(0).text(R.id.thumbnailTitle))
        assertEquals("A", grid.item(0).text(R.id.thumbnailLetter))
        // Document b has an empty title, so its tile shows its content in the title's place.
        assertEquals("beta words", grid.item(1).text(R.id.thumbnailTitle))
        assertEquals("B", grid.item(1).text(R.id.thumbnailLetter))
        // The empty view sits in the grid's parent and is hidden once there are items.
        assertEquals(View.GONE, (grid.parent as View).findViewById<View>(R.id.emptySessionView).visibility)
    }

    @Test
    fun previewShowsTheDocumentAndItsActions() {
        val activity = withDocuments()
        activity.grid()!!.item(0).performClick()
        waitUntil("the preview") {
            activity.currentFragment()?.view?.findViewById<TextView>(R.id.documentContent)?.text?.isNotEmpty() == true
        }
        val preview = activity.currentFragment() as PreviewFragment
        val view = preview.requireView()
        assertEquals("First", view.text(R.id.documentTitle))
        assertEquals("alpha text", view.text(R.id.documentContent))
        // With no font preference set in this test, the preview text size is 24.
        assertEquals(24f, view.findViewById<TextView>(R.id.documentContent).textSize)
        val bar = view.findViewById<BottomAppBar>(R.id.preview_bottom_bar)

        bar.menu.performIdentifierAction(R.id.info, 0)
        // The info toast shows the creation date built from the stored time, here Date(3_000).
        assertEquals("Created: " + Date(3_000), ShadowToast.getTextOfLatestToast())

        bar.menu.performIdentifierAction(R.id.share, 0)
        // Share starts a chooser whose wrapped intent carries the document content as its text.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("alpha text", shared.getStringExtra(Intent.EXTRA_TEXT))

        bar.menu.performIdentifierAction(R.id.copy, 0)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("alpha text", clipboard.primaryClip!!.getItemAt(0).text.toString())

        view.findViewById<View>(R.id.editFab).performClick()
        // The edit button only shows a toast.
        assertEquals("Coming soon!", ShadowToast.getTextOfLatestToast())

        bar.menu.performIdentifierAction(R.id.delete, 0)
        idle()
        latestDialog().press(DialogInterface.BUTTON_POSITIVE)
        // Waits until both the stored row is gone and the grid, back at home, holds one item.
        waitUntil("the deletion") { stored("a") == null && activity.grid()?.adapter?.itemCount == 1 }
        assertTrue(activity.currentFragment() is ListingFragment)
        // The home screen's view was made anew on the way back; only its collectors run.
        val home = ViewModelProvider(activity.currentFragment()!!).get(ListingViewModel::class.java)
        // A second collector left behind by the earlier view would make this count 2.
        assertEquals(1, home.state.subscriptionCount.value)
    }

    @Test
    fun previewActionsWaitForTheDocument() {
        val activity = launch()
        waitUntil("home") { activity.currentFragment() is ListingFragment }
        GlobalContext.get().koin.get<Router>()
            .onThumbnailClick(activity.currentFragment()!!.findNavController(), "missing", FragmentNavigatorExtras())
        waitUntil("the preview") { activity.currentFragment() is PreviewFragment }
        val bar = activity.currentFragment()!!.requireView().findViewById<BottomAppBar>(R.id.preview_bottom_bar)
        bar.menu.performIdentifierAction(R.id.info, 0)
        bar.menu.performIdentifierAction(R.id.share, 0)
        // No toast and no started activity: info and share do nothing until a document has loaded.
        assertNull(ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun menuSheetReachesDraftsSettingsAndHome() {
        val activity = withDocuments()
        activity.pickFromMenuSheet(R.id.draft)
        // Only the draft d appears among the drafts.
        waitUntil("the drafts") { activity.currentFragment() is DraftFragment && activity.grid()?.adapter?.itemCount == 1 }
        assertEquals("Draft", activity.grid()!!.item(0).text(R.id.thumbnailTitle))

        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil("home") { activity.currentFragment() is ListingFragment }
        activity.pickFromMenuSheet(R.id.settings)
        waitUntil("the settings") { activity.currentFragment() is PreferenceFragment }

        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil("home") { activity.currentFragment() is ListingFragment }
        activity.pickFromMenuSheet(R.id.home)
        // Choosing home from the sheet while already home still ends on the grid of two.
        waitUntil("the grid") { activity.currentFragment() is ListingFragment && activity.grid()?.adapter?.itemCount == 2 }
    }

    @Test
    fun gridAndDraftsShowTheirEmptyStates() {
        val activity = launch()
        waitUntil("home") { activity.currentFragment() is ListingFragment }
        val home = activity.currentFragment()!!.requireView()
        waitUntil("the empty grid") { home.findViewById<View>(R.id.emptySessionView).visibility == View.VISIBLE }

        activity.pickFromMenuSheet(R.id.draft)
        waitUntil("the drafts") { activity.currentFragment() is DraftFragment }
        val drafts = activity.currentFragment()!!.requireView()
        waitUntil("the empty drafts") { drafts.findViewById<View>(R.id.emptySessionView).visibility == View.VISIBLE }
        // The drafts screen's empty state has its own title and hides the content line.
        assertEquals("No drafts yet", drafts.text(R.id.noSessionTitle))
        assertEquals(View.GONE, drafts.findViewById<View>(R.id.noSessionContent).visibility)
        // Nothing was stored in this test, so both empty views reflect an empty database.
        assertNull(stored("missing"))
    }
}
