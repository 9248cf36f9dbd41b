// Part of a small replacement for androidx.recyclerview:recyclerview-selection (not served here),
// with only the members this app calls. It does the selection on the RecyclerView it is built
// for: a long press on an item selects it; while anything is selected, a tap on an item adds or
// removes it and no item sees the tap as a click. Observers hear each change, and changed items
// are rebound so the adapter can draw their state.
package androidx.recyclerview.selection

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class SelectionTracker<K> private constructor(
    private val recyclerView: RecyclerView,
    private val keyProvider: ItemKeyProvider<K>,
    private val detailsLookup: ItemDetailsLookup<K>,
    private val predicate: SelectionPredicate<K>,
) {
    private val selected = LinkedHashSet<K>()
    private val observers = mutableListOf<SelectionObserver<K>>()

    val selection: Set<K>
        get() = LinkedHashSet(selected)

    fun hasSelection() = selected.isNotEmpty()

    fun isSelected(key: K?) = key != null && key in selected

    fun addObserver(observer: SelectionObserver<K>) {
        observers.add(observer)
    }

    fun setItemsSelected(keys: Iterable<K>, selected: Boolean): Boolean {
        val changed = keys.filter { setState(it, selected) }
        changed.forEach { rebind(it) }
        if (changed.isNotEmpty()) notifyChanged()
        return changed.isNotEmpty()
    }

    fun clearSelection(): Boolean = setItemsSelected(selected.toList(), false)

    private fun setState(key: K, select: Boolean): Boolean {
        if (select == key in selected || !predicate.canSetStateForKey(key, select)) return false
        if (select) selected.add(key) else selected.remove(key)
        return true
    }

    private fun rebind(key: K) {
        val position = keyProvider.getPosition(key)
        if (position != RecyclerView.NO_POSITION) recyclerView.adapter?.notifyItemChanged(position)
    }

    private fun notifyChanged() = observers.toList().forEach { it.onSelectionChanged() }

    private fun keyUnder(event: MotionEvent): K? = detailsLookup.getItemDetails(event)?.getSelectionKey()

    private fun attach() {
        val gestures = GestureDetector(recyclerView.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent) {
                keyUnder(e)?.let { setItemsSelected(listOf(it), true) }
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                if (!hasSelection()) return false
                keyUnder(e)?.let { setItemsSelected(listOf(it), !isSelected(it)) }
                return true
            }
        })
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            // While anything is selected the touches are taken from the items, so a tap selects
            // instead of clicking; the same holds for the release that ends a selecting long press.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                gestures.onTouchEvent(e)
                return hasSelection()
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                gestures.onTouchEvent(e)
            }
        })
    }

    abstract class SelectionObserver<K> {
        open fun onSelectionChanged() = Unit
    }

    abstract class SelectionPredicate<K> {
        abstract fun canSetStateForKey(key: K, nextState: Boolean): Boolean
    }

    class Builder<K>(
        selectionId: String,
        private val recyclerView: RecyclerView,
        private val keyProvider: ItemKeyProvider<K>,
        private val detailsLookup: ItemDetailsLookup<K>,
        storage: StorageStrategy<K>,
    ) {
        private var predicate: SelectionPredicate<K> = SelectionPredicates.createSelectAnything()

        fun withSelectionPredicate(predicate: SelectionPredicate<K>) = apply { this.predicate = predicate }

        fun build(): SelectionTracker<K> =
            SelectionTracker(recyclerView, keyProvider, detailsLookup, predicate).apply { attach() }
    }
}
