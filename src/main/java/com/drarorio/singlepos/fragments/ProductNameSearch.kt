package com.drarorio.singlepos.fragments

import android.widget.ArrayAdapter

suspend fun AddItemFragment.onProductNameTextChanged(s: CharSequence?) {
    val products = viewModel.getProductsByName(s.toString())
    val adapter = ArrayAdapter(
        requireContext(),
        android.R.layout.simple_dropdown_item_1line,
        products!!
    )
    txtProductName.setAdapter(adapter)

    // A change caused by choosing a product keeps prices locked and resets the flag; typing
    // unlocks prices and clears stale values.
    if(isProductSelected) {
        allowEditPrice(false)
        isProductSelected = false
    }
    else {
        allowEditPrice(true)

        txtMRP.setText("")
        txtSaleRate.setText("")
        txtDiscountRate.setText("")
        txtDiscountAmount.setText("")
        txtSubtotal.setText("")
        txtTotalAmount.setText("")
    }

}
