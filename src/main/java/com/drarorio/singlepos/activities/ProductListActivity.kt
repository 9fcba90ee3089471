/*
 * Hosts a ProductListFragment under the shared navigation toolbar: onCreate sets a back icon and
 * the products title, then binds the container frame and swaps the fragment into it.
 */
package com.drarorio.singlepos.activities

import android.os.Bundle
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.drarorio.singlepos.BaseNavigationActivity
import com.drarorio.singlepos.R
import com.drarorio.singlepos.fragments.ProductListFragment

class ProductListActivity : BaseNavigationActivity() {

    private lateinit var fragmentContainer: FrameLayout

    override fun getLayoutResourceId(): Int = R.layout.activity_product_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLeftIcon(R.drawable.ic_back)
        setToolbarTitle(getString(R.string.products))
        init()
           }
    private fun init() {
        fragmentContainer = findViewById(R.id.fragmentContainer)
        loadFragment(ProductListFragment.newInstance("", ""))
    }
    private fun loadFragment(fragment: Fragment){
        // replace drops any fragment already in the container, so a repeated load shows only the
        // newest one.
        supportFragmentManager.beginTransaction().replace(fragmentContainer.id, fragment).commit()
    }

}
