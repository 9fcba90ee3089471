/*
 * Saves the form's billing item, then returns the collected product id list to the caller and
 * closes the activity.
 */
package com.drarorio.singlepos.activities

import android.app.Activity
import android.content.Intent

internal suspend fun AddProductActivity.saveProductAndFinish() {
    val billingItem = getBillingItem()
    productInsertUpdate(billingItem)
    val resultIntent = Intent()
    resultIntent.putExtra("PRODUCT_ID_LIST", productIdList)
    setResult(Activity.RESULT_OK, resultIntent)
    finish()
}
