package com.drarorio.singlepos.viewmodel

import androidx.lifecycle.ViewModel

import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.database.model.BusinessCategory
import com.drarorio.singlepos.database.model.BusinessType
import com.drarorio.singlepos.database.model.InventoryItem
import com.drarorio.singlepos.database.model.InvoiceHeader
import com.drarorio.singlepos.database.model.InvoiceItem
import com.drarorio.singlepos.database.model.OrderHeader
import com.drarorio.singlepos.database.model.OrderItem
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.database.model.Product
import com.drarorio.singlepos.database.model.ProductInventoryItem
import com.drarorio.singlepos.database.model.TaxRate

/**
 * Offers the same calls as PaymentViewModel, plus the single-row insertOrderItem and
 * insertInvoiceItem. A change to a shared call here does not carry over to that class.
 */
class ProductViewModel : ViewModel() {
    /**
     * Suspends, and returns null without reaching productDao when the database is null. Every
     * method below follows the same rule.
     */
    suspend fun insertProductList(productList: List<Product>?): List<Long>? {
        return MainApplication.instance.database?.productDao()?.insertAll(productList ?: return null)
    }

    suspend fun insertParty(party: Party?): Long? {
        return MainApplication.instance.database?.partyDao()?.insert(party ?: return null)
    }

    suspend fun insertInventoryItemList(inventoryItemList: List<InventoryItem>?): List<Long>? {
        return MainApplication.instance.database?.inventoryItemDao()?.insertAll(inventoryItemList ?: return null)
    }

    suspend fun insertOrderHeader(orderHeader: OrderHeader?): Long? {
        return MainApplication.instance.database?.orderHeaderDao()?.insert(orderHeader ?: return null)
    }

    suspend fun insertOrderItemList(orderItemList: List<OrderItem>?): List<Long>? {
        return MainApplication.instance.database?.orderItemDao()?.insertAll(orderItemList ?: return null)
    }

    /**
     * Single-row counterpart of insertOrderItemList. A null Long can mean the database was absent,
     * in which case insert was never called.
     */
    suspend fun insertOrderItem(orderItem: OrderItem?): Long? {
        return MainApplication.instance.database?.orderItemDao()?.insert(orderItem ?: return null)
    }

    suspend fun insertInvoiceHeader(invoiceHeader: InvoiceHeader?): Long? {
        return MainApplication.instance.database?.invoiceHeaderDao()?.insert(invoiceHeader ?: return null)
    }

    suspend fun insertInvoiceItemList(invoiceItemList: List<InvoiceItem>?): List<Long>? {
        return MainApplication.instance.database?.invoiceItemDao()?.insertAll(invoiceItemList ?: return null)
    }

    /**
     * Single-row counterpart of insertInvoiceItemList, with the same null meaning as
     * insertOrderItem.
     */
    suspend fun insertInvoiceItem(invoiceItem: InvoiceItem?): Long? {
        return MainApplication.instance.database?.invoiceItemDao()?.insert(invoiceItem ?: return null)
    }

    /**
     * A null list can mean the database was absent. Keep that apart from an empty list when
     * showing matches.
     */
    suspend fun getPartiesByName(partyName: String?): List<Party>? {
        return MainApplication.instance.database?.partyDao()?.findPartiesByName(partyName)
    }

    suspend fun getPartyByName(partyName: String?): Party? {
        return MainApplication.instance.database?.partyDao()?.findByName(partyName)
    }

    suspend fun getPartyByMobileNumber(mobileNumber: String?): Party? {
        return MainApplication.instance.database?.partyDao()?.findByMobileNumber(mobileNumber)
    }

    suspend fun getPartiesByNameOrMobile(query: String?): List<Party>? {
        return MainApplication.instance.database?.partyDao()?.findParty(query)
    }

    suspend fun getPartyByPartyId(partyId: Long): Party? {
        return MainApplication.instance.database?.partyDao()?.findByPartyId(partyId)
    }

    suspend fun getPartiesMobileNumber(mobileNumber: String?): List<String>? {
        return MainApplication.instance.database?.partyDao()?.findMobileNumbers(mobileNumber)
    }

    suspend fun getProductById(productId: Long): Product? {
        return MainApplication.instance.database?.productDao()?.findProductById(productId)
    }

    suspend fun getProductsByName(productName: String?): List<Product>? {
        return MainApplication.instance.database?.productDao()?.findProducts(productName ?: return null)
    }

    /**
     * The key is a product id, passed unchanged to get().
     */
    suspend fun getInventoryItemByProduct(productId: Long): InventoryItem? {
        return MainApplication.instance.database?.inventoryItemDao()?.get(productId)
    }

    suspend fun getBusinessTypes(): List<BusinessType>? {
        return MainApplication.instance.database?.businessTypeDao()?.getAll()
    }

    suspend fun getBusinessCategories(): List<BusinessCategory>? {
        return MainApplication.instance.database?.businessCategoryDao()?.getAll()
    }

    /**
     * Returns ProductInventoryItem rows from productDao rather than plain Product.
     */
    suspend fun getAllProducts(): List<ProductInventoryItem>? {
        return MainApplication.instance.database?.productDao()?.findProductInventoryItems()
    }

    suspend fun getTaxList(): List<TaxRate>? {
        return MainApplication.instance.database?.taxRateDao()?.getAll()
    }
}
