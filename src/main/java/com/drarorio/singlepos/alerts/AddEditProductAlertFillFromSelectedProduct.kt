/*
 * Extension for AddEditProductAlert that takes the product picked from the name dropdown and
 * fetches its inventory item through the view model. It then fills the price, quantity and
 * discount fields from that item and recomputes the summary. Any exception is printed and
 * swallowed, which leaves the fields filled only as far as the code had reached.
 */
package com.drarorio.singlepos.alerts

import android.widget.AdapterView

import com.drarorio.singlepos.database.model.Product
import com.drarorio.singlepos.util.FormatUtil
import com.drarorio.singlepos.util.KeyboardUtil

/**
 * Because it is a suspend function, it must run in a coroutine; the inventory lookup finishes
 * before any field is touched.
 */
suspend fun AddEditProductAlert.fillFromSelectedProduct(parent: AdapterView<*>, position: Int){
    try {
        product = parent.adapter.getItem(position) as Product
        inventoryItem = viewModel.getInventoryItemByProduct(product!!.productId)

        // Detach watchers while the fields are filled from the selected product
        txtQuantity.removeTextChangedListener(qtyChanger)
        txtDiscountAmount.removeTextChangedListener(discountAmountChanger)

        // When no inventory item is found, setText gets null and the field is left empty.
        txtMRP.setText(inventoryItem?.mrp?.let { FormatUtil.formatToTwoDecimal(it) })
        txtSaleRate.setText(inventoryItem?.sellPriceWithTax?.let { FormatUtil.formatToTwoDecimal(it) })
        txtQuantity.setText("1")
        txtDiscountRate.setText(inventoryItem?.discountRate?.let { FormatUtil.decimalFormat(it) })
        txtDiscountAmount.setText(inventoryItem?.discountAmount?.let { FormatUtil.formatToTwoDecimal(it) })
        txtMRP.error = null
        txtQuantity.error = null
        txtDiscountAmount.isEnabled = true
        // The summary is computed once, after every field is set and while both watchers are still
        // detached.
        calculateTotalSummaryAmount()

        // The watchers are attached again only now, so later user edits to quantity or discount
        // amount still trigger them.
        txtQuantity.addTextChangedListener(qtyChanger)
        txtDiscountAmount.addTextChangedListener(discountAmountChanger)
        KeyboardUtil.hideKeyboard(btnSave)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
