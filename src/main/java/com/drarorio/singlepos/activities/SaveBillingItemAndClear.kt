/*
 * Saves the form's billing item, then clears the form for another entry.
 */
package com.drarorio.singlepos.activities

internal suspend fun AddProductActivity.saveBillingItemAndClear() {
    val billingItem = getBillingItem()
    productInsertUpdate(billingItem)
    clearUI()
}
