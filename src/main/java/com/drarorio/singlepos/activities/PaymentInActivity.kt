/*
 * Hosts PaymentInFragment for the party mobile number passed in the PARTY_MOBILE extra. It also
 * copies the result of any activity started through its launcher onto this activity, so the caller
 * receives it. onCreate reads the extra, registers the launcher, and then builds the fragment,
 * gives it the launcher and loads it. Without the extra no fragment is created and the container
 * stays empty.
 */
package com.drarorio.singlepos.activities

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.drarorio.singlepos.BaseNavigationActivity
import com.drarorio.singlepos.R
import com.drarorio.singlepos.fragments.PaymentInFragment

class PaymentInActivity : BaseNavigationActivity() {

    private var mobileNumber: String? = null

    private lateinit var fragmentContainer: FrameLayout
    private var paymentInLauncher: ActivityResultLauncher<Intent>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setLeftIcon(R.drawable.ic_back)
        setToolbarTitle(getString(R.string.payment_in))

        if (intent.hasExtra("PARTY_MOBILE"))
            mobileNumber  = intent.getStringExtra("PARTY_MOBILE")

        // registerLauncher must run before init, because init gives paymentInLauncher to the
        // fragment; in the reverse order the fragment would get no launcher.
        registerLauncher()
        init()
    }

    override fun getLayoutResourceId(): Int = R.layout.activity_product_list

    private fun init() {
        fragmentContainer = findViewById(R.id.fragmentContainer)

        var fragment: PaymentInFragment? = null

        mobileNumber?.let {
            fragment = PaymentInFragment.newInstance(it)
        }

        paymentInLauncher?.let {
            fragment?.setLauncher(it)
        }

        // fragment is a local var captured and changed inside a lambda, so Kotlin gives no smart
        // cast here and the !! is needed after the null check.
        if (fragment != null) {
            loadFragment(fragment!!)
        }
    }

    private fun registerLauncher() {
        // The launched activity's result code and data become this activity's own result, so its
        // caller sees them unchanged once this screen finishes.
        paymentInLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                setResult(result.resultCode, result.data)
            }
    }

    private fun loadFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(fragmentContainer.id, fragment).commit()
    }
}
