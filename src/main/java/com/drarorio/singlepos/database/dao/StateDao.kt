/*
 * Room access to sl_state: list all rows, look one up by name or code, insert, delete one row or
 * clear the table.
 */
package com.drarorio.singlepos.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.drarorio.singlepos.database.model.State

@Dao
interface StateDao {
    @Query("SELECT * FROM sl_state")
    suspend fun getAll(): List<State>

    /**
     * This is not a suspend function, so it blocks the caller until the insert finishes.
     */
    @Insert
    fun insert(vararg state: State)

    @Insert
    suspend fun insertAll(states: List<State>)

    @Delete
    fun delete(state: State)

    @Query("DELETE FROM sl_state")
    suspend fun deleteAll()

    /**
     * If several rows share a name, the first is returned. A null name matches nothing and gives
     * null.
     */
    @Query("SELECT * FROM sl_state WHERE name = :stateName")
    fun findByName(stateName: String?): State?

    @Query("SELECT * FROM sl_state WHERE code = :stateCode LIMIT 1")
    fun findByCode(stateCode: String?): State?
}
