/*
 * Suspend extension that refreshes the product-name dropdown with the products the view model
 * finds for the typed text. It also clears the selected-product flag.
 */
package com.drarorio.singlepos.alerts

import android.widget.ArrayAdapter

suspend fun AddEditProductAlert.onTextChanged(s: CharSequence?){
    val products = viewModel.getProductsByName(s.toString())
    val productAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line, products!!)
    txtProductName.setAdapter(productAdapter)
    if (isProductSelected) {
        isProductSelected = false
    }
}
