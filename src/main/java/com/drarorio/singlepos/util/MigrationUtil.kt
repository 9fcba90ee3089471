/*
 * Copies fields from a BillingItem into the Product, InventoryItem, OrderItem and InvoiceItem
 * models, each a fresh object built with apply. Only the listed fields are set, and all others
 * keep the models' constructor defaults. The order and invoice conversions copy the same nine
 * fields, and neither carries a product or inventory id.
 */
package com.drarorio.singlepos.util

import com.drarorio.singlepos.database.model.BillingItem
import com.drarorio.singlepos.database.model.InventoryItem
import com.drarorio.singlepos.database.model.InvoiceItem
import com.drarorio.singlepos.database.model.OrderItem
import com.drarorio.singlepos.database.model.Product

class MigrationUtil {

    companion object {
        fun convertBillingItemToProduct(billingItem: BillingItem) = Product().apply {
            // A missing product id becomes 0L rather than null.
            productId = billingItem.productId ?: 0L
            productName = billingItem.productName
            productCode = billingItem.productCode
            hsn_sac_code = billingItem.hsnCode
            brandName = billingItem.brandName
            shortName = billingItem.shortName
            productCategory = billingItem.productCategory
        }

        fun convertBillingItemToInventoryItem(billingItem: BillingItem) = InventoryItem().apply {
            // The ids are assigned only when present, so a null id leaves the InventoryItem's
            // default in place instead of throwing on !!.
            if (billingItem.productId != null) {
                productId = billingItem.productId!!
            }
            if (billingItem.inventoryId != null) {
                id = billingItem.inventoryId!!
            }
            sellPrice = billingItem.sellPrice
            sellPriceWithTax = billingItem.sellPriceWithTax
            mrp = billingItem.mrp
            taxPercentage = billingItem.taxPercentage
            taxAmount = billingItem.taxAmount
            discountAmount = billingItem.discountAmount
            discountRate = billingItem.discountRate
            taxIncluded = billingItem.taxIncluded
            // Stock levels, purchase price, batch and expiry are copied only here, and the order
            // and invoice conversions drop them.
            openingStock = billingItem.openingStock
            minimumStock = billingItem.minimumStock
            purchasePrice = billingItem.purchasePrice
            batchNumber = billingItem.batchNumber
            expiryDate = billingItem.expiryDate
        }

        fun convertBillingItemToOrderItem(billingItem: BillingItem) = OrderItem().apply {
            productName = billingItem.productName
            mrp = billingItem.mrp
            sellPrice = billingItem.sellPrice
            sellPriceWithTax = billingItem.sellPriceWithTax
            quantity = billingItem.quantity
            // The billing discount amount, not the rate, becomes the per-item discount.
            itemDiscount = billingItem.discountAmount
            taxPercentage = billingItem.taxPercentage
            taxAmount = billingItem.taxAmount
            taxIncluded = billingItem.taxIncluded
        }

        /**
         * Copies exactly the fields that the OrderItem conversion copies.
         */
        fun convertBillingItemToInvoiceItem(billingItem: BillingItem) = InvoiceItem().apply {
            productName = billingItem.productName
            mrp = billingItem.mrp
            sellPrice = billingItem.sellPrice
            sellPriceWithTax = billingItem.sellPriceWithTax
            quantity = billingItem.quantity
            itemDiscount = billingItem.discountAmount
            taxPercentage = billingItem.taxPercentage
            taxAmount = billingItem.taxAmount
            taxIncluded = billingItem.taxIncluded
        }
    }
}
