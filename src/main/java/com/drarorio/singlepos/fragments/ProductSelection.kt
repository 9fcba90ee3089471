/*
 * Loads the product picked from an adapter list into the sales fragment, fills its price, quantity
 * and discount fields from the product's inventory item, and recalculates totals. Text listeners
 * are detached while fields are filled, then reattached.
 */
package com.drarorio.singlepos.fragments

import android.widget.AdapterView
import com.drarorio.singlepos.database.model.Product
import com.drarorio.singlepos.util.FormatUtil
import com.drarorio.singlepos.util.KeyboardUtil

class ProductSelection(
    private val fragment: AddSalesFragmentNew,
    private val parent: AdapterView<*>,
    private val position: Int
) {

    /**
     * Any exception, including a failed cast, is printed and swallowed, so fields may stay partly
     * filled.
     */
    suspend fun run() {
        try {
            // Throws ClassCastException if the adapter item is not a Product.
            val selectedProduct = parent.adapter.getItem(position) as Product
            fragment.product = selectedProduct
            fragment.inventoryItem =
                fragment.viewModel.getInventoryItemByProduct(selectedProduct.productId)
            // Remove the text change listener before setting text
            fragment.txtQuantity.removeTextChangedListener(fragment.qtyChanger)
            // These listeners stay off until all fields and totals are set.
            fragment.txtDiscountAmount.removeTextChangedListener(fragment.discountAmountChanger)

            // Set text for MRP, sale rate, quantity and discounts
            fragment.txtMRP.setText(fragment.inventoryItem?.mrp?.let {
                FormatUtil.formatToTwoDecimal(
                    it
                )
            })
            fragment.txtSaleRate.setText(fragment.inventoryItem?.sellPriceWithTax?.let {
                FormatUtil.formatToTwoDecimal(
                    it
                )
            })
            fragment.txtQuantity.setText("1")
            fragment.txtDiscountRate.setText(fragment.inventoryItem?.discountRate?.let {
                // Discount rate uses decimalFormat, unlike the two-decimal amounts.
                FormatUtil.decimalFormat(
                    it
                )
            })
            fragment.txtDiscountAmount.setText(fragment.inventoryItem?.discountAmount?.let {
                FormatUtil.formatToTwoDecimal(
                    it
                )
            })
            fragment.txtMRP.setError(null)
            fragment.txtQuantity.setError(null)
            fragment.txtDiscountAmount.isEnabled = true
            // Totals are computed once, after every field is filled.
            fragment.calculateTotalSummaryAmount()
            // Add the text change listener back
            fragment.txtQuantity.addTextChangedListener(fragment.qtyChanger)
            fragment.txtDiscountAmount.addTextChangedListener(fragment.discountAmountChanger)
            KeyboardUtil.hideKeyboard(fragment.btnSave)
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }
}
