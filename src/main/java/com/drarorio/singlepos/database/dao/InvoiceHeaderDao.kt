/*
 * Room access to sl_invoice_header: insert, update, and find headers by id, order or party.
 * Aggregate queries build dashboard totals from these headers, together with sl_inventory_item and
 * sl_transactions, and list paid invoices in a date range.
 */
package com.drarorio.singlepos.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.drarorio.singlepos.database.model.DashboardValue
import com.drarorio.singlepos.database.model.InvoiceHeader
import com.drarorio.singlepos.database.model.PartyDashboardValue

@Dao
interface InvoiceHeaderDao {

    @Query("SELECT * FROM sl_invoice_header")
    suspend fun getAll(): List<InvoiceHeader>

    @Insert
    suspend fun insert(invoiceHeader: InvoiceHeader): Long

    @Insert
    suspend fun insertAll(invoiceHeaders: List<InvoiceHeader>): List<Long>

    @Update
    suspend fun update(invoiceHeader: InvoiceHeader): Int

    /**
     * If several headers share the order id, Room takes the first row; if there are none, the
     * result is null.
     */
    @Query("SELECT * FROM sl_invoice_header WHERE order_header_id = :orderId")
    suspend fun findByOrderId(orderId: Long): InvoiceHeader?

    @Query("SELECT * FROM sl_invoice_header WHERE party_id = :partyId")
    suspend fun findByPartyId(partyId: Long): List<InvoiceHeader>?

    @Query("SELECT * FROM sl_invoice_header WHERE id = :invoiceId")
    suspend fun findById(invoiceId: Long): InvoiceHeader?

    @Query(
        """
        SELECT
            SUM(CASE WHEN isSales AND created_at BETWEEN :todayStartDay AND strftime('%s', 'now') THEN total_amount ELSE 0 END) as todaySales,
            SUM(CASE WHEN isPurchase AND created_at BETWEEN :todayStartDay AND strftime('%s', 'now') THEN total_amount ELSE 0 END) as todayPurchase,
            SUM(CASE WHEN isSales AND created_at BETWEEN :weekStartDay AND strftime('%s', 'now') THEN total_amount ELSE 0 END) as weekSales,
            SUM(CASE WHEN isPurchase AND created_at BETWEEN :weekStartDay AND strftime('%s', 'now') THEN total_amount ELSE 0 END) as weekPurchase,
            SUM(CASE WHEN isSales AND created_at BETWEEN :monthStartDay AND strftime('%s', 'now') THEN total_amount ELSE 0 END) as monthSales,
            SUM(CASE WHEN isPurchase AND created_at BETWEEN :monthStartDay AND strftime('%s', 'now') THEN total_amount ELSE 0 END) as monthPurchase,
            (SELECT SUM(stock_value) FROM sl_inventory_item) as totalStockValue
        FROM sl_invoice_header
    """
    )
    /**
     * Returns one aggregate row. Each column adds the total_amount of sales or purchase rows whose
     * created_at lies between the given start and the current Unix seconds from
     * strftime('%s','now'), both bounds included. Example: with starts of 1000 (today), 400 (week)
     * and 100 (month), a 50 sale at 700 counts in weekSales and monthSales but not in todaySales.
     * totalStockValue ignores the dates. On an empty table the sums are NULL, not 0.
     */
    suspend fun findDashboardValue(
        todayStartDay: Long,
        weekStartDay: Long,
        monthStartDay: Long
    ): DashboardValue?

    @Query("""
        SELECT
            SUM(CASE WHEN isSales AND party_id = :partyId THEN total_amount ELSE 0 END) as totalSales,
            SUM(CASE WHEN isPurchase AND party_id = :partyId THEN total_amount ELSE 0 END) as totalPurchase,
            (SELECT SUM(amount) FROM sl_transactions WHERE party_id = :partyId) as totalPayments,
            (SELECT party_balance FROM sl_invoice_header WHERE party_id = :partyId ORDER BY created_at DESC LIMIT 1) as lastBalance
        FROM sl_invoice_header
    """)
    /**
     * The party filter sits inside each CASE rather than in a WHERE clause. For example, sales of
     * 100 and 40 and a purchase of 30 give totalSales 140 and totalPurchase 30. A party with no
     * invoices gets 0 for those totals, or NULL if the table is empty, and lastBalance is NULL.
     * lastBalance comes from the party's newest header by created_at.
     */
    suspend fun findByPartyDashboardValue(partyId: Long): PartyDashboardValue?

    @Query("""
        SELECT * FROM sl_invoice_header 
        WHERE status = 'Paid' AND created_at >= :startDate 
          AND created_at <= :endDate 
          AND party_name <> 'Cash Sale' 
        GROUP BY created_at 
        ORDER BY created_at DESC
    """)
    /**
     * Both date bounds are inclusive. GROUP BY created_at returns one row per timestamp, so paid
     * invoices that share a created_at come back as a single row.
     */
    suspend fun getSalesFromDate(startDate: Long,  endDate: Long): List<InvoiceHeader>
}
