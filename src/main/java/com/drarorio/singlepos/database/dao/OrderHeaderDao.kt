/*
 * Room access to sl_order_header: list, insert, update, look up by id, take the newest orders by
 * created_at, and total the sales for each recent day.
 */
package com.drarorio.singlepos.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.drarorio.singlepos.database.model.OrderHeader
import com.drarorio.singlepos.database.model.SalesTotal

@Dao
interface OrderHeaderDao {

    @Query("SELECT * FROM sl_order_header")
    suspend fun getAll(): List<OrderHeader>

    @Insert
    suspend fun insert(orderHeader: OrderHeader): Long

    @Insert
    suspend fun insertAll(orderHeaders: List<OrderHeader>): List<Long>

    @Update
    suspend fun update(orderHeader: OrderHeader): Int

    @Query("SELECT * FROM sl_order_header WHERE id = :orderId")
    suspend fun findById(orderId: Int): OrderHeader?

    @Query("SELECT * FROM sl_order_header ORDER BY created_at DESC LIMIT :limit")
    suspend fun findLast(limit: Int): List<OrderHeader?>?

    @Query("SELECT created_at, SUM(total_amount) AS total_sales " +
            "FROM sl_order_header " +
            "WHERE strftime('%Y-%m-%d', created_at / 1000, 'unixepoch') >= " +
            "date('now', '-6 days') " +
            "GROUP BY strftime('%Y-%m-%d', created_at / 1000, 'unixepoch') " +
            "ORDER BY created_at DESC " +
            "LIMIT 7")
    /**
     * created_at is divided by 1000 and grouped by UTC calendar day, from six days ago through
     * today. Days without orders give no row. For example, orders of 20 and 30 on the same day
     * give one row with total_sales 50.
     */
    suspend fun findTotalSalesForDays(): List<SalesTotal?>?
}
