/*
 * Room access to sl_business_category: list all rows, look one up by name or code, insert, delete
 * one row or clear the table.
 */
package com.drarorio.singlepos.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.drarorio.singlepos.database.model.BusinessCategory

@Dao
interface BusinessCategoryDao {

    @Query("SELECT * FROM sl_business_category")
    suspend fun getAll(): List<BusinessCategory>

    /**
     * This is not a suspend function, so it blocks the caller. Under Room's default conflict
     * strategy, a duplicate primary key makes it throw.
     */
    @Insert
    fun insert(vararg businessCategory: BusinessCategory)

    @Insert
    suspend fun insertAll(businessCategories: List<BusinessCategory>)

    @Delete
    fun delete(businessCategory: BusinessCategory)

    @Query("DELETE FROM sl_business_category")
    suspend fun deleteAll()

    /**
     * There is no LIMIT, so if several rows share a name, the first is returned. A null name
     * matches nothing and gives null.
     */
    @Query("SELECT * FROM sl_business_category WHERE name = :typeName")
    fun findByName(typeName: String?): BusinessCategory?

    @Query("SELECT * FROM sl_business_category WHERE code = :typeCode LIMIT 1")
    fun findByCode(typeCode: String?): BusinessCategory?
}
