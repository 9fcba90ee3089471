package com.drarorio.singlepos

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth

class SplashActivity : AppCompatActivity() {
    private var authStateListener: FirebaseAuth.AuthStateListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applyFirebaseAuth()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A later sign-in or sign-out must not start screens from a splash that is gone.
        authStateListener?.let { FirebaseAuth.getInstance().removeAuthStateListener(it) }
    }

    private fun applyFirebaseAuth() {
        val auth = FirebaseAuth.getInstance()

        // Firebase calls this listener once on registration with the current state, then on each
        // later sign-in or sign-out until onDestroy removes it. A Firebase user without the
        // IS_LOGGED_IN flag still goes to sign-in.
        authStateListener = FirebaseAuth.AuthStateListener { fbAuth ->
            if (fbAuth.currentUser == null) {
                startActivity(Intent(this, SignInActivity::class.java))
                finish()
            } else {
                val isLoggedIn = MainApplication.instance.preferenceUtil.getBoolean("IS_LOGGED_IN", false)
                if (isLoggedIn) {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                } else {
                    startActivity(Intent(this, SignInActivity::class.java))
                    finish()
                }
            }
        }
        auth.addAuthStateListener(authStateListener!!)
    }
}
