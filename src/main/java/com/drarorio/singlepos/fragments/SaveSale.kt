/*
 * Records a sale from the add-sales screen inside the fragment's lifecycle scope. It finds or
 * creates the customer party by mobile number, then stores an order header and an invoice header.
 * It walks the billing items to create missing products and inventory rows or to reduce existing
 * stock, copying those rows to Firestore. Order and invoice items are built per billing item,
 * inserted through the view model, and handed with the headers to saveSalesOrder. The party id
 * must exist before the order header is built, and the order id before the invoice header.
 */
package com.drarorio.singlepos.fragments

import androidx.lifecycle.lifecycleScope
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.database.model.InvoiceItem
import com.drarorio.singlepos.database.model.OrderItem
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.util.FirestoreUtil
import com.drarorio.singlepos.util.MigrationUtil
import kotlinx.coroutines.launch

fun saveSale(addSalesFragment: AddSalesFragment) = addSalesFragment.lifecycleScope.launch {

    val database = MainApplication.instance.database

    val mobileNumber = addSalesFragment.txtMobileNumber.text.trim().toString()
    // Lookup uses the trimmed mobile number; a matching party is reused as stored, so the typed
    // customer name does not replace its name.
    var party: Party? = database?.partyDao()?.findByMobileNumber(mobileNumber)

    if (party == null) {
        party = Party().apply {
            partyName = addSalesFragment.txtCustomerName.text.trim().toString()
            this.mobileNumber = addSalesFragment.txtMobileNumber.text.trim().toString()
        }
    }

    var received = 0.0
    if (addSalesFragment.txtReceivedAmount.text.length > 0) {
        if (addSalesFragment.txtReceivedAmount.text.toString() != ".") {
            received = addSalesFragment.txtReceivedAmount.text.toString().toDouble()
        }
    }

    // A party found by the lookup already has a pid and is updated; a new one is inserted and
    // takes the returned row id.
    if (party.pid != null) {
        database?.partyDao()?.update(party)
    } else {
        val partyId = database?.partyDao()?.insert(party)
        if (partyId != null) {
            party.pid = partyId
        }
    }

    // The header is built only when pid is set, and the non-null assertion below depends on that.
    val orderHeader = party.pid?.let { addSalesFragment.getOrderHeader(it) }


    val orderId =
        addSalesFragment.viewModel.insertOrderHeader(orderHeader!!)

    // The invoice header needs the stored order id, so it is built only after the order header
    // insert returns one.
    val invoiceHeader = orderId?.let { id -> addSalesFragment.getInvoiceHeader(party, id) }

    val invoiceId = invoiceHeader?.let { addSalesFragment.viewModel.insertInvoiceHeader(it) }

    if (orderId != null) {
        orderHeader.orderId = orderId
    }
    invoiceId?.let { id -> invoiceHeader?.invoiceId = id }

    val orderItems = arrayListOf<OrderItem>()
    val invoiceItems = arrayListOf<InvoiceItem>()

    addSalesFragment.billingItemList.forEach { billingItem ->

        if (billingItem.inventoryId == null) {
            billingItem.productId = if (billingItem.productId == null) {
                // A product that is not stored yet is created first and its new id is used, also
                // in the cloud copy uploaded once it is stored
                val product = MigrationUtil.convertBillingItemToProduct(billingItem)
                product.productId = database?.productDao()?.insert(product)!!
                FirestoreUtil.saveObjectToFirestore("Product", product)
                product.productId
            } else {
                billingItem.productId!!
            }

            val inventoryItem = MigrationUtil.convertBillingItemToInventoryItem(billingItem)
            billingItem.inventoryId = database?.inventoryItemDao()?.insert(inventoryItem)
            billingItem.inventoryId?.let { inventoryItem.id = it }
            FirestoreUtil.saveObjectToFirestore("InventoryItem", inventoryItem)
        } else {
            database?.inventoryItemDao()?.getById(billingItem.inventoryId!!)?.let {
                // Stock drops only while openingStock is above zero: with openingStock 3 and
                // quantity 5 it becomes -2, while 0 is left untouched and not uploaded.
                if (it.openingStock > 0) {
                    it.openingStock -= billingItem.quantity
                    database.inventoryItemDao()?.update(it)
                    FirestoreUtil.saveObjectToFirestore("InventoryItem", it)
                }
            }
        }
        val orderItem = MigrationUtil.convertBillingItemToOrderItem(billingItem).apply {
            // Both branches above leave productId set for items that had no inventory id.
            productId = billingItem.productId!!

            orderId?.let { id -> this.orderId = id }
        }
        orderItems.add(orderItem)
        val invoiceItem = MigrationUtil.convertBillingItemToInvoiceItem(billingItem).apply {
            productId = billingItem.productId!!

            invoiceId?.let { invoiceId -> this.invoiceId = invoiceId }
            orderId?.let { id -> this.orderId = id }
        }

        invoiceItems.add(invoiceItem)

    }

    // Items are inserted only after every billing item is processed, and each returned seqId is
    // written back onto the object passed to saveSalesOrder.
    orderItems.forEach {
        val seqId = addSalesFragment.viewModel.insertOrderItem(it)
        seqId?.let { id -> it.seqId = id }
    }

    invoiceItems.forEach {
        val seqId = addSalesFragment.viewModel.insertInvoiceItem(it)
        seqId?.let { id -> it.seqId = id }
    }

    // The final save waits until the fragment is at least in the created state.
    addSalesFragment.lifecycleScope.launchWhenCreated {

        addSalesFragment.saveSalesOrder(invoiceId, party, received, orderHeader, invoiceHeader!!, orderItems, invoiceItems, orderId)
    }
}
