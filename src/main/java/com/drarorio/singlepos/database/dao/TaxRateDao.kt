/*
 * Room access to sl_tax_rate: list all rows, look one up by name or code, insert, delete one row
 * or clear the table.
 */
package com.drarorio.singlepos.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.drarorio.singlepos.database.model.TaxRate

@Dao
interface TaxRateDao {
    @Query("SELECT * FROM sl_tax_rate")
    suspend fun getAll(): List<TaxRate>

    /**
     * This is not a suspend function, so it blocks the caller until the insert finishes.
     */
    @Insert
    fun insert(vararg taxRate: TaxRate)

    @Insert
    suspend fun insertAll(taxRates: List<TaxRate>)

    @Delete
    fun delete(taxRate: TaxRate)

    @Query("DELETE FROM sl_tax_rate")
    suspend fun deleteAll()

    /**
     * If several rows share a name, the first is returned. A null name matches nothing and gives
     * null.
     */
    @Query("SELECT * FROM sl_tax_rate WHERE name = :taxName")
    fun findByName(taxName: String?): TaxRate?

    @Query("SELECT * FROM sl_tax_rate WHERE code = :taxCode LIMIT 1")
    fun findByCode(taxCode: String?): TaxRate?
}
