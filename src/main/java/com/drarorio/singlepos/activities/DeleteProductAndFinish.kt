/*
 * Deletes the activity's product and its inventory item, if any, from the local database and then
 * from Firestore. It then hands back a result that flags the deletion and carries the product id,
 * and closes the activity.
 */
package com.drarorio.singlepos.activities

import android.app.Activity
import android.content.Intent

import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.database.model.InventoryItem
import com.drarorio.singlepos.util.FirestoreUtil

internal suspend fun AddProductActivity.deleteProductAndFinish() {
    var toDeleteInventoryItem: InventoryItem? = null
    // The !! throws when product or its productId is null, before anything is deleted.
    MainApplication.instance.database?.inventoryItemDao()?.get(product?.productId!!)?.let {
        toDeleteInventoryItem = it
    }

    // A product with no inventory item has only its own row to delete. The inventory row is
    // deleted before its product.
    toDeleteInventoryItem?.let { MainApplication.instance.database?.inventoryItemDao()?.delete(it) }
    MainApplication.instance.database?.productDao()?.delete(product!!)

    // The remote deletes run only after the local ones and use the same objects.
    FirestoreUtil.deleteObjectToFirestore("Product", product)
    toDeleteInventoryItem?.let { FirestoreUtil.deleteObjectToFirestore("InventoryItem", it) }

    val resultIntent = Intent()
    resultIntent.putExtra("PRODUCT_DELETED", true)
    resultIntent.putExtra("PRODUCT_ID", product?.productId)
    setResult(Activity.RESULT_OK, resultIntent)
    finish()
}
