/*
 * Room access to sl_order_item: list, insert, delete an order's items, find items by receipt_no,
 * and rank today's best-selling item names.
 */
package com.drarorio.singlepos.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.drarorio.singlepos.database.model.OrderItem
import com.drarorio.singlepos.database.model.TopSellingProduct

@Dao
interface OrderItemDao {

    @Query("SELECT * FROM sl_order_item")
    suspend fun getAll(): List<OrderItem>

    @Insert
    suspend fun insert(orderItem: OrderItem): Long

    @Insert
    suspend fun insertAll(orderItems: List<OrderItem>): List<Long>

    @Query("DELETE FROM OrderItem WHERE order_id = :orderId")
    suspend fun deleteByOrderId(orderId: Long): Int

    /**
     * Items are matched on receipt_no, the same column that findTopSellingItems joins to
     * sl_order_header.id.
     */
    @Query("SELECT * FROM sl_order_item WHERE receipt_no = :orderId")
    suspend fun findByOrderId(orderId: Int): List<OrderItem>?

    @Query("""
    SELECT
        item_name AS product_name,
        SUM(quantity) AS total_quantity,
        SUM(amount) AS total_amount
    FROM sl_order_item
    LEFT JOIN sl_order_header ON sl_order_item.receipt_no = sl_order_header.id
    WHERE strftime('%Y-%m-%d', sl_order_header.created_at / 1000, 'unixepoch') = strftime('%Y-%m-%d', 'now')
        AND sl_order_header.order_type = 10
    GROUP BY item_name
    ORDER BY total_quantity DESC
    LIMIT :limit
""")
    /**
     * Only items whose header was created on today's UTC date with order_type 10 are counted. The
     * WHERE clause on header columns drops items that have no header, despite the LEFT JOIN. For
     * example, lines named A with quantities 2 and 3 give one row, A, with total_quantity 5.
     */
    suspend fun findTopSellingItems(limit: Int): List<TopSellingProduct?>?
}
