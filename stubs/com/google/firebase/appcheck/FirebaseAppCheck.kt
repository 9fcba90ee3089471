// Stand-in for Firebase App Check (not served): keeps the provider factory it is given; there is no
// server here to attest to.
package com.google.firebase.appcheck

class FirebaseAppCheck private constructor() {

    interface AppCheckProviderFactory

    var providerFactory: AppCheckProviderFactory? = null
        private set

    fun installAppCheckProviderFactory(factory: AppCheckProviderFactory) {
        providerFactory = factory
    }

    companion object {
        private val instance = FirebaseAppCheck()

        @JvmStatic
        fun getInstance(): FirebaseAppCheck = instance
    }
}
