package com.drarorio.singlepos

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun boots() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        assertEquals(2, app.preferenceUtil.getInt("PRINTER_SIZE", 0))
    }
}
