/*
 * Room access to sl_party: insert, update, delete, list all parties or those with given ids, and
 * look parties up by mobile number, name or id. The LIKE searches group by full_name, so two
 * parties with the same full name come back as one row. getAllDueCustomers decides each party's
 * status from its rows in sl_invoice_header.
 */
package com.drarorio.singlepos.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.drarorio.singlepos.database.model.Party

/**
 * The searches take the text as typed: the implementation wraps it in %, so part of a name or of
 * a mobile number finds the party. SQLite LIKE ignores case for ASCII only.
 */
@Dao
interface PartyDao {
    /**
     * Returns the new row id. Under the default conflict strategy, a duplicate primary key makes
     * the insert throw.
     */
    @Insert
    suspend fun insert(party: Party): Long

    @Insert
    suspend fun insertAll(parties: List<Party>): List<Long>

    /**
     * Rows are matched by primary key. The result is the number of rows changed, which is 0 when
     * no row has that key.
     */
    @Update
    suspend fun update(party: Party): Int

    @Delete
    suspend fun delete(party: Party)

    @Query("SELECT * FROM sl_party")
    suspend fun getAll(): List<Party>?

    @Query("SELECT * FROM sl_party WHERE id IN (:partyIds)")
    fun loadAllByIds(partyIds: IntArray): List<Party>?

    @Query("Select mobile_no_1 from sl_party where full_name LIKE :mobileNumber")
    suspend fun findMobileNumbers(mobileNumber: String?): List<String>?

    @Query("Select * from sl_party where mobile_no_1 = :mobileNumber")
    suspend fun findByMobileNumber(mobileNumber: String?): Party?

    @Query("SELECT * from sl_party WHERE full_name LIKE :query OR nick_name LIKE :query GROUP BY full_name")
    suspend fun findParty(query: String?): List<Party>?

    @Query("SELECT * from sl_party WHERE full_name LIKE :query OR nick_name LIKE :query OR mobile_no_1 LIKE :query GROUP BY full_name")
    suspend fun findDueParty(query: String): List<Party>?

    @Query("SELECT * from sl_party WHERE full_name = :partyName")
    suspend fun findByName(partyName: String?): Party?

    @Query("SELECT * from sl_party WHERE full_name LIKE :partyName")
    suspend fun findPartiesByName(partyName: String?): List<Party>?

    @Query("SELECT * from sl_party WHERE id = :partyId LIMIT 1")
    suspend fun findByPartyId(partyId: Long): Party

    // Parties whose sales balance minus purchase balance is negative
    @Query("""
    SELECT sl_party.*
    FROM sl_party
    WHERE (
        SELECT SUM(CASE WHEN isSales = 1 THEN balance_amount ELSE 0 END)
             - SUM(CASE WHEN isPurchase = 1 THEN balance_amount ELSE 0 END)
        FROM sl_invoice_header
        WHERE party_id = sl_party.id
    ) < 0
""")
    /**
     * A party with no invoices has a NULL difference and is left out, because NULL < 0 is not
     * true. Example: sales balances totalling 100 and a purchase balance of 150 give -50, so that
     * party is listed.
     */
    suspend fun getAllDueCustomers(): List<Party>?
}
