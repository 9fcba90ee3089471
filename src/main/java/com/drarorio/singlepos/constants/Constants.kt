/*
 * Groups fixed values used across the app: a companion object with plain numeric and string
 * settings, and nested enums for printer, connection, transaction, receipt, size, sales-filter and
 * broadcast choices. Several of the enums carry a value that differs from the constant's name.
 */
package com.drarorio.singlepos.constants

class Constants {
    companion object {
        val VERIFICATION_CODE_LENGTH = 6
        val RESEND_OTP_MINUTES = 1
        val FIREBASE_DB_NAME = "SlantBillBook"
    }

    enum class PrinterType {
        THERMAL,
        REGULAR
    }

    enum class ConnectionType {
        USB,
        BLUETOOTH,
        WIFI
    }

    enum class TransactionType(val value: String) {
        SALE("SALE"),
        /**
         * The value uses a hyphen where the name uses an underscore, so name and value cannot be
         * swapped for each other.
         */
        PAYMENT_IN("PAYMENT-IN")
    }

    enum class ReceiptType(val value: String) {
        INVOICE("INVOICE"),
        RECEIPT("RECEIPT")
    }

    enum class PrinterSize(val value: Int) {
        TWO_INCH(2),
        THREE_INCH(3)
    }

    enum class SalesFilter(val value: String) {
        ALL("All"),
        TODAY("Today"),
        YESTERDAY("Yesterday"),
        WEEK("Last 7 Days"),
        MONTH("Last 30 Days")
    }

    /**
     * Broadcast actions for invoice changes, read by InvoiceDataReceiver.
     */
    enum class IntentFilterActions(val value: String) {
        INVOICE_UPDATED("com.drarorio.singlepos.INVOICE_UPDATED"),
        INVOICE_DELETED("com.drarorio.singlepos.INVOICE_DELETED")
    }
}
