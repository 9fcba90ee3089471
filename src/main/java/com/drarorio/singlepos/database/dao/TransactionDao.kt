/*
 * Room access to transactions: list, insert (returning the row id), delete by reference and type,
 * find by party or by code, and total a party's balances against its received amounts.
 */
package com.drarorio.singlepos.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.drarorio.singlepos.database.model.Transaction

@Dao
interface TransactionDao {

    @Query("SELECT * FROM sl_transactions")
    suspend fun getAll(): List<Transaction>

    @Insert
    suspend fun insert(transaction: Transaction) : Long

    @Insert
    suspend fun insertAll(transactions: List<Transaction>)

    /**
     * Transaction is quoted because TRANSACTION is an SQL keyword. Only rows that match both the
     * reference id and the type code are deleted, and the count of deleted rows is returned.
     */
    @Query("DELETE FROM 'Transaction' WHERE reference_id = :referenceId AND transaction_type_code = :typeCode")
    suspend fun deleteByReferenceId(referenceId: Long, typeCode: String): Int

    @Query("SELECT * FROM sl_transactions WHERE party_id = :partyId")
    suspend fun findByPartyId(partyId: Long): List<Transaction>

    @Query("SELECT * FROM sl_transactions WHERE code = :typeCode LIMIT 1")
    fun findByCode(typeCode: String?): Transaction?

    @Query("SELECT (SUM(balance_amount) - SUM(received_amount)) AS amountSum " +
            "FROM sl_invoice_header JOIN sl_transactions ON sl_invoice_header.party_id = sl_transactions.party_id " +
            "WHERE sl_transactions.party_id = :partyId " +
            "ORDER BY created_at DESC")
    /**
     * The inner join needs at least one invoice header and one transaction for the party.
     * Otherwise the sums are NULL and the result is null.
     */
    suspend fun findTransactionValueByPartyId(partyId: Long): Double?
}
