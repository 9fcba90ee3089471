/*
 * Saves a checkout from the cart screen. It finds or creates the customer by mobile number, then
 * inserts an order header and an invoice header, and turns each billing line into one order item
 * and one invoice item. Lines without an inventory record get a product (if needed) and an
 * inventory item, stored locally and uploaded to Firestore; lines with one have their stock
 * reduced. Ids from each insert feed the next step, so the order of steps matters. Only after
 * every item is inserted are the saved records handed to CartCheckoutCoroutine.
 */
package com.drarorio.singlepos.activities

import androidx.lifecycle.lifecycleScope
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.database.model.InvoiceItem
import com.drarorio.singlepos.database.model.OrderItem
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.util.FirestoreUtil
import com.drarorio.singlepos.util.MigrationUtil

internal suspend fun CartProductListActivity.saveCart() {
        // A party found by mobile number is reused and its name overwritten; a new Party starts
        // with a null pid.
        val party=MainApplication.getInstance().database?.partyDao()?.findByMobileNumber(txtMobileNumber)?: Party()
        party.partyName=txtCustomerName
        party.mobileNumber = txtMobileNumber

        var receivedAmount=0.0;
        // Empty text or a lone "." leaves the received amount at 0.0.
        if(txtReceivedAmount.text.isNotEmpty() && txtReceivedAmount.text.toString()!=".")
        {
            receivedAmount=txtReceivedAmount.text.toString().toDouble()
        }

        if(party.pid!=null)
            MainApplication.getInstance().database?.partyDao()?.update(party)
        else {
            val pid= MainApplication.getInstance().database?.partyDao()?.insert(party)
            if(pid!=null)
                party.pid = pid
        }
        // The order header is built only once party.pid has been set by the update or insert
        // above.
        val orderHeader=party.pid?.let { getOrderHeader(it) }
        val orderId = viewModel.insertOrderHeader(orderHeader!!)
        if(orderId!=null)
            orderHeader.orderId=orderId
        // The invoice header is built only when the order insert returned an id, so invoiceId also
        // depends on orderId.
        val invoiceHeader=orderId?.let { getInvoiceHeader(party, it) }
        val invoiceId = invoiceHeader?.let { viewModel.insertInvoiceHeader(it) }
        if(invoiceId!=null)
            invoiceHeader?.invoiceId=invoiceId

        val orderItemList=ArrayList<OrderItem>()
        val invoiceItemList=ArrayList<InvoiceItem>()
        for(billingItem in billingItemList)
        {
            // A null inventoryId marks a line with no stock record yet; when productId is also
            // null a product is created first, so each line has a productId before its items are
            // built.
            if(billingItem.inventoryId==null) {
                var productId: Long;
                if (billingItem.productId == null) {
                    val product = MigrationUtil.convertBillingItemToProduct(billingItem)
                    productId = MainApplication.getInstance().database?.productDao()?.insert(product)!!
                    // Uploaded once stored, so the cloud copy carries the new id.
                    product.productId = productId
                    FirestoreUtil.saveObjectToFirestore("Product", product)
                } else
                    productId = billingItem.productId!!
                billingItem.productId = productId

                val inventoryItem = MigrationUtil.convertBillingItemToInventoryItem(billingItem)
                // The inserted row id becomes both the line's inventoryId and the stored item's id
                // before upload.
                billingItem.inventoryId = MainApplication.getInstance().database?.inventoryItemDao()?.insert(inventoryItem)
                billingItem.inventoryId?.let { inventoryItem.id = it }
                FirestoreUtil.saveObjectToFirestore("InventoryItem",inventoryItem)
            } else {
                val inventoryItem = MainApplication.getInstance().database?.inventoryItemDao()?.getById(billingItem.inventoryId!!)
                // Stock is reduced only when opening stock is positive: stock 5 with quantity 7
                // becomes -2, while stock 0 is left as is.
                if (inventoryItem != null && inventoryItem.openingStock > 0) {
                    inventoryItem.openingStock -= billingItem.quantity
                    MainApplication.getInstance().database?.inventoryItemDao()?.update(inventoryItem)
                    FirestoreUtil.saveObjectToFirestore( "InventoryItem",inventoryItem)
                }
            }


            // Order and invoice ids are set on the items only when their headers were inserted.
            val orderItem = MigrationUtil.convertBillingItemToOrderItem(billingItem)
            orderItem.productId = billingItem.productId!!
            if (orderId != null)
                orderItem.orderId = orderId
            orderItemList.add(orderItem)

            val invoiceItem = MigrationUtil.convertBillingItemToInvoiceItem(billingItem)
            invoiceItem.productId = billingItem.productId!!
            if (invoiceId != null)
                invoiceItem.invoiceId = invoiceId
            if (orderId != null)
                invoiceItem.orderId = orderId
            invoiceItemList.add(invoiceItem)

        }
        // Items are inserted after the loop, so every product and inventory write comes first;
        // each returned id is kept as the item's seqId.
        for(oi in orderItemList)
        {
            val seqId =viewModel.insertOrderItem(oi)
            if(seqId!=null)
                oi.seqId=seqId
        }
        for(ii in invoiceItemList)
        {
            val seqId =viewModel.insertInvoiceItem(ii)
            if(seqId!=null)
                ii.seqId=seqId
        }

        // The checkout step is launched on the activity's lifecycle scope once it is at least
        // created, and needs a non-null invoice header.
        lifecycleScope.launchWhenCreated {  CartCheckoutCoroutine(this@saveCart, invoiceId, party, receivedAmount, orderHeader, invoiceHeader!!, orderItemList, invoiceItemList, orderId).execute()}
    }
