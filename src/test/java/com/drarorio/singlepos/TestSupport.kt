package com.drarorio.singlepos

import com.drarorio.singlepos.database.AppDatabase

/**
 * Closes and drops the app's database singleton after a test, so that the next test opens (and
 * seeds) a database of its own.
 */
fun resetDatabase() {
    AppDatabase.getInstance(MainApplication.instance)?.close()
    AppDatabase.destroyInstance()
}
