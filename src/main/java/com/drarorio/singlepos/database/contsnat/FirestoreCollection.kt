/*
 * Firestore collection names kept as constants. Firestore collection IDs are case-sensitive, so
 * changing a value sends every read and write that uses it to another collection.
 */
package com.drarorio.singlepos.database.contsnat

object FirestoreCollection {
    const val COLL_PARTY = "Party"
    const val COLL_PRODUCT = "Product"
    const val COLL_INVOICE_HEADER = "InvoiceHeader"
    const val COLL_INVOICE_ITEM = "InvoiceItem"
    const val COLL_ORDER_HEADER = "OrderHeader"
    const val COLL_ORDER_ITEM = "OrderItem"
    const val COLL_INVENTORY_ITEM = "InventoryItem"
    const val COLL_TRANSACTION = "Transaction"
    const val COLL_RECEIPT = "Receipt"
}
