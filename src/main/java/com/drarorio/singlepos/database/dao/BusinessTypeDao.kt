/*
 * Room access to sl_business_type: list all rows, look one up by name or code, insert, delete one
 * row or clear the table.
 */
package com.drarorio.singlepos.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.drarorio.singlepos.database.model.BusinessType

@Dao
interface BusinessTypeDao {
    @Query("SELECT * FROM sl_business_type")
    suspend fun getAll(): List<BusinessType>

    /**
     * This is not a suspend function, so it blocks the caller. Under Room's default conflict
     * strategy, a duplicate primary key throws.
     */
    @Insert
    fun insert(vararg businessType: BusinessType)

    @Insert
    suspend fun insertAll(businessTypes: List<BusinessType>)

    @Delete
    fun delete(businessType: BusinessType)

    @Query("DELETE FROM sl_business_type")
    suspend fun deleteAll()

    /**
     * If several rows share a name, the first is returned. A null name matches nothing and gives
     * null.
     */
    @Query("SELECT * FROM sl_business_type WHERE name = :typeName")
    fun findByName(typeName: String?): BusinessType?

    @Query("SELECT * FROM sl_business_type WHERE code = :typeCode LIMIT 1")
    fun findByCode(typeCode: String?): BusinessType?
}
