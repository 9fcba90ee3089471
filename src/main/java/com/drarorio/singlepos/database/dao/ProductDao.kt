/*
 * Room access to sl_product: list newest first, fetch by id, insert, update, delete, search by
 * name, and join products with their inventory quantity.
 */
package com.drarorio.singlepos.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.drarorio.singlepos.database.model.Product
import com.drarorio.singlepos.database.model.ProductInventoryItem

@Dao
interface ProductDao {

    @Query("SELECT * FROM sl_product ORDER BY created_on DESC")
    suspend fun getAll(): List<Product>

    @Query("SELECT * FROM sl_product WHERE id = :productId")
    suspend fun getById(productId: Long): Product?

    @Insert
    suspend fun insert(product: Product): Long

    @Insert
    suspend fun insertAll(products: List<Product>): List<Long>

    @Update
    suspend fun update(product: Product): Int

    @Delete
    suspend fun delete(product: Product)

    /**
     * The text is wrapped in %, as in findProduct, so part of a name finds the product.
     */
    @Query("SELECT * FROM sl_product WHERE name LIKE :input")
    suspend fun findProducts(input: String): List<Product>

    @Query("SELECT * FROM sl_product WHERE id = :productId LIMIT 1")
    suspend fun findProductById(productId: Long): Product

    /**
     * The LEFT JOIN keeps products that have no inventory row, with qty NULL. A product with
     * several inventory rows appears once for each row.
     */
    @Query("""
    SELECT sl_product.*, sl_inventory_item.qty
    FROM sl_product 
    LEFT JOIN sl_inventory_item ON sl_product.id = sl_inventory_item.product_id
    ORDER BY sl_product.created_on DESC
""")
    suspend fun findProductInventoryItems(): List<ProductInventoryItem>

    /**
     * The SQL wraps the query in %, so "tea" finds "Green Tea", and LIKE ignores case for ASCII.
     * An empty query matches every product with a non-null name, and a % or _ the user types acts
     * as a wildcard.
     */
    @Query("""
    SELECT sl_product.*, sl_inventory_item.qty
    FROM sl_product 
    LEFT JOIN sl_inventory_item ON sl_product.id = sl_inventory_item.product_id
    WHERE sl_product.name LIKE '%' || :query || '%' ORDER BY sl_product.created_on DESC
""")
    suspend fun findProduct(query: String): List<ProductInventoryItem>
}
