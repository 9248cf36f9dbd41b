// Part of a small replacement for androidx.recyclerview:recyclerview-selection (not served here),
// with only the members this app calls.
package androidx.recyclerview.selection

/** Maps adapter positions to stable selection keys and back. */
abstract class ItemKeyProvider<K>(val scope: Int) {
    abstract fun getKey(position: Int): K?

    /** -1 (RecyclerView.NO_POSITION) when the key is not in the adapter. */
    abstract fun getPosition(key: K): Int
}
