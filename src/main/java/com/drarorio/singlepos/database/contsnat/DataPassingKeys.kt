/*
 * String keys for storing values in key-value containers and reading them back. The writer and the
 * reader must use the same constant, because entries are matched by exact string.
 */
package com.drarorio.singlepos.database.contsnat

/**
 * Each value is its constant's name without KEY_, and no two values are equal. KEY_PRODUCT_ID and
 * KEY_PRODUCT_ID_LIST are therefore separate entries, even though one name begins the other.
 */
object DataPassingKeys {
    const val KEY_COUNTRY_CODE = "COUNTRY_CODE"
    const val KEY_SMS_CODE = "SMS_CODE"
    const val KEY_MOBILE_NUMBER = "MOBILE_NUMBER"
    const val KEY_VERIFICATION_ID = "VERIFICATION_ID"
    const val KEY_CUSTOMER_NAME = "CUSTOMER_NAME"
    const val KEY_CUSTOMER_MOBILE = "CUSTOMER_MOBILE"
    const val KEY_PRODUCT_DATA = "PRODUCT_DATA"
    const val KEY_PRODUCT_ID = "PRODUCT_ID"
    const val KEY_PRODUCT_DELETED = "PRODUCT_DELETED"
    const val KEY_BILLING_ITEM_LIST = "BILLING_ITEM_LIST"
    const val KEY_PARTY_DATA = "PARTY_DATA"
    const val KEY_PARTY_ID = "PARTY_ID"
    const val KEY_PARTY_DELETED = "PARTY_DELETED"
    const val KEY_PARTY_MOBILE = "PARTY_MOBILE"
    const val KEY_PARTY_BALANCE = "PARTY_BALANCE"
    const val KEY_ORDER_ID = "ORDER_ID"
    const val KEY_PRODUCT_LIST = "PRODUCT_LIST"
    const val KEY_PRODUCT_INVENTORY_ITEM = "PRODUCT_INVENTORY_ITEM"
    const val KEY_SALES_FILTER = "SALES_FILTER"
    const val KEY_DUE_CUSTOMERS = "DUE_CUSTOMERS"
    const val KEY_REFERENCE_ID = "REFERENCE_ID"
    const val KEY_RECEIPT_TYPE = "RECEIPT_TYPE"
    const val KEY_PRODUCT_ID_LIST = "PRODUCT_ID_LIST"
}
