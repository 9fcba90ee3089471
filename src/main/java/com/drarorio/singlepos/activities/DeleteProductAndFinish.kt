package com.drarorio.singlepos.activities

import android.app.Activity
import android.content.Intent

import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.database.model.InventoryItem
import com.drarorio.singlepos.util.FirestoreUtil

internal suspend fun AddProductActivity.deleteProductAndFinish() {
    // A null product throws NullPointerException here, before anything is deleted.
    MainApplication.instance.database?.productDao()?.delete(product!!)

    var toDeleteInventoryItem: InventoryItem? = null
    MainApplication.instance.database?.inventoryItemDao()?.get(product?.productId!!)?.let {
        toDeleteInventoryItem = it
    }

    // If no inventory item was found, this throws after the product row is already deleted.
    MainApplication.instance.database?.inventoryItemDao()?.delete(toDeleteInventoryItem!!)

    FirestoreUtil.deleteObjectToFirestore("Product", product)
    FirestoreUtil.deleteObjectToFirestore("InventoryItem", toDeleteInventoryItem)

    val resultIntent = Intent()
    resultIntent.putExtra("PRODUCT_DELETED", true)
    // The caller receives the deleted product's id from the in-memory object.
    resultIntent.putExtra("PRODUCT_ID", product?.productId)
    setResult(Activity.RESULT_OK, resultIntent)
    finish()
}
