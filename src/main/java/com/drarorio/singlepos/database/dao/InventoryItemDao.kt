/*
 * Room access to sl_inventory_item: list rows newest first by created_on, fetch one by product_id
 * or by row id, insert, update and delete.
 */
package com.drarorio.singlepos.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.drarorio.singlepos.database.model.InventoryItem

@Dao
interface InventoryItemDao {

    @Query("SELECT * FROM sl_inventory_item ORDER BY created_on DESC")
    suspend fun getAll(): List<InventoryItem>

    /**
     * This matches product_id, not the row id. If a product has several inventory rows, only the
     * first comes back; if it has none, the result is null.
     */
    @Query("SELECT * FROM sl_inventory_item WHERE product_id = :productId")
    suspend fun get(productId: Long): InventoryItem?

    @Query("SELECT * FROM sl_inventory_item WHERE id = :inventoryId")
    suspend fun getById(inventoryId: Long): InventoryItem?

    @Insert
    suspend fun insert(inventoryItem: InventoryItem): Long

    @Insert
    suspend fun insertAll(inventoryItems: List<InventoryItem>): List<Long>

    /**
     * Rows are matched by primary key. The result is the number of rows changed, which is 0 when
     * no row has that key.
     */
    @Update
    suspend fun update(inventoryItem: InventoryItem): Int

    @Delete
    suspend fun delete(inventoryItem: InventoryItem)
}
