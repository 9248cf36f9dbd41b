/*
 * Shows documents from a subclass-supplied flow in a two-column grid, swapping to an illustration
 * when the list is empty, and supports multi-selection with a delete action. Selection runs in a
 * loop: tracker changes go to the view model, the view model's state is collected back into
 * updateSelection, and that mirrors the ids into the tracker and an action mode titled with the
 * count. Subclasses supply the flow, tag, views and navigation extras. onViewCreated builds the
 * tracker before starting the collectors, because updateSelection reads it.
 */
package com.quavoto.listing.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.selection.SelectionPredicates
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavoto.listing.FirebaseEvents
import com.quavoto.listing.R
import com.quavoto.listing.model.ListingViewModel
import com.quavoto.router.Router
import com.quavoto.utils.EqualSpacingItemDecoration
import com.quavoto.utils.eventlogger.Event
import com.quavoto.utils.eventlogger.EventLogger
import com.quavoto.utils.extension.hide
import com.quavoto.utils.extension.show
import com.quavoto.utils.extension.toDp
import com.jallaro.data.v2.data.DocumentData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class BaseListingFragment(@LayoutRes contentLayoutId: Int) : Fragment(contentLayoutId) {

    protected val eventLogger: EventLogger by inject()
    protected val router: Router by inject()
    protected val viewModel: ListingViewModel by viewModel()

    /**
     * Created on first access in setupRecyclerView. A thumbnail click logs the session id, then
     * navigates through the router with the subclass's extras.
     */
    private val adapter: ListingAdapter by lazy {
        ListingAdapter { sessionId ->
            eventLogger.logEvent(Event(FirebaseEvents.THUMBNAIL_CLICKED, mapOf(Pair("sessionID", sessionId))))
            router.onThumbnailClick(findNavController(), sessionId, fragmentExtras())
        }
    }

    abstract val docDataAsFlow: Flow<List<DocumentData>>
    abstract val fragmentTag: String

    abstract val docsListView: RecyclerView
    abstract val illustrationView: View

    abstract fun fragmentExtras(): FragmentNavigator.Extras

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()

        // Keys are Strings stored with string storage. The subclass tag makes the tracker id
        // distinct per fragment type.
        selectionTracker = SelectionTracker.Builder(
            "$fragmentTag SelectionTracker",
            docsListView,
            ListingAdapter.SelectionItemKeyProvider(adapter),
            ListingAdapter.SelectionItemDetailsLookUp(docsListView),
            StorageStrategy.createStringStorage()
        ).withSelectionPredicate(
            SelectionPredicates.createSelectAnything()
        ).build()

        selectionTracker.addObserver(object : SelectionTracker.SelectionObserver<String>() {
            override fun onSelectionChanged() {
                super.onSelectionChanged()
                // Each tracker change is pushed to the view model. The state collector below then
                // hands selectedThumbnail back to updateSelection.
                viewModel.onSelectionChanged(selectionTracker.selection.toList())
            }
        })

        // Assigned after build because the tracker's key provider needs the adapter to exist
        // first.
        adapter.tracker = selectionTracker

        setupCollector()
    }

    /**
     * Two independent coroutines: one renders the list and the other syncs selection from
     * view-model state.
     */
    protected fun setupCollector() {
        // Collection pauses while the view is below STARTED and ends with the view.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            docDataAsFlow.collect {
                onListChanged(it)
            }
        }

        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.state.collect {
                updateSelection(it.selectedThumbnail)
            }
        }
    }

    /**
     * Set only in onViewCreated. If updateSelection runs before that, it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var selectionTracker: SelectionTracker<String>

    private val actionModeCallback: ActionMode.Callback by lazy {
        object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                // showActionMode calls this again on an existing mode. Clearing first stops the
                // menu items from being inflated twice.
                menu?.clear()
                mode?.menuInflater?.inflate(R.menu.listing_selection_menu, menu)
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = true

            /**
             * Returning true marks the delete click as handled. Any other item returns false so it
             * is handled elsewhere.
             */
            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
                return when (item?.itemId) {
                    R.id.delete -> {
                        viewModel.deleteSessions()
                        true
                    }
                    else -> {
                        false
                    }
                }
            }

            /**
             * Also runs when hideActionMode calls finish(), so dismissing or emptying the
             * selection always clears it in the view model too.
             */
            override fun onDestroyActionMode(mode: ActionMode?) {
                viewModel.clearSelection()
            }

        }
    }

    /**
     * An empty list shows the illustration and hides the grid. Three documents do the reverse.
     */
    internal fun onListChanged(documentList: List<DocumentData>) {
        adapter.submitList(documentList)

        if (documentList.isEmpty()) {
            illustrationView.show()
            docsListView.hide()
        } else {
            illustrationView.hide()
            docsListView.show()
        }
    }

    private fun setupRecyclerView() {
        docsListView.layoutManager = GridLayoutManager(docsListView.context, 2)
        // Two columns, matching the span count, with 16 converted through toDp as the gap.
        docsListView.addItemDecoration(EqualSpacingItemDecoration(2, 16.toDp()))
        docsListView.adapter = adapter
    }

    private var actionMode: ActionMode? = null

    /**
     * For ids ["a","b"], both are marked selected and the title becomes "2". Ids missing from the
     * list are not deselected here; only an empty list clears the tracker.
     */
    open fun updateSelection(ids: List<String>) {
        if (ids.isEmpty()) {
            selectionTracker.clearSelection()
            hideActionMode()
        } else {
            selectionTracker.setItemsSelected(ids, true)
            showActionMode(ids.size)
        }
    }

    private fun hideActionMode() {
        actionMode?.finish()
        // Reset so the next showActionMode starts a new mode instead of reusing a finished one.
        actionMode = null
    }

    private fun showActionMode(count: Int) {
        // Requires the host activity to be an AppCompatActivity, or the cast throws.
        if (actionMode == null) {
            actionMode =
                (requireActivity() as AppCompatActivity).startSupportActionMode(
                    actionModeCallback
                )
        } else {
            // An already-open mode is refreshed by re-running the create callback on its menu
            // rather than being restarted.
            actionModeCallback.onCreateActionMode(actionMode!!, actionMode!!.menu)
        }
        actionMode!!.title = count.toString()
    }
}
