// Stand-in for firebase-appcheck-debug (not served): the debug provider factory, a plain marker.
package com.google.firebase.appcheck.debug

import com.google.firebase.appcheck.FirebaseAppCheck

class DebugAppCheckProviderFactory private constructor() : FirebaseAppCheck.AppCheckProviderFactory {
    companion object {
        private val instance = DebugAppCheckProviderFactory()

        @JvmStatic
        fun getInstance(): DebugAppCheckProviderFactory = instance
    }
}
