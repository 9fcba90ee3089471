/*
 * Shows the More screen, with a back icon and a logout icon in the toolbar and MoreFragment in the
 * fragment container. Tapping the logout icon opens SignInActivity and finishes this activity.
 */
package com.drarorio.singlepos.activities

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.drarorio.singlepos.BaseNavigationActivity
import com.drarorio.singlepos.R
import com.drarorio.singlepos.SignInActivity
import com.drarorio.singlepos.fragments.MoreFragment

class MoreActivity : BaseNavigationActivity() {

    private lateinit var fragmentContainer: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setLeftIcon(R.drawable.ic_back)
        setRightIcon(R.drawable.ic_logout)
        setToolbarTitle(getString(R.string.more))

        init()
    }

    override fun getLayoutResourceId(): Int = R.layout.activity_more

    /**
     * fragmentContainer must be assigned before loadFragment reads its id.
     */
    private fun init() {
        fragmentContainer = findViewById(R.id.fragmentContainer)
        loadFragment(MoreFragment.newInstance())
        registerEvents()
    }

    private fun registerEvents() {
        imgRightView.setOnClickListener {
            val intent = Intent(this@MoreActivity, SignInActivity::class.java)
            // CLEAR_TOP closes the activities above an existing SignInActivity in the task, so
            // Back does not return to the screens behind logout.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }
    }

    /**
     * replace swaps out any fragment already in the container rather than stacking on it.
     */
    private fun loadFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(fragmentContainer.id, fragment)
            .commit()
    }
}
