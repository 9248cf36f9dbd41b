/*
 * Launches the app from scratch and checks that it lands on the home screen with no documents: the
 * empty view is shown and the grid is hidden. It first resolves the main Koin bindings, so a
 * missing binding fails here rather than at the screen that needs it. Native graphics mode gives
 * real drawing, so the window can be saved as a PNG when the screenshot system property is set.
 */
package com.jallaro.tomatotypewriter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.quavoto.listing.ui.ListingFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.jallaro.data.v2.StorageRepository
import com.quavoto.modeselection.ModeSelectionRepository
import com.quavoto.router.Router
import com.quavoto.utils.eventlogger.EventLogger
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : AppTest() {

    @Test
    fun startsOnTheHomeScreenWithItsEmptyState() {
        assertTrue(RuntimeEnvironment.getApplication() is TomatoApplication)
        GlobalContext.get().koin.apply {
            get<EventLogger>(); get<Router>(); get<StorageRepository>(); get<ModeSelectionRepository>()
        }

        val activity = launch()
        waitUntil("the home screen") { activity.currentFragment() is ListingFragment }
        val home = activity.currentFragment()!!.requireView()
        waitUntil("the empty state") { home.findViewById<View>(R.id.emptySessionView).visibility == View.VISIBLE }
        assertEquals(View.GONE, home.findViewById<View>(R.id.recyclerView).visibility)

        // The README's start command saves what the screen shows.
        System.getProperty("screenshot")?.takeIf { it.isNotBlank() }?.let { path ->
            val root = activity.window.decorView
            // The bitmap takes the decor view's laid-out size, so drawing the root captures the
            // whole window.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
