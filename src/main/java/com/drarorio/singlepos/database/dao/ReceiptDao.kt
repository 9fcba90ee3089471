/*
 * Room access to sl_payment_receipt: list, insert, find a receipt by party or by id, and read the
 * highest receipt id.
 */
package com.drarorio.singlepos.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.drarorio.singlepos.database.model.Receipt

@Dao
interface ReceiptDao {

    @Query("SELECT * FROM sl_payment_receipt")
    suspend fun getAll(): List<Receipt>

    @Insert
    suspend fun insert(vararg receipts: Receipt)

    @Insert
    suspend fun insertAll(receipts: List<Receipt>)

    /**
     * partyId is compared as text. If the party has several receipts, only the first row is
     * returned.
     */
    @Query("SELECT * FROM sl_payment_receipt WHERE partyId = :partyId")
    fun findByPartyId(partyId: String?): Receipt?

    @Query("SELECT MAX(id) as receipt_id FROM sl_payment_receipt LIMIT 1")
    suspend fun getLastReceiptNumber(): Long

    @Query("SELECT * FROM sl_payment_receipt WHERE id = :receiptId")
    suspend fun findById(receiptId: Long): Receipt
}
