/*
 * Room access to invoice lines: list all lines, insert one or many (the returned row ids follow
 * list order), delete an invoice's lines, and find an order's lines.
 */
package com.drarorio.singlepos.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.drarorio.singlepos.database.model.InvoiceItem

@Dao
interface InvoiceItemDao {

    @Query("SELECT * FROM sl_invoice_item")
    suspend fun getAll(): List<InvoiceItem>

    @Insert
    suspend fun insert(invoiceItem: InvoiceItem): Long

    @Insert
    suspend fun insertAll(invoiceItems: List<InvoiceItem>): List<Long>

    /**
     * Returns the number of rows deleted, which is 0 when the invoice has none.
     */
    @Query("DELETE FROM InvoiceItem WHERE invoice_id = :invoiceId")
    suspend fun deleteByInvoiceId(invoiceId: Long): Int

    @Query("SELECT * FROM sl_invoice_item WHERE order_header_id = :orderId")
    suspend fun findByOrderId(orderId: Long): List<InvoiceItem>?
}
