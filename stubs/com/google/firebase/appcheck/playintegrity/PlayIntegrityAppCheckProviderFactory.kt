// Stand-in for firebase-appcheck-playintegrity (not served): the Play Integrity provider factory, a
// plain marker; there is no Play Integrity service here to attest to.
package com.google.firebase.appcheck.playintegrity

import com.google.firebase.appcheck.FirebaseAppCheck

class PlayIntegrityAppCheckProviderFactory private constructor() : FirebaseAppCheck.AppCheckProviderFactory {
    companion object {
        private val instance = PlayIntegrityAppCheckProviderFactory()

        @JvmStatic
        fun getInstance(): PlayIntegrityAppCheckProviderFactory = instance
    }
}
