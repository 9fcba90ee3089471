/*
 * Exposes suspend lookups that read the state, business type and business category lists from the
 * application's database, returning null when the database or a DAO is null.
 */
package com.drarorio.singlepos.viewmodel

import androidx.lifecycle.ViewModel
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.database.model.BusinessCategory
import com.drarorio.singlepos.database.model.BusinessType
import com.drarorio.singlepos.database.model.State

class StoreProfileViewModel : ViewModel() {

    /**
     * A null database yields null, not an empty list, so callers must handle both cases.
     */
    suspend fun getStateList(): List<State>? = MainApplication.instance.database?.stateDao()?.getAll()

    suspend fun getBusinessTypes(): List<BusinessType>? = MainApplication.instance.database?.businessTypeDao()?.getAll()

    suspend fun getBusinessCategories(): List<BusinessCategory>? = MainApplication.instance.database?.businessCategoryDao()?.getAll()
}
