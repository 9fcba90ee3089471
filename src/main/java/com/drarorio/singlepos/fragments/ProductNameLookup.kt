/*
 * Refreshes the product-name dropdown with products matching the query through the fragment's view
 * model, then clears the flag that was set when a product was picked from the list.
 */
package com.drarorio.singlepos.fragments

import android.widget.ArrayAdapter

class ProductNameLookup(
    private val fragment: AddSalesFragmentNew,
    private val query: CharSequence
) {

    suspend fun run() {
        val recentProductNames = fragment.viewModel.getProductsByName(query.toString())
        val productNameAdapter = ArrayAdapter(
            fragment.requireContext(),
            android.R.layout.simple_dropdown_item_1line,
            recentProductNames
        )
        fragment.txtProductName.setAdapter(productNameAdapter)
        if (fragment.isProductSelected) {
            fragment.isProductSelected = false // Reset the flag
        }
    }
}
