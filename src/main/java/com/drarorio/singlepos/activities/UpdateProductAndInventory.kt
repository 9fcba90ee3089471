/*
 * Writes the edited product and inventory item to the local database, skipping whichever is null,
 * then saves both to Firestore, passing them even when null.
 */
package com.drarorio.singlepos.activities

import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.util.FirestoreUtil

internal suspend fun AddProductActivity.updateProductAndInventory() {
    product?.let { MainApplication.instance.database?.productDao()?.update(it) }
    inventoryItem?.let {
        MainApplication.instance.database?.inventoryItemDao()?.update(it)
    }
    FirestoreUtil.saveObjectToFirestore("Product", product)
    FirestoreUtil.saveObjectToFirestore("InventoryItem", inventoryItem)
}
