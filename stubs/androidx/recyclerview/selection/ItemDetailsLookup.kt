// Part of a small replacement for androidx.recyclerview:recyclerview-selection (not served here),
// with only the members this app calls.
package androidx.recyclerview.selection

import android.view.MotionEvent

/** Finds the item under a touch. */
abstract class ItemDetailsLookup<K> {
    abstract fun getItemDetails(event: MotionEvent): ItemDetails<K>?

    abstract class ItemDetails<K> {
        abstract fun getPosition(): Int
        abstract fun getSelectionKey(): K?
    }
}
