/*
 * Drives the listing grid through real touch events to check multi-selection and deletion. The
 * test first long-presses, then taps, the grid's items. Along the way it reads the contextual
 * action bar's title as the selected count and checks the item selection markers, the bottom bar
 * and the FAB. After deleting, it confirms that exactly the selected document left storage, that
 * the normal chrome returned, and that a plain tap opens the preview again.
 */
package com.quavoto.listing

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.ActionBarContextView
import androidx.recyclerview.widget.RecyclerView
import com.jallaro.tomatotypewriter.AppTest
import com.quavoto.listing.ui.ListingFragment
import com.quavoto.preview.PreviewFragment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelectionTest : AppTest() {

    /**
     * Presses the centre of the item at position, holds for hold milliseconds of looper time and
     * releases. It first waits until a view holder exists for that position, since an item that is
     * not yet laid out has none.
     */
    private fun touch(grid: RecyclerView, position: Int, hold: Long) {
        waitUntil("item $position") { grid.findViewHolderForAdapterPosition(position) != null }
        val item = grid.findViewHolderForAdapterPosition(position)!!.itemView
        // The item's left and top are in the grid's coordinates, the same space dispatchTouchEvent
        // uses. For an item at left 0 and width 200, x is 100.
        val x = item.left + item.width / 2f
        val y = item.top + item.height / 2f
        val down = SystemClock.uptimeMillis()
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        // Advancing the main looper's clock lets delayed callbacks such as the long-press timer
        // run while the finger is down.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(hold))
        // The release keeps the press's down time so both events form one gesture.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /**
     * A 200 ms margin past the platform's long-press timeout makes sure the timer has fired before
     * the release.
     */
    private fun longPress(grid: RecyclerView, position: Int) =
        touch(grid, position, ViewConfiguration.getLongPressTimeout() + 200L)

    /**
     * 10 ms is far below the long-press timeout, so this counts as a tap.
     */
    private fun tap(grid: RecyclerView, position: Int) = touch(grid, position, 10)

    @Test
    fun longPressSelectsTapsToggleAndDeleteRemovesTheSelection() {
        // The documents are stored between two launches, and the grid of the second launch is
        // expected to list all three.
        launch()
        // The positions assumed below put "a" at 0, "b" at 1 and "c" at 2, so the newest time
        // comes first.
        store(document("a", "A", "one", time = 3_000), document("b", "B", "two", time = 2_000), document("c", "C", "three", time = 1_000))
        val activity = launch()
        waitUntil("the grid") { activity.currentFragment() is ListingFragment }
        val view = activity.currentFragment()!!.requireView()
        val grid = view.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("three items") { grid.adapter?.itemCount == 3 }
        // Returns null unless exactly one contextual bar exists; its title is the selection count
        // as text.
        fun title() = activity.window.decorView.findAll(ActionBarContextView::class.java).singleOrNull()?.title?.toString()

        // A long press on "a" selects it, then a tap adds "b", giving a count of 2.
        longPress(grid, 0)
        tap(grid, 1)
        waitUntil("two selected") { title() == "2" }
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.listing_selection).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.bottomAppbar).visibility)
        // Polled rather than asserted once; it passes as soon as the FAB is either GONE or
        // INVISIBLE.
        waitUntil("the FAB hidden") { view.findViewById<View>(R.id.createNewFab).visibility != View.VISIBLE }

        // While something is selected, a tap on a selected item clears it instead of opening it,
        // leaving only "b".
        tap(grid, 0)
        waitUntil("one selected") { title() == "1" }
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.listing_selection).visibility)

        // single fails unless exactly one action view carries the delete id.
        activity.window.decorView.findAll(ActionMenuItemView::class.java).single { it.itemData.itemId == R.id.delete }.performClick()
        // Both the adapter count and storage must reflect the deletion before the checks go on.
        waitUntil("the deletion") { grid.adapter?.itemCount == 2 && stored("b") == null }
        assertNotNull(stored("a"))
        assertNotNull(stored("c"))
        waitUntil("the bar back") {
            view.findViewById<View>(R.id.bottomAppbar).visibility == View.VISIBLE &&
                view.findViewById<View>(R.id.createNewFab).visibility == View.VISIBLE
        }
        // No contextual bar may still be shown once the selection has ended.
        assertTrue(activity.window.decorView.findAll(ActionBarContextView::class.java).none { it.isShown })

        // With nothing selected, the tap is an ordinary click and opens the preview.
        tap(grid, 0)
        waitUntil("the preview") { activity.currentFragment() is PreviewFragment }
    }
}
