/*
 * Exposes the store obtained from DatabaseProvider, read once when an instance is built.
 */
package app.observe

import database.DatabaseProvider as StoreHolder
import io.objectbox.BoxStore

class CachedStoreHolder {
    val store: BoxStore = StoreHolder.store
}
