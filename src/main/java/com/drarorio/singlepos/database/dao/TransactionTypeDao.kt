/*
 * Room access to sl_transaction_type: list all rows, insert, and look one up by name or code.
 */
package com.drarorio.singlepos.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.drarorio.singlepos.database.model.TransactionType

@Dao
interface TransactionTypeDao {
    @Query("SELECT * FROM sl_transaction_type")
    suspend fun getAll(): List<TransactionType>

    /**
     * This is not a suspend function, so it blocks the caller. A duplicate primary key throws
     * under the default conflict strategy.
     */
    @Insert
    fun insert(vararg transactionType: TransactionType)

    @Insert
    suspend fun insertAll(transactionTypes: List<TransactionType>)

    /**
     * If several rows share a name, the first is returned. A null name matches nothing and gives
     * null.
     */
    @Query("SELECT * FROM sl_transaction_type WHERE name = :typeName")
    fun findByName(typeName: String?): TransactionType?

    @Query("SELECT * FROM sl_transaction_type WHERE code = :typeCode LIMIT 1")
    fun findByCode(typeCode: String?): TransactionType?
}
