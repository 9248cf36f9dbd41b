// Part of a small replacement for androidx.recyclerview:recyclerview-selection (not served here),
// with only the members this app calls. The selection lives as long as its tracker.
package androidx.recyclerview.selection

class StorageStrategy<K> private constructor() {
    companion object {
        @JvmStatic
        fun createStringStorage(): StorageStrategy<String> = StorageStrategy()
    }
}
