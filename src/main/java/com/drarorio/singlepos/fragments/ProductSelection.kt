package com.drarorio.singlepos.fragments

import android.widget.AdapterView
import com.drarorio.singlepos.database.model.InventoryItem
import com.drarorio.singlepos.database.model.Product
import com.drarorio.singlepos.util.FormatUtil

//region Product Selected Listener
suspend fun AddItemFragment.onProductSelected(parent: AdapterView<*>, position: Int)
{
    try{
        // Handle item selection
        product = parent.adapter.getItem(position) as Product

        // The cast throws for a non-Product item, which the catch below logs; inventoryItem may be
        // null.
        inventoryItem = viewModel.getInventoryItemByProduct(product!!.productId)

        // Detach watchers while the fields are filled programmatically
        txtQuantity.removeTextChangedListener(qtyChanger)
        txtDiscountAmount.removeTextChangedListener(discountAmountChanger)

        txtMRP.setText(inventoryItem?.mrp?.let { FormatUtil.formatToTwoDecimal(it) })

        txtSaleRate.setText(inventoryItem?.sellPriceWithTax?.let { FormatUtil.formatToTwoDecimal(
            it) })
        txtQuantity.setText("1")

        // Populate discount fields
        txtDiscountRate.setText(inventoryItem?.discountRate?.let { FormatUtil.decimalFormat(it) })
        txtDiscountAmount.setText(inventoryItem?.discountAmount?.let { FormatUtil.formatToTwoDecimal(it) })
        // Clear field errors
        txtMRP.error = null
        txtQuantity.error = null
        txtDiscountAmount.isEnabled = true


        // Totals are computed once while the watchers are detached, so filling the fields above
        // triggers no recalculation.
        calculateTotalSummaryAmount()

        // Reattached only after every field is filled, so later user edits recalculate again.
        txtQuantity.addTextChangedListener(qtyChanger)
        txtDiscountAmount.addTextChangedListener(discountAmountChanger)
    }
    catch (ex: Exception) {
        ex.printStackTrace()
    }
}
//endregion
