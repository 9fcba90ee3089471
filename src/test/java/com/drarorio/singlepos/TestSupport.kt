package com.drarorio.singlepos

import android.os.Looper
import com.drarorio.singlepos.database.AppDatabase
import org.robolectric.Shadows.shadowOf

/**
 * Closes and drops the app's database singleton after a test, so that the next test opens (and
 * seeds) a database of its own.
 */
fun resetDatabase() {
    AppDatabase.getInstance(MainApplication.instance)?.close()
    AppDatabase.destroyInstance()
}

/** Runs the main looper until [condition] holds or [millis] pass (work on IO may still be going); tells whether it held. */
fun idleUntil(millis: Long = 10_000, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        Thread.sleep(10)
    }
    return condition()
}
